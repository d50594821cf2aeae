/*
 * Profile update sent as CMD_UPDATE_MATRON_INFO, which passes one key and value through
 * UpdateInfoDto.
 */
package com.syvolin.auntmm.model;

public class UpdateInfoDt2 extends UpdateInfoDto {
	
	public UpdateInfoDt2(int cmd,String uid, String token, String key, String value) {
		super(CMD_UPDATE_MATRON_INFO, uid, token, key, value);
	}

}
