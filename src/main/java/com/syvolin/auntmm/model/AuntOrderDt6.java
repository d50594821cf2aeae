/*
 * Request under CMD_GET_INTERVIEW_ORDER that sends uid and token plus a single mid nested in
 * Content.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDt6 extends AuntOrderDto {
	
	public Content content;

	public AuntOrderDt6(String uid, String token, String mid) {
		super(CMD_GET_INTERVIEW_ORDER, uid, token);
		content = new Content(mid);
	}
	public class Content{
		public String mid;

		public Content(String mid) {
			this.mid = mid;
		}

	}
}
