/*
 * Login request under CMD_LOGIN that carries the account, the password as passed in, the user id
 * and the install channel id.
 */
package com.syvolin.auntmm.model;

public class LoginDto extends BaseDto {


    /**
     * 帐号
     */
    public String account;

    /**
     * MD5密码
     */
    public String pwd;

    /**
     * 用户编号
     */
    public String uid;

    /**
     * 安装标志渠道号
     */
    public String cid;

    public LoginDto(String account, String pwd, String uid, String cid) {
        super(CMD_LOGIN);
        this.account = account;
        this.pwd = pwd;
        this.uid = uid;
        this.cid = cid;
    }

}
