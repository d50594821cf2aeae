/*
 * VIP fee request; hands the selection list to vipServiceListDto under CMD_GET_VIP_FEE.
 */
package com.syvolin.auntmm.model;

import java.util.ArrayList;

public class vipServiceListDt1 extends vipServiceListDto {

    public vipServiceListDt1(ArrayList<Integer> arrVip) {
        super(CMD_GET_VIP_FEE, arrVip);
    }

}
