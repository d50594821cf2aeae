/*
 * Withdrawal request body that stores the command, user credentials, the agent id, the amount, the
 * payout type and the account, all as strings except the command.
 */
package com.syvolin.auntmm.model;

public class OutMoneyDto extends BaseDto {

	public int id;
	
	public String uid;
	
	public String token;
	
	public String cid;
	/**
	 * 提现金额
	 */
	public String fee;
	/**
	 * 提现类型  支付宝 1 银行2  微信3
	 */
	public String type;
	/**
	 * 提现账号
	 */
	public String placeid;
	
	public OutMoneyDto(int cmd,String uid,String token,String cid,String fee,String type ,String placeid) {
		super(cmd);
		// The command is also kept as the int id.
		this.id = cmd;
		this.uid = uid;
		this.token = token;
		this.cid = cid;
		this.fee = fee;
		this.type = type;
		this.placeid = placeid;
	}

}
