/*
 * Fetches a target user's details under CMD_GET_MOTHER_INFO through TargetInfoDto.
 */
package com.syvolin.auntmm.model;

/**
 * cmd=1040
 *
 */
public class TargetInfoDt1 extends TargetInfoDto {
	
	public TargetInfoDt1(String uid, String token, String tid) {
		super(CMD_GET_MOTHER_INFO, uid, token, tid);
	}

}
