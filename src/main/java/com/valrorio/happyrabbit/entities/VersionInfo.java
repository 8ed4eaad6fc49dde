/*
 * Holds version-check fields as public strings, and Gson maps the JSON key filesize onto fileSize.
 */
package com.valrorio.happyrabbit.entities;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    public String ResponseCode;
    public String ResponseDesc;
    public String version;
    public String versionDetail;
    @SerializedName("filesize") public String fileSize;
    public String fileUrl;

    @Override
    public String toString() {
        return "VersionInfo{" +
                "ResponseCode='" + ResponseCode + '\'' +
                ", ResponseDesc='" + ResponseDesc + '\'' +
                ", versionName='" + version + '\'' +
                ", versionDetail='" + versionDetail + '\'' +
                ", fileSize='" + fileSize + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                '}';
    }
}
