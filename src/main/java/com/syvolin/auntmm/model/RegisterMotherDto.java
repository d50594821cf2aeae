/*
 * Mother registration request under CMD_REGISTER_MOTHER that sends only the account.
 */
package com.syvolin.auntmm.model;

public class RegisterMotherDto extends BaseDto {


    /**
     * 帐号
     */
    public String account;

    public RegisterMotherDto(String account) {
        super(CMD_REGISTER_MOTHER);
        this.account = account;
    }

}
