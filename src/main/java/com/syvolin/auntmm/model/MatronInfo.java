package com.syvolin.auntmm.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Text fields start as "" and the three maps start empty, never null. Scores such as meals and
 * stars are strings, so numeric use needs parsing.
 */
public class MatronInfo implements Serializable {
    public String name = "";           // 用户名
    public String cid = "";               //中介编号
    public String realname = "";        //真实姓名
    public String icon = "";           //头像
    public String life = "";           //个人简介
    public String address = "";        //住址
    public String phone = "";          //电话
    public String cardid = "";         //身份证编号
    public String resume = "";         //简历信息
    public String level = "";          //等级
    public String ordercount = "";     //下单次数
    public String workyear = "";       //工作年限
    public String nursing = "";        //护理技能
    public String care = "";           //照顾技能
    public String meals = "";          //营养膳食评分
    public String stars = "";          //总体评价评分
    public String goodstar = "";       //好评数
    public String midstar = "";        //中评数
    public String lowstar = "";        //差评
    public String onOrderid = "";      //在线订单编号
    public String salary = "";         //工资待遇
    public String agentfee = "";       //支付中介费用
    public String age = "";            //阿姨年龄
    public String zodiac = "";         //阿姨生肖
    public String constellation = "";  //阿姨星座
    public String place = "";          //阿姨籍贯
    public String schedule = "";       //阿姨文化程度

    public Map<String, String> mouth = new HashMap<>();

    public Map<String, String> EvaluateList = new HashMap<>();  //评价

    public Map<String, String> Certificate = new HashMap<>();  //证书



}
