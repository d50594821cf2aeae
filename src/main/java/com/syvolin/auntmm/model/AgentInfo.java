/*
 * Serializable holder of an agent's account, income, payout and contact details, with each field a
 * public String that starts empty rather than null.
 */
package com.syvolin.auntmm.model;

import java.io.Serializable;

public class AgentInfo implements Serializable {
    public String cid = "";                     // 中介ID

    public String account = "";                 // 中介账号
    public String com = "";                     // 中介名称
    public String hostman = "";                 // 中介负责人
    public String address = "";                 // 中介地址
    public String bankid = "";                  // 银行编号
    /**
     * Amounts are kept as text, so any sum or comparison needs the caller to parse them first.
     */
    public String money = "";                   // 中介收入
    public String lockmoney = "";               // 待中介收入
    public String icon = "";                    // 中介头像
    public String zhifubao = "";                // 中介支付宝编号
    public String weixin = "";                  // 中介微信编号
    /**
     * Counts are strings too, so an empty value means the count was never filled in, not zero.
     */
    public String auntcount = "";               // 所属阿姨数量
    public String ordercount = "";              // 所有订单数量
    public String totalmoney = "";              // 累计总收入
    public String profit = "";                  // 累计利润
    public String summary = "";                 // 中介介绍
    /**
     * Contacts sit in a single string rather than a list.
     */
    public String linklist = "";                // 联系人信息


}
