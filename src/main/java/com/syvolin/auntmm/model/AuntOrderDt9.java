/*
 * Request under CMD_PASS_INTERVIEW_ORDER that sends uid and token with the interview order's id
 * nested in Content.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDt9 extends AuntOrderDto {

	public Content content;

	public AuntOrderDt9(String uid, String token, String orderid) {
		super(CMD_PASS_INTERVIEW_ORDER, uid, token);
		content = new Content(orderid);
	}

	public class Content{

		/* 订单编号 */
		public String orderid;

		public Content(String orderid) {
			this.orderid = orderid;
		}

	}
}
