/*
 * Holds a member's order list as parsed from the server answer; both the list and each order's
 * fields are read-only, with no setters.
 */
package com.valrorio.happyrabbit.entities;

import java.util.List;

/**
 * The member's orders as getOrder answers them.
 */
public class OrderBean {
    /**
     * Null when the answer carries no msgJson, so callers must check before iterating.
     */
    private List<MsgJsonBean> msgJson;

    public List<MsgJsonBean> getMsgJson() {
        return msgJson;
    }

    /**
     * id is kept as a string because it is shown as text.
     */
    public static class MsgJsonBean {
        private String id;
        private String productName;
        /**
         * Parsed as a double, so a price such as 19.9 keeps its fraction; formatting is left to
         * the caller.
         */
        private double price;
        private String years;
        private String payTimestr;
        private String completeStatus;
        /**
         * An image reference for the product, kept as the server sent it.
         */
        private String productImage;

        public String getId() {
            return id;
        }

        public String getProductName() {
            return productName;
        }

        public double getPrice() {
            return price;
        }

        public String getYears() {
            return years;
        }

        public String getPayTimestr() {
            return payTimestr;
        }

        public String getCompleteStatus() {
            return completeStatus;
        }

        public String getProductImage() {
            return productImage;
        }
    }
}
