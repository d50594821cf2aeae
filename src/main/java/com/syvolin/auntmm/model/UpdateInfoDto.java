/*
 * Base for profile updates. The constructor copies the command as the string id and puts exactly
 * one key and value into a new content map, so each request changes one field.
 */
package com.syvolin.auntmm.model;

import java.util.HashMap;
import java.util.Map;

public abstract class UpdateInfoDto extends BaseDto {
	
	/**
	 * 用户编号
	 */
	public String uid;
	/**
	 * 认证码
	 */
	public String token;
	
	/**
	 * 数据体编号
	 */
	public String id;
	
	/**
	 * 数据体
	 */
	public Map<String, String> content;

	protected UpdateInfoDto(int cmd, String uid, String token, String key, String value) {
		super(cmd);
		this.uid = uid;
		this.token = token;
		this.id = cmd + "";
		this.content = new HashMap<String, String>();
		// HashMap accepts null here, so a null key or value is stored rather than rejected.
		content.put(key, value);
	}

}
