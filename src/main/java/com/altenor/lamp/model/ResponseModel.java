/*
 * T is the type of data, chosen by whoever parses the reply; nothing here checks code, so callers
 * compare it themselves.
 */
package com.altenor.lamp.model;

/**
 * The cloud server's reply: code (200 is success), msg and data.
 */
public class ResponseModel<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
