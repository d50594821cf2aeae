/*
 * Fetches a target user's details under CMD_GET_MATRON_INFO through TargetInfoDto.
 */
package com.syvolin.auntmm.model;

/**
 * cmd=1031
 *
 */
public class TargetInfoDt2 extends TargetInfoDto {
	
	public TargetInfoDt2(String uid, String token, String tid) {
		super(CMD_GET_MATRON_INFO, uid, token, tid);
	}

}
