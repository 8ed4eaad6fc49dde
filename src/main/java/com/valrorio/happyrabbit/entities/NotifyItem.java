/*
 * A notification record filled from JSON, where sendTitle, sendTime, sendContent and isRead map
 * onto title, date, detail and readStatus. The record can also be passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor use the same field order,
 * and CREATOR rebuilds instances from that stream.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotifyItem implements Parcelable {
    /**
     * readStatus is compared against these values. An instance made with the no-arg constructor
     * starts at 0, which is UNREAD.
     */
    public static final int UNREAD = 0;
    public static final int READ = 1;

    @SerializedName("sendTitle")public String title;
    @SerializedName("sendTime")public String date;
    @SerializedName("sendContent")public String detail;
    @SerializedName("isRead")public int readStatus;
    public int id;

    public NotifyItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.detail);
        dest.writeInt(this.readStatus);
        dest.writeInt(this.id);
    }

    protected NotifyItem(Parcel in) {
        this.title = in.readString();
        this.date = in.readString();
        this.detail = in.readString();
        this.readStatus = in.readInt();
        this.id = in.readInt();
    }

    public static final Parcelable.Creator<NotifyItem> CREATOR = new Parcelable.Creator<NotifyItem>() {
        @Override
        public NotifyItem createFromParcel(Parcel source) {
            return new NotifyItem(source);
        }

        @Override
        public NotifyItem[] newArray(int size) {
            return new NotifyItem[size];
        }
    };
}
