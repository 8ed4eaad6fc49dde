/*
 * Read-only response envelope for list answers: the fields have no setters, so only reflective
 * parsing fills them, and msgJson holds elements of T.
 */
package com.valrorio.happyrabbit.entities;

import java.util.List;

/**
 * Response envelope whose msgJson is a list.
 */
public class BaseListBean<T> {
    private String ResponseCode;
    private String ResponseDesc;
    private List<T> msgJson;

    public String getResponseCode() {
        return ResponseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public List<T> getMsgJson() {
        return msgJson;
    }
}
