/*
 * Request under CMD_CANCEL_INTERVIEW_ORDER that sends uid and token with the interview order's id
 * nested in Content.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDt8 extends AuntOrderDto {

	public Content content;

	public AuntOrderDt8(String uid, String token, String orderid) {
		super(CMD_CANCEL_INTERVIEW_ORDER, uid, token);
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
