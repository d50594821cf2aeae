/*
 * Request under CMD_GET_ORDER_LIST that sends only uid and token, with no content body.
 */
package com.syvolin.auntmm.model;

/**
 *      阿姨放弃订单信息
 */
public class AuntOrderDt3 extends AuntOrderDto {

    public AuntOrderDt3(String uid, String token) {
        super(CMD_GET_ORDER_LIST, uid, token);
    }
}
