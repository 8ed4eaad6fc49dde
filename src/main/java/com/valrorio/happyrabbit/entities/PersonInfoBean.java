/*
 * Holds the member's own profile from the server answer: a response code plus one nested record of
 * read-only profile fields, filled only by parsing.
 */
package com.valrorio.happyrabbit.entities;

/**
 * The member's own profile as getUserInfo answers it.
 */
public class PersonInfoBean {
    /**
     * Kept as a string, so callers compare it as text, not as a number.
     */
    private String ResponseCode;
    private MsgJsonBean msgJson;

    public String getResponseCode() {
        return ResponseCode;
    }

    public MsgJsonBean getMsgJson() {
        return msgJson;
    }

    /**
     * gender is 1 for male and 2 for female.
     */
    public static class MsgJsonBean {
        private String avatar;
        private String userName;
        private String company;
        private String position;
        private String userAccount;
        private String email;
        /**
         * Stays 0 when the answer omits it, which matches neither documented value.
         */
        private int gender;
        private String branchName;
        private String introduce;

        public String getAvatar() {
            return avatar;
        }

        public String getUserName() {
            return userName;
        }

        public String getCompany() {
            return company;
        }

        public String getPosition() {
            return position;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getEmail() {
            return email;
        }

        public int getGender() {
            return gender;
        }

        public String getBranchName() {
            return branchName;
        }

        /**
         * May be null when the member wrote no introduction; callers showing it should allow for
         * that.
         */
        public String getIntroduce() {
            return introduce;
        }
    }
}
