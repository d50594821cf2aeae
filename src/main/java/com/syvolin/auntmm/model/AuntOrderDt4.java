/*
 * Cancel-order request under CMD_CANCEL_ORDER, with the order id nested in Content.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDt4 extends AuntOrderDto {

    public Content content;

    public AuntOrderDt4(String uid, String token, String orderid) {
        super(CMD_CANCEL_ORDER, uid, token);
        content = new Content(orderid);
    }

    /**
     * This overload leaves content null, so the request carries no order id at all.
     */
    public AuntOrderDt4(String uid, String token) {
        super(CMD_CANCEL_ORDER, uid, token);
    }

    public class Content {

        //订单编号
        public String orderid;

        public Content( String orderid) {
            this.orderid = orderid;
        }
    }
}
