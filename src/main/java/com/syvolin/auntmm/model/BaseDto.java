/*
 * Root of every request object. It holds a final command code, fixed once at construction, plus
 * mutable slots for a tag, a JSON response and any data object, which are filled in later through
 * setters.
 */
package com.syvolin.auntmm.model;

import com.syvolin.auntmm.common.CommandId;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Implementing CommandId lets subclasses use its CMD_ constants without qualifying them.
 */
public class BaseDto implements Serializable, CommandId {


    public final int cmd;

    private String tag;

    private JSONObject rspJson;

    protected BaseDto(int cmd) {
        this.cmd = cmd;
    }

    public String getTag() {
        return tag;
    }

    public void setTag( String tag ) {
        this.tag = tag;
    }

    public JSONObject getRspJson() {
        return rspJson;
    }

    public void setRspJson( JSONObject rspJson ) {
        this.rspJson = rspJson;
    }

    private Object data;

    public Object getData() {
        return data;
    }

    public void setData( Object data ) {
        this.data = data;
    }
}
