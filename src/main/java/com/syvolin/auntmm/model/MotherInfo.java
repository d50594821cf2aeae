/*
 * Serializable profile of a mother user. Each scalar field is a String that starts empty, and the
 * list and map fields start as empty containers, so a fresh instance has no null field.
 */
package com.syvolin.auntmm.model;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MotherInfo implements Serializable {

    public String uid = "";             //用户编号
    public String cid = "";             //中介编号
    public String name = "";            //用户名称
    public String realname = "";        //真实姓名
    public String icon = "";            //头像
    public String address = "";         //住址
    public String phone = "";           //电话
    public String cardid = "";          //身份证
    public String city = "";            //城市
    public String money = "";           //收入
    public String bankid = "";          //银行编号
    public String zhifubao = "";        //支付宝账号
    public String weixin = "";          //微信账号
    public String level = "";
    /**
     * Starts as an empty list, so callers can add order ids without a null check.
     */
    public List<String> orderidlist = new ArrayList<>();
    public String EDC = "";             //预产期
    public String age = "";             //年龄
    public String zodiac = "";          //生肖
    public String constellation = "";   //星座
    /**
     * A raw LinkedTreeMap from Gson's internal package, so its entries are untyped and need
     * casting when read.
     */
    public LinkedTreeMap doclist = new LinkedTreeMap();
    /**
     * A raw ArrayList, so its elements are untyped too.
     */
    public ArrayList facelist = new ArrayList();

}
