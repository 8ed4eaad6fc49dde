/*
 * Holds the signed-in member's identity and branch as parsed from the server, with read-only
 * fields.
 */
package com.valrorio.happyrabbit.entities;

/**
 * The signed-in member as login and register answer it.
 */
public class UserInfo {
    /**
     * Stays 0 if the answer omits it.
     */
    private int uid;
    private String userName;
    private String userAccount;
    private int branchId;
    private String branchName;

    public int getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getBranchName() {
        return branchName;
    }
}
