/*
 * Creates an interview order under CMD_CREATE_INTERVIEW_ORDER. The outer object holds the command,
 * uid and token, while Content holds the aunt, agency and employer ids and names, the phone, the
 * address and the interview time. The constructor builds Content at once from its own arguments.
 */
package com.syvolin.auntmm.model;

/**
 *      阿姨发出订单信息
 */
public class AuntOrderDt5 extends AuntOrderDto {

    public Content content;

    public AuntOrderDt5(String uid, String token, String aid, String aname, String cid, String mid, String mname, String mphone
            , String address, String facetime) {
        super(CMD_CREATE_INTERVIEW_ORDER, uid, token);
        // The arguments pass through in the same order as Content's constructor, so the two
        // signatures must change together.
        content = new Content(aid, aname, cid, mid, mname, mphone,address, facetime);
    }

    public class Content {

        //月嫂编号
        public String aid;
        public String aname;
        public String cid;
        public String mid;

        //雇主团长
        public String mname;
        public String mphone;
        public String address;

        /**
         * The interview time is kept as a plain string; no format is checked here.
         */
        public String facetime;

        public Content(String aid, String aname, String cid, String mid, String mname, String mphone, String address, String facetime) {
            this.aid = aid;
            this.aname = aname;
            this.cid = cid;
            this.mid = mid;
            this.mname = mname;
            this.mphone = mphone;
            this.address = address;
            this.facetime = facetime;
        }
    }
}
