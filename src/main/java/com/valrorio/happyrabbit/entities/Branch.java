/*
 * A branch as its numeric id and display name, both read-only.
 */
package com.valrorio.happyrabbit.entities;

public class Branch {
    private int id;
    private String branchName;

    public int getId() {
        return id;
    }

    public String getBranchName() {
        return branchName;
    }
}
