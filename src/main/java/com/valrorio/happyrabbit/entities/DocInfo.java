/*
 * Tracks one downloadable document: name, url, time, id, an integer progress, a downloadPerSize
 * text and a status code taken from seven constants. getStatusText turns the current status into a
 * fixed label for display. Because the class is Serializable, the whole object can travel through
 * Java serialization.
 */
package com.valrorio.happyrabbit.entities;

import java.io.Serializable;

public class DocInfo implements Serializable {
    /**
     * The status codes run from 1 through 7. An unset status is the int default 0, which matches
     * none of them.
     */
    public static final int STATUS_NOT_DOWNLOAD = 1;//尚未下载
    public static final int STATUS_CONNECTING = 2;//正在连接
    public static final int STATUS_CONNECT_ERROR = 3;//连接失败
    public static final int STATUS_DOWNLOADING = 4;//下载中
    public static final int STATUS_PAUSED = 5;//暂停
    public static final int STATUS_DOWNLOAD_ERROR = 6;//下载失败
    public static final int STATUS_COMPLETE = 7;//下载完成
    private String url;
    private String name;
    private int progress;
    private String downloadPerSize;
    private int status;
    private String time;
    private String docId;
    public DocInfo() {
        super();
    }

    /**
     * The argument order is name, url, time, docId, which differs from the field order. Swapping
     * the first two strings still compiles but stores them reversed. status is left at 0.
     */
    public DocInfo(String name, String url, String time, String docId) {
        super();
        this.name = name;
        this.url = url;
        this.time = time;
        this.docId = docId;

    }



    public String getName() {
        return name;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    public String getDownloadPerSize() {
        return downloadPerSize;
    }

    public void setDownloadPerSize(String downloadPerSize) {
        this.downloadPerSize = downloadPerSize;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * There is no range check, so progress takes any int and callers must keep it within the scale
     * they display.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    /**
     * Picks the label with a switch. For 0 or any code outside 1–7, the default branch keeps the
     * initial value, so a freshly constructed DocInfo gets no status label until setStatus is
     * called.
     */
    public String getStatusText() {
        String statusText = "";
        switch (status) {
            case STATUS_COMPLETE:
                statusText = "下载完成";
                break;

            case STATUS_CONNECT_ERROR:
                statusText = "连接失败";
                break;

            case STATUS_CONNECTING:
                statusText = "正在连接";
                break;

            case STATUS_DOWNLOADING:
                statusText = "下载中";
                break;

            case STATUS_DOWNLOAD_ERROR:
                statusText = "下载失败";
                break;

            case STATUS_NOT_DOWNLOAD:
                statusText = "尚未下载";
                break;
            case STATUS_PAUSED:
                statusText = "暂停";
                break;

            default:
                break;
        }
        return statusText;
    }

    public void setStatus(int status) {
        this.status = status;
    }


}
