/*
 * Reminder switches for order events; Manager loads, holds and persists one instance.
 */
package com.syvolin.auntmm.common;

/** 
 * 应用程序设置类
 */
public class Settings {

	public boolean remindNewOrder;  // 新订单
	public boolean remindOrder;  // 即将开始订单
	public boolean remindOrderEnd; // 订单结束
}
