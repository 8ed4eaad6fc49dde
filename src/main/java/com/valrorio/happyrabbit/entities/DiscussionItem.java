/*
 * Plain holder filled from JSON. Gson's SerializedName maps the creatorName, creatorId,
 * creatorAvatar and postTime keys onto differently named fields.
 */
package com.valrorio.happyrabbit.entities;

import com.google.gson.annotations.SerializedName;

public class DiscussionItem {
    public String content;
    @SerializedName("creatorName")public String userName;
    @SerializedName("creatorId")public int userId;
    @SerializedName("creatorAvatar")public String userAvatar;
    @SerializedName("postTime")public String date;
    public int id;
}
