/*
 * Read-only response envelope: the fields have no setters or constructor, so only reflective
 * parsing can fill them, with msgJson typed by T.
 */
package com.valrorio.happyrabbit.entities;

/**
 * Response envelope whose msgJson is one value.
 */
public class BaseBean<T> {
    private String ResponseCode;
    private String ResponseDesc;
    private T msgJson;

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public T getMsgJson() {
        return msgJson;
    }
}
