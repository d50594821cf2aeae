/*
 * Aunt registration request under CMD_REGISTER_MATRON that carries the account, ID card number,
 * real name, age and city. Age is kept as a string and nothing is validated here.
 */
package com.syvolin.auntmm.model;

public class RegisterAuntDto extends BaseDto {


    /**
     * 帐号
     */
    public String account;

    /**
     * 身份证编号
     */
    public String cardid;

    /**
     * 真实姓名
     */
    public String realname;

    /**
     * 阿姨年龄
     */
    public String age;

    /**
     * 阿姨所在城市
     */
    public String city;

    public RegisterAuntDto(String account, String cardid, String realname, String age, String city) {
        super(CMD_REGISTER_MATRON);
        this.account = account;
        this.cardid = cardid;
        this.realname = realname;
        this.age = age;
        this.city = city;
    }

}
