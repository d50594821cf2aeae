/*
 * Request under CMD_PWD_CODE that sends only the user's phone number.
 */
package com.syvolin.auntmm.model;

public class PwdCodeDto extends BaseDto {

    /**
     * 用户手机号
     */
    public String phone;

    public PwdCodeDto( String phone ) {
        super(CMD_PWD_CODE);
        this.phone = phone;
    }

}
