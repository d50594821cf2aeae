/*
 * Builds the create-order request under CMD_CREATE_ORDER. The outer object gets the command, uid
 * and token from AuntOrderDto, and every order detail is handed to a nested Content object. A
 * caller builds it in one step: the constructor creates Content from the same arguments, in the
 * same order after uid and token, so nothing needs setting afterwards.
 */
package com.syvolin.auntmm.model;

import java.util.ArrayList;

public class AuntOrderDt1 extends AuntOrderDto {
	
	public Content content;

	/**
	 * @param aid       阿姨编号
	 * @param aname     阿姨姓名
	 * @param bgiveup   是否有放弃
	 * @param paycount  已支付次数
	 */
	public AuntOrderDt1(String uid, String token, String aid, String aname, String cid, String mid, String mname, String mphone, String salary, String begintime, String endtime, String workday, String holiday, String hospitail, String address, ArrayList<Integer> addservice, ArrayList<Integer> vipservice, String total_fee, String agentfee, String bgiveup, String paycount) {
		super(CMD_CREATE_ORDER, uid, token);
		// The arguments go across in the declared order; adding a field means changing both
		// signatures together, or values shift into the wrong slots.
		content = new Content(aid, aname, cid, mid, mname, mphone,salary, begintime, endtime, workday,
                holiday, hospitail, address, addservice, vipservice, total_fee,agentfee, bgiveup, paycount);
	}
	/**
	 * Content is a non-static inner class, so it can only be created through an enclosing
	 * AuntOrderDt1, as the constructor above does.
	 */
	public class Content{
		//阿姨编号
		public String aid;
		//阿姨姓名
		public String aname;
		public String cid;
		public String mid;
		public String mname;
		public String mphone;
		public String salary;
		public String begintime;
		public String endtime;
		public String workday;
		public String holiday;
		public String hospitail;
		public String address;
		/**
		 * Both service lists are stored by reference, so changes the caller makes to its list
		 * after construction show up in this request.
		 */
		public ArrayList<Integer> addservice;
        public ArrayList<Integer> vipservice;
		/**
		 * The fees are strings and are not checked or calculated here.
		 */
		public String total_fee;
		public String agentfee;
		public String bgiveup;
		public String paycount;

		public Content(String aid, String aname, String cid, String mid, String mname, String mphone, String salary, String begintime, String endtime, String workday, String holiday, String hospitail, String address, ArrayList<Integer> addservice, ArrayList<Integer> vipservice, String total_fee, String agentfee, String bgiveup, String paycount) {
			this.aid = aid;
			this.aname = aname;
			this.cid = cid;
			this.mid = mid;
			this.mname = mname;
			this.mphone = mphone;
			this.salary = salary;
			this.begintime = begintime;
			this.endtime = endtime;
			this.workday = workday;
			this.holiday = holiday;
			this.hospitail = hospitail;
			this.address = address;
			this.addservice = addservice;
            this.vipservice = vipservice;
			this.total_fee = total_fee;
			this.agentfee = agentfee;
			this.bgiveup = bgiveup;
			this.paycount = paycount;
		}
	}
}
