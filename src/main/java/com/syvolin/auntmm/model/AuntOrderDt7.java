/*
 * Request under CMD_MODIFY_INTERVIEW_ORDER that names an interview order by orderid and sends the
 * mid, a new address and a new interview time, all nested in Content.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDt7 extends AuntOrderDto {

	public Content content;

	public AuntOrderDt7(String uid, String token, String orderid, String mid, String address, String facetime) {
		super(CMD_MODIFY_INTERVIEW_ORDER, uid, token);
		// The arguments keep the same order as Content's constructor.
		content = new Content(orderid, mid, address, facetime);
	}

	public class Content{

		/* 订单编号 */
		public String orderid;

		public String mid;

		/* 住址 */
		public String address;

		/* 面试时间*/
		public String facetime;

		public Content(String orderid, String mid, String address, String facetime) {
			this.orderid = orderid;
			this.mid = mid;
			this.address = address;
			this.facetime = facetime;
		}
	}
}
