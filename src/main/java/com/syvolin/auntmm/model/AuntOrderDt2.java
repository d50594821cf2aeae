/*
 * Request for one order's details under CMD_GET_ORDER_INFO, with mid, aid and orderid nested in
 * Content.
 */
package com.syvolin.auntmm.model;

/**
 *      阿姨发出订单信息
 */
public class AuntOrderDt2 extends AuntOrderDto {

    public Content content;

    public AuntOrderDt2( String uid, String token, String mid, String aid, String orderid) {
        super(CMD_GET_ORDER_INFO, uid, token);
        // Content takes mid before aid, unlike this constructor, so the arguments are swapped on
        // purpose to line up.
        content = new Content(mid, aid, orderid);
    }

    public class Content {

        //月嫂编号
        public String aid;

        //雇主团长
        public String mid;

        //订单编号
        public String orderid;

        public Content(String mid, String aid, String orderid) {
            this.aid = aid;
            this.mid = mid;
            this.orderid = orderid;
        }
    }
}
