/*
 * Fetches a target user's details under CMD_GET_AGENT_INFO through TargetInfoDto.
 */
package com.syvolin.auntmm.model;

/**
 * cmd=1050
 *
 */
public class TargetInfoDt3 extends TargetInfoDto {
	
	public TargetInfoDt3(String uid, String token, String tid) {
		super(CMD_GET_AGENT_INFO, uid, token, tid);
	}

}
