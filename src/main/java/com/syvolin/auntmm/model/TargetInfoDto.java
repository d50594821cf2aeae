/*
 * Base for target-info requests; it stores the command twice, as cmd and as the string id, plus
 * uid, token and the target user id.
 */
package com.syvolin.auntmm.model;

/**
 * 目标用户信息请求Model
 *
 */
public class TargetInfoDto extends BaseDto {

	/**
	 * 数据体编号 
	 */
	public String id;

	/**
	 * 用户编号
	 */
	public String uid;

	/**
	 * 认证码 
	 */
	public String token;

	/**
	 * 目标用户编号 
	 */
	public String tid;

	public TargetInfoDto(int cmd, String uid, String token, String tid) {
		super(cmd);
		this.id = cmd + "";
		this.uid = uid;
		this.token = token;
		this.tid = tid;
	}

}
