/*
 * Integer request codes that identify each command the app sends or handles; Consts extends this
 * interface, so implementers such as Manager see the names unqualified. Small values 0–4 cover
 * local work like push receipt, file transfer and identify-code requests, while codes from 1000 up
 * cover registration, login, profiles, interview and service orders, favorites and search. The
 * codes are not declared in numeric order, so check the whole list for clashes before adding one.
 */
package com.syvolin.auntmm.common;

public interface CommandId {
	public static final int CMD_DEFAULT = 0;
	public static final int CMD_PUSH_RECEIVED = 1;
	public static final int CMD_DOWNLOAD_FILE = 2;
	public static final int CMD_UPLOAD_FILE = 3;
	public static final int CMD_GET_IDENTIFY_CODE = 4;

	public static final int CMD_REGISTER_MOTHER = 1000;
	public static final int CMD_REGISTER_MATRON = 1001;
	public static final int CMD_LOGIN = 1020; // 登陆
	public static final int CMD_PWD_CODE= 1024; // 验证码
	public static final int CMD_RESET_PWD = 1025; // 重置密码
	public static final int CMD_GET_DEFAULT_LIST = 1030;
	public static final int CMD_GET_MATRON_INFO = 1031;
	public static final int CMD_GET_EVALUATION = 1032;
	public static final int CMD_UPDATE_MATRON_INFO = 1033;
	/**
	 * Fee and withdraw codes sit in the 1190s, well apart from the matron profile codes declared
	 * beside them.
	 */
	public static final int CMD_GET_VIP_FEE= 1190; // 达人介绍费
	public static final int CMD_WITHDRAW= 1191; // 提现
	
	public static final int CMD_GET_MOTHER_INFO = 1040;
	public static final int CMD_UPDATE_MOTHER_INFO = 1043;
	public static final int CMD_EVALUATE_AUNT = 1035;
	
	public static final int CMD_GET_AGENT_INFO = 1050;
	public static final int CMD_UPDATE_AGENT_INFO = 1053;
	
	public static final int CMD_CREATE_INTERVIEW_ORDER = 1130;
	public static final int CMD_GET_INTERVIEW_ORDER = 1131;
	public static final int CMD_MODIFY_INTERVIEW_ORDER = 1132;	
	/**
	 * Cancel (1137) is declared before pass (1136); code refers to these by name, so their order
	 * in this file carries no meaning.
	 */
	public static final int CMD_CANCEL_INTERVIEW_ORDER = 1137;
	public static final int CMD_PASS_INTERVIEW_ORDER = 1136; // 中介：面试完成
	public static final int CMD_CREATE_ORDER= 1140; // 创建订单
	public static final int CMD_REFUSE_ORDER= 1141; // 拒绝接单
	public static final int CMD_ACCEPT_ORDER= 1142; // 接单
	public static final int CMD_PRESS_ORDER= 1143; // 催单
	public static final int CMD_CANCEL_ORDER= 1144; // 取消订单
	public static final int CMD_GET_ORDER_INFO= 1145; // 订单详情
	public static final int CMD_UPDATE_ORDER= 1146; // 修改订单
	public static final int CMD_FINISH_ORDER= 1147; // 完成订单
	public static final int CMD_GET_ORDER_LIST= 1150; // 订单列表
	
	
	public static final int CMD_ADD_FAVORITE= 1111;
	public static final int CMD_REMOVE_FAVORITE= 1112;
	
	// 搜索
	public static final int CMD_SEARCH_BY_STAR= 1551;
	public static final int CMD_SEARCH_BY_EXPERIENCE = 1552;
	public static final int CMD_SEARCH_BY_SALARY= 1553;
	public static final int CMD_SEARCH_BY_CONTENT = 1570;
}
