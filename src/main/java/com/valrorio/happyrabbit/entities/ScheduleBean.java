/*
 * Wraps a schedule response, a string code and description plus a list of nested MsgJsonBean
 * entries, and makes the whole tree Parcelable. Writing goes outer fields first, then the list
 * through writeList, which calls each entry's writeToParcel. Reading mirrors that: the Parcel
 * constructor creates an empty ArrayList and readList fills it through MsgJsonBean.CREATOR. Both
 * levels keep a strict write and read order, so any field added on one side has to be added at the
 * same position on the other.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ScheduleBean implements Parcelable {

    private String ResponseCode;
    private String ResponseDesc;
    /**
     * The element type is the nested MsgJsonBean below, not DocBean.MsgJsonBean, despite the
     * shared simple name.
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
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ResponseCode);
        dest.writeString(this.ResponseDesc);
        // writeList records the size and then each element together with its class, so the reader
        // needs a class loader that can find MsgJsonBean. A null list is written as a negative
        // size and comes back as an empty list.
        dest.writeList(this.msgJson);
    }

    /**
     * Leaves msgJson null; only the Parcel path guarantees a non-null list.
     */
    public ScheduleBean() {
    }

    protected ScheduleBean(Parcel in) {
        this.ResponseCode = in.readString();
        this.ResponseDesc = in.readString();
        // readList appends into an existing list rather than returning one, so the list must be
        // created first. Reading into null would throw NullPointerException.
        this.msgJson = new ArrayList<>();
        // Uses MsgJsonBean's own class loader so that the element class and its CREATOR can be
        // resolved. The framework's default loader may not see application classes.
        in.readList(this.msgJson, MsgJsonBean.class.getClassLoader());
    }

    /**
     * Must be a public static field named exactly CREATOR for the Parcel machinery to find it.
     */
    public static final Parcelable.Creator<ScheduleBean> CREATOR = new Parcelable.Creator<ScheduleBean>() {
        @Override
        public ScheduleBean createFromParcel(Parcel source) {
            return new ScheduleBean(source);
        }

        @Override
        public ScheduleBean[] newArray(int size) {
            return new ScheduleBean[size];
        }
    };

    /**
     * A static nested class, so each entry exists on its own without an enclosing ScheduleBean;
     * its own CREATOR builds entries that way. It has twenty-three fields, six ints and seventeen
     * strings, and every one of them must be covered by both Parcel methods.
     */
    public static class MsgJsonBean implements Parcelable {

        private String address;
        private String bTimestr;
        private String eTimestr;
        /**
         * cancelTimeint and cancelTimestr are independent fields, and setting one does not update
         * the other.
         */
        private int cancelTimeint;
        private String cancelTimestr;
        private String classHour;
        private int courseId;
        private String courseName;
        private String courseType;
        private String coverImage;
        private String createTimestr;
        private int createUserid;
        private int delFlag;
        private String enrollStatus;
        private int id;
        private String introduce;
        private int productId;
        private String productName;
        /**
         * regCount and signCount are strings, so numeric use requires parsing by the caller.
         */
        private String regCount;
        private String signCount;
        private String signInStatus;
        private String teacherNames;
        private String timetableName;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getBTimestr() {
            return bTimestr;
        }

        /**
         * eTimestr has a getter but no setter. Inside this class only the Parcel constructor
         * assigns it, so an instance built with the no-arg constructor keeps null here until
         * filled by other means.
         */
        public String getETimestr(){return eTimestr;}

        public void setBTimestr(String bTimestr) {
            this.bTimestr = bTimestr;
        }

        public int getCancelTimeint() {
            return cancelTimeint;
        }

        public void setCancelTimeint(int cancelTimeint) {
            this.cancelTimeint = cancelTimeint;
        }

        public String getCancelTimestr() {
            return cancelTimestr;
        }

        public void setCancelTimestr(String cancelTimestr) {
            this.cancelTimestr = cancelTimestr;
        }

        public String getClassHour() {
            return classHour;
        }

        public void setClassHour(String classHour) {
            this.classHour = classHour;
        }

        public int getCourseId() {
            return courseId;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public String getCourseType() {
            return courseType;
        }

        public void setCourseType(String courseType) {
            this.courseType = courseType;
        }

        public String getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(String coverImage) {
            this.coverImage = coverImage;
        }

        public String getCreateTimestr() {
            return createTimestr;
        }

        public void setCreateTimestr(String createTimestr) {
            this.createTimestr = createTimestr;
        }

        public int getCreateUserid() {
            return createUserid;
        }

        public void setCreateUserid(int createUserid) {
            this.createUserid = createUserid;
        }

        public int getDelFlag() {
            return delFlag;
        }

        public void setDelFlag(int delFlag) {
            this.delFlag = delFlag;
        }

        public String getEnrollStatus() {
            return enrollStatus;
        }

        public void setEnrollStatus(String enrollStatus) {
            this.enrollStatus = enrollStatus;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIntroduce() {
            return introduce;
        }

        public void setIntroduce(String introduce) {
            this.introduce = introduce;
        }

        public int getProductId() {
            return productId;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getRegCount() {
            return regCount;
        }

        public void setRegCount(String regCount) {
            this.regCount = regCount;
        }

        public String getSignCount() {
            return signCount;
        }

        public void setSignCount(String signCount) {
            this.signCount = signCount;
        }

        public String getSignInStatus() {
            return signInStatus;
        }

        public void setSignInStatus(String signInStatus) {
            this.signInStatus = signInStatus;
        }

        public String getTeacherNames() {
            return teacherNames;
        }

        public void setTeacherNames(String teacherNames) {
            this.teacherNames = teacherNames;
        }

        public String getTimetableName() {
            return timetableName;
        }

        public void setTimetableName(String timetableName) {
            this.timetableName = timetableName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.address);
            dest.writeString(this.bTimestr);
            dest.writeString(this.eTimestr);
            dest.writeInt(this.cancelTimeint);
            dest.writeString(this.cancelTimestr);
            dest.writeString(this.classHour);
            dest.writeInt(this.courseId);
            dest.writeString(this.courseName);
            dest.writeString(this.courseType);
            dest.writeString(this.coverImage);
            dest.writeString(this.createTimestr);
            dest.writeInt(this.createUserid);
            dest.writeInt(this.delFlag);
            dest.writeString(this.enrollStatus);
            dest.writeInt(this.id);
            dest.writeString(this.introduce);
            dest.writeInt(this.productId);
            dest.writeString(this.productName);
            dest.writeString(this.regCount);
            dest.writeString(this.signCount);
            dest.writeString(this.signInStatus);
            dest.writeString(this.teacherNames);
            dest.writeString(this.timetableName);
        }

        /**
         * Leaves every string null and every int 0. It is needed because declaring the Parcel
         * constructor removes the implicit default constructor.
         */
        public MsgJsonBean() {
        }

        /**
         * Mirrors writeToParcel field for field. A mismatch, such as reading cancelTimeint with
         * readString, would misplace every later value.
         */
        protected MsgJsonBean(Parcel in) {
            this.address = in.readString();
            this.bTimestr = in.readString();
            this.eTimestr = in.readString();
            this.cancelTimeint = in.readInt();
            this.cancelTimestr = in.readString();
            this.classHour = in.readString();
            this.courseId = in.readInt();
            this.courseName = in.readString();
            this.courseType = in.readString();
            this.coverImage = in.readString();
            this.createTimestr = in.readString();
            this.createUserid = in.readInt();
            this.delFlag = in.readInt();
            this.enrollStatus = in.readString();
            this.id = in.readInt();
            this.introduce = in.readString();
            this.productId = in.readInt();
            this.productName = in.readString();
            this.regCount = in.readString();
            this.signCount = in.readString();
            this.signInStatus = in.readString();
            this.teacherNames = in.readString();
            this.timetableName = in.readString();
        }

        /**
         * The outer class's readList uses this to rebuild each list element, and newArray provides
         * typed array creation.
         */
        public static final Parcelable.Creator<MsgJsonBean> CREATOR = new Parcelable.Creator<MsgJsonBean>() {
            @Override
            public MsgJsonBean createFromParcel(Parcel source) {
                return new MsgJsonBean(source);
            }

            @Override
            public MsgJsonBean[] newArray(int size) {
                return new MsgJsonBean[size];
            }
        };
    }
}
