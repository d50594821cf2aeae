/*
 * Profile update under CMD_UPDATE_MOTHER_INFO; it sends a single key and value through
 * UpdateInfoDto.
 */
package com.syvolin.auntmm.model;

public class UpdateInfoDt1 extends UpdateInfoDto {
	
	public UpdateInfoDt1(String uid, String token, String key, String value) {
		super(CMD_UPDATE_MOTHER_INFO, uid, token, key, value);
	}

}
