package com.syvolin.auntmm.model;

import java.util.Map;

public class evaluateAuntDto extends BaseDto {

    /**
     * 用户编号
     */
    public final String uid;

    /**
     * 认证码
     */
    public final String token;

    public final Content content;

    /**
     * @param uid     用户ID
     * @param token   认证Token
     * @param aid     阿姨编号
     * @param mid     雇主团长
     * @param orderid 订单编号
     * @param phone   阿姨手机号码
     * @param mname   阿姨姓名
     * @param workday 工作时长
     * @param time    评论时间
     * @param content 评论信息
     * @param nursing 护理
     * @param care    照顾
     * @param meals   营养膳食
     * @param stars   总体评价
     * @param mouth   子女口碑评分
     */
    public evaluateAuntDto(String uid, String token, String aid, String orderid, String mid, String phone, String mname, String workday, String time, String content, int nursing, int care, int meals, int stars, Map mouth) {
        super(CMD_EVALUATE_AUNT);
        this.uid = uid;
        this.token = token;
        // The String parameter content becomes Content.content. this.content is the nested object
        // built here.
        this.content = new Content(aid, orderid, mid, phone, mname, workday, time, content, nursing, care, meals, stars, mouth);
    }

    /**
     * Inner class with a package-private constructor, so only this package builds one, and each
     * keeps a reference to its request.
     */
    public class Content {

        //阿姨编号
        public final String aid;
        public final String orderid;
        public final String mid;
        public final String phone;
        public final String mname; //阿姨姓名
        public final String workday;
        public final String time;
        public final String content;
        public final int nursing;
        public final int care;
        public final int meals;
        public final int stars;
        /**
         * Raw Map stored by reference; its key and value types are unchecked.
         */
        public final Map mouth;

        Content(String aid, String orderid, String mid, String phone, String mname, String workday, String time, String content, int nursing, int care, int meals, int stars, Map mouth) {
            this.aid = aid;
            this.orderid = orderid;
            this.mid = mid;
            this.phone = phone;
            this.mname = mname;
            this.workday = workday;
            this.time = time;
            this.content = content;
            this.nursing = nursing;
            this.care = care;
            this.meals = meals;
            this.stars = stars;
            this.mouth = mouth;
        }
    }

}
