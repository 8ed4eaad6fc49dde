/*
 * Holds one member's public profile and can be passed to another screen as a Parcelable. The six
 * strings are written and read in one fixed order by writeToParcel and the Parcel constructor, and
 * CREATOR is what the platform uses to rebuild the object.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One member of the classmate list or of a course's enrolled members.
 */
public class UniversalBook implements Parcelable {
    private String userName;
    private String company;
    private String position;
    private String avatar;
    private String branchName;
    private String introduce;

    public String getUserName() {
        return userName;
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

    public String getBranchName() {
        return branchName;
    }

    /**
     * Any of these getters may return null when the server left the field out or it was parcelled
     * as null.
     */
    public String getIntroduce() {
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
        dest.writeString(this.userName);
        dest.writeString(this.company);
        dest.writeString(this.position);
        dest.writeString(this.avatar);
        dest.writeString(this.branchName);
        dest.writeString(this.introduce);
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them; adding a field means adding
     * it at the same place in both methods.
     */
    protected UniversalBook(Parcel in) {
        this.userName = in.readString();
        this.company = in.readString();
        this.position = in.readString();
        this.avatar = in.readString();
        this.branchName = in.readString();
        this.introduce = in.readString();
    }

    /**
     * The platform finds this field by name to unparcel; newArray only allocates and leaves every
     * slot null.
     */
    public static final Parcelable.Creator<UniversalBook> CREATOR = new Parcelable.Creator<UniversalBook>() {
        @Override
        public UniversalBook createFromParcel(Parcel source) {
            return new UniversalBook(source);
        }

        @Override
        public UniversalBook[] newArray(int size) {
            return new UniversalBook[size];
        }
    };
}
