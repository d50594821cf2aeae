/*
 * Add-favourite request; passes the aunt id and name to InterestAuntDto under CMD_ADD_FAVORITE.
 */
package com.syvolin.auntmm.model;

public class InterestAuntDt1 extends InterestAuntDto {
	
	public InterestAuntDt1(String uid, String token, String aid,
			String name) {
		super(CMD_ADD_FAVORITE, uid, token, aid, name);
	}

}
