/*
 * Password reset request under CMD_RESET_PWD that sends the phone number, the verification code
 * and the new password.
 */
package com.syvolin.auntmm.model;

public class ResetPwdDto extends BaseDto {

    /**
     * 用户手机号
     */
    public String phone;

    /**
     * 验证码
     */
    public String code;

    /**
     * 新MD5密码
     */
    public String pwd;

    public ResetPwdDto(String phone, String code, String pwd) {
        super(CMD_RESET_PWD);
        this.phone = phone;
        this.code = code;
        this.pwd = pwd;
    }
}
