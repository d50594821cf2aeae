/*
 * Base for order requests; it keeps the command in BaseDto's cmd and again as the int id, along
 * with uid and token.
 */
package com.syvolin.auntmm.model;

public class AuntOrderDto extends BaseDto {

	public int id;
	
	public String uid;
	
	public String token;
	
	
	public AuntOrderDto(int cmd,String uid,String token) {
		super(cmd);
		this.id = cmd;
		this.uid = uid;
		this.token = token;
	}

}
