/*
 * Order status values as int constants on an interface; they run from -1 to 6, then jump to 10.
 */
package com.syvolin.auntmm.common;

public interface StatusCode {

    int	STATUS_FAILED_ORDER	= -1;
    int	STATUS_UN_PAY       = 0;
    int	STATUS_PAY_ONCE     = 1;
    int	STATUS_PAY_SECOND   = 2;
    int	STATUS_AGREE_ORDER  = 3;
    int	STATUS_REFUSED_ORDER= 4;
    int	STATUS_UPDATE_ORDER = 5;
    int	STATUS_ON_ORDER     = 6;
    int	STATUS_OVER_ORDER   = 10;
}
