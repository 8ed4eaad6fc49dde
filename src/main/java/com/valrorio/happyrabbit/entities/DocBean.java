/*
 * Models a response envelope: a string response code, a description and a list of nested
 * MsgJsonBean records. Each record describes one document by name, path, type, counters and ids.
 * Every member is a plain getter or setter with no validation, so whatever a mapper or caller sets
 * is returned unchanged. The nested class is static, so records can be created without an
 * enclosing DocBean.
 */
package com.valrorio.happyrabbit.entities;

import java.util.List;

public class DocBean {

    private String ResponseCode;
    private String ResponseDesc;
    /**
     * Stays null until set, so callers that iterate it must handle null when the source carried no
     * list.
     */
    private List<MsgJsonBean> msgJson;

    public String getResponseCode() {
        return ResponseCode;
    }

    public void setResponseCode(String ResponseCode) {
        this.ResponseCode = ResponseCode;
    }

    public String getResponseDesc() {
        return ResponseDesc;
    }

    public void setResponseDesc(String ResponseDesc) {
        this.ResponseDesc = ResponseDesc;
    }

    public List<MsgJsonBean> getMsgJson() {
        return msgJson;
    }

    public void setMsgJson(List<MsgJsonBean> msgJson) {
        this.msgJson = msgJson;
    }

    /**
     * Shares its simple name with ScheduleBean.MsgJsonBean, so code that uses both must qualify at
     * least one of them, as in DocBean.MsgJsonBean.
     */
    public static class MsgJsonBean {

        /**
         * Kept as text; nothing in this class parses it into a date or time type.
         */
        private String createTimeStr;
        private int createUserid;
        private String docName;
        private String docPath;
        private int docSort;
        private String docType;
        /**
         * downNum and readNum are plain ints with no bounds check, so their setters accept
         * negatives or any other value.
         */
        private int downNum;
        private int id;
        /**
         * Held as a string rather than a boolean, so any check against it is a text comparison.
         */
        private String isDownLoad;
        private int readNum;
        /**
         * status is free text here, unrelated to the int status codes used elsewhere in this
         * package.
         */
        private String status;
        private int ttId;

        public String getCreateTimeStr() {
            return createTimeStr;
        }

        public void setCreateTimeStr(String createTimeStr) {
            this.createTimeStr = createTimeStr;
        }

        public int getCreateUserid() {
            return createUserid;
        }

        public void setCreateUserid(int createUserid) {
            this.createUserid = createUserid;
        }

        public String getDocName() {
            return docName;
        }

        public void setDocName(String docName) {
            this.docName = docName;
        }

        public String getDocPath() {
            return docPath;
        }

        public void setDocPath(String docPath) {
            this.docPath = docPath;
        }

        public int getDocSort() {
            return docSort;
        }

        public void setDocSort(int docSort) {
            this.docSort = docSort;
        }

        public String getDocType() {
            return docType;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public int getDownNum() {
            return downNum;
        }

        public void setDownNum(int downNum) {
            this.downNum = downNum;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIsDownLoad() {
            return isDownLoad;
        }

        public void setIsDownLoad(String isDownLoad) {
            this.isDownLoad = isDownLoad;
        }

        public int getReadNum() {
            return readNum;
        }

        public void setReadNum(int readNum) {
            this.readNum = readNum;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getTtId() {
            return ttId;
        }

        public void setTtId(int ttId) {
            this.ttId = ttId;
        }
    }
}
