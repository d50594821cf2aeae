/*
 * Base for aunt searches. Each subclass picks the command, and the constructor stores it, copies
 * it as the string id, and keeps uid, token, page and search text.
 */
package com.syvolin.auntmm.model;

public abstract class SearchAuntListDto extends BaseDto {

    /**
     * 用户编号
     */
    public String uid;

    /**
     * 认证码
     */
    public String token;

    /**
     * 请求的页号
     */
    public String page;

    /**
     * 数据体编号
     */
    public String id;

    /**
     * 请求的内容，数据取值范围参考数据字典的“阿姨查找条件”
     */
    public String desc;

    /**
     * @param page  请求的页号，从1开始
     */
    protected SearchAuntListDto(int cmd, String uid, String token, String page, String desc) {
        super(cmd);
        this.uid = uid;
        this.token = token;
        this.page = page;
        // Concatenating with an empty string gives the command as decimal text, so a cmd of 7
        // becomes "7".
        this.id = cmd + "";
        this.desc = desc;
    }

}
