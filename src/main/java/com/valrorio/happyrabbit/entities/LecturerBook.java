/*
 * Holds one lecturer's profile and can travel between components as a Parcelable; fields are
 * filled by parsing, as there are no setters, and the Parcel constructor and CREATOR rebuild an
 * equal copy from the six strings written by writeToParcel.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lecturer of the lecturer list.
 */
public class LecturerBook implements Parcelable {
    private String teacherName;
    private String company;
    private String position;
    private String avatar;
    private String industry;
    private String introduce;

    public String getTeacherName() {
        return teacherName;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIndustry() {
        return industry;
    }

    /**
     * Returns the introduce field; callers must use this spelling.
     */
    public String getIntorduce() {
        return introduce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teacherName);
        dest.writeString(this.company);
        dest.writeString(this.position);
        dest.writeString(this.avatar);
        dest.writeString(this.industry);
        dest.writeString(this.introduce);
    }

    /**
     * Reads the strings back in the same order writeToParcel wrote them; swapping any two reads
     * would put, for example, the company into position.
     */
    protected LecturerBook(Parcel in) {
        this.teacherName = in.readString();
        this.company = in.readString();
        this.position = in.readString();
        this.avatar = in.readString();
        this.industry = in.readString();
        this.introduce = in.readString();
    }

    /**
     * Used by the platform to unparcel; newArray only allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<LecturerBook> CREATOR = new Parcelable.Creator<LecturerBook>() {
        @Override
        public LecturerBook createFromParcel(Parcel source) {
            return new LecturerBook(source);
        }

        @Override
        public LecturerBook[] newArray(int size) {
            return new LecturerBook[size];
        }
    };
}
