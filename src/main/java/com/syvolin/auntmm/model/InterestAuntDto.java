/*
 * Base for favourite requests. The constructor fixes the command, copies it as the string id, and
 * packs the aunt id and name into a fresh content map under "aid" and "name".
 */
package com.syvolin.auntmm.model;

import java.util.HashMap;
import java.util.Map;

public abstract class InterestAuntDto extends BaseDto {
	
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

	protected InterestAuntDto(int cmd, String uid, String token, String aid,
			String name) {
		super(cmd);
		this.uid = uid;
		this.token = token;
		// Concatenating with an empty string turns the int command into its decimal text, so a cmd
		// of 7 becomes "7".
		this.id = cmd + "";
		this.content = new HashMap<String, String>();
		content.put("aid", aid);
		content.put("name", name);
	}

}
