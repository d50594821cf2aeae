/*
 * Withdrawal request; passes every argument to OutMoneyDto under CMD_WITHDRAW.
 */
package com.syvolin.auntmm.model;

public class OutMoneyDt1 extends OutMoneyDto {
	
	public OutMoneyDt1(String uid, String token, String cid,
			String fee, String type, String placeid) {
		super(CMD_WITHDRAW, uid, token, cid, fee, type, placeid);
	}

}
