/*
 * Remove-favourite request under CMD_REMOVE_FAVORITE; it passes a null name, so the content map
 * holds "name" with a null value.
 */
package com.syvolin.auntmm.model;

public class InterestAuntDt2 extends InterestAuntDto {
	
	public InterestAuntDt2(String uid, String token, String aid
			) {
		super(CMD_REMOVE_FAVORITE, uid, token, aid, null);
	}

}
