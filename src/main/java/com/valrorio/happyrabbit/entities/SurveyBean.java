package com.valrorio.happyrabbit.entities;

import java.util.List;

/**
 * The surveys of one course as getSurvey answers them.
 */
public class SurveyBean {
    private String ResponseCode;
    private List<MsgJsonBean> msgJson;

    public String getResponseCode() {
        return ResponseCode;
    }

    public List<MsgJsonBean> getMsgJson() {
        return msgJson;
    }

    /**
     * pageUrl is the survey's web page.
     */
    public static class MsgJsonBean {
        private String sTitle;
        private String pageUrl;
        private String createTimeStr;

        public String getSTitle() {
            return sTitle;
        }

        public String getPageUrl() {
            return pageUrl;
        }

        public String getCreateTimeStr() {
            return createTimeStr;
        }
    }
}
