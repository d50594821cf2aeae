/*
 * Request for one page of evaluations of a single aunt; the command comes from CMD_GET_EVALUATION
 * through BaseDto, and the page number travels as a string.
 */
package com.syvolin.auntmm.model;

public class AuntEvaluationDto extends BaseDto {

    /**
     * 用户编号
     */
    public String uid;

    /**
     * 认证码
     */
    public String token;

    /**
     * 阿姨编号
     */
    public String auntid;

    /**
     * 请求页
     */
    public String page;

    public AuntEvaluationDto(String uid, String token, String auntid, String page) {
        super(CMD_GET_EVALUATION);
        this.uid = uid;
        this.token = token;
        this.auntid = auntid;
        this.page = page;
    }
}
