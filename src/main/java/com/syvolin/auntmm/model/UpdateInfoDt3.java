/*
 * Profile update sent as CMD_UPDATE_AGENT_INFO, which passes one key and value through
 * UpdateInfoDto.
 */
package com.syvolin.auntmm.model;

public class UpdateInfoDt3 extends UpdateInfoDto {
	
	public UpdateInfoDt3(int cmd,String uid, String token, String key, String value) {
		super(CMD_UPDATE_AGENT_INFO, uid, token, key, value);
	}

}
