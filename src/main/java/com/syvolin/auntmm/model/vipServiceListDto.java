/*
 * Base for VIP fee requests; it stores the command as the string id and keeps a copy of the
 * service selection list.
 */
package com.syvolin.auntmm.model;

import java.util.ArrayList;

public abstract class vipServiceListDto extends BaseDto {

    /**
     * 消息分类
     */
    public String id;

    /**
     * vip服务项目1表示选择,0表示未选择
     */
    public ArrayList<Integer> vipserver;

    /**
     * @param arrVip vip服务项目1表示选择,0表示未选择
     */
    protected vipServiceListDto(int cmd, ArrayList<Integer> arrVip) {
        super(cmd);
        this.id = cmd + "";
        // A new list is made, so the caller's later edits do not change the request; passing null
        // throws NullPointerException.
        this.vipserver = new ArrayList<>(arrVip);
    }

}
