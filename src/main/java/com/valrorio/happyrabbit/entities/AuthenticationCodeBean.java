package com.valrorio.happyrabbit.entities;

/**
 * Answer of the SMS service's sendcode: code 200 means the code was sent, obj holds the code.
 */
public class AuthenticationCodeBean {
    private int code;
    private String obj;

    public int getCode() {
        return code;
    }

    public String getObj() {
        return obj;
    }
}
