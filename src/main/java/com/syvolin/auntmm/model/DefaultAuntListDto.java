/*
 * Request under CMD_GET_DEFAULT_LIST for one page of the default aunt list, with uid, token and
 * page stored as strings.
 */
package com.syvolin.auntmm.model;

public class DefaultAuntListDto extends BaseDto {
	
	/**
	 * 用户编号
	 */
	public String uid;
	/**
	 * 认证码
	 */
	public String token;

	/**
	 * 请求的页号，从1开始
	 */
	public String page;

	public DefaultAuntListDto(String uid, String token, String page) {
		super(CMD_GET_DEFAULT_LIST);
		this.uid = uid;
		this.token = token;
		this.page = page;
	}

}
