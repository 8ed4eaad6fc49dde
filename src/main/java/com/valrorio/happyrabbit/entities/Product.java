/*
 * Describes a product that can be handed between screens through a Parcel. It holds text fields,
 * ids, a price, a publish flag, a semicolon-joined images string and a purchase status string.
 * getImgList and getIcon split the images string on demand, and isPurchased compares the status to
 * PURCHASED. writeToParcel and the Parcel constructor move all twelve fields in one fixed order.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class Product implements Parcelable{
    private String classHour;
    private int createUserid;
    private String description;
    private int id;
    /**
     * Holds several image paths joined by ';'. There is no getter for the raw string, only the
     * split views below.
     */
    private String images;
    private double price;
    private String productName;
    private int publishFlag;
    private String userNum;
    private String validDate;
    private String years;
    private String purchaseStatus;

    /**
     * The status codes are strings, not ints. Any value other than "2", including "1" or null,
     * reads as not purchased.
     */
    public static final String UNPURCHASED = "1";
    public static final String PURCHASED = "2";

    /**
     * Splits on every call. For example, "a.jpg;b.jpg;" gives [a.jpg, b.jpg] because split drops
     * trailing empty parts. The list from Arrays.asList is fixed-size, so add or remove on it
     * throws UnsupportedOperationException.
     */
    public List<String> getImgList(){
        return Arrays.asList(images.split(";"));
    }

    /**
     * Returns the first segment, for example "a.jpg" for "a.jpg;b.jpg". When the string has no
     * ';', the whole string comes back.
     */
    public String getIcon(){
        return images.split(";")[0];
    }

    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    public void setPurchaseStatus(String purchaseStatus) {
        this.purchaseStatus = purchaseStatus;
    }

    /**
     * Calls equals on the constant, so a null purchaseStatus yields false instead of throwing.
     */
    public boolean isPurchased(){
        return PURCHASED.equals(purchaseStatus);
    }

    public String getClassHour() {
        return classHour;
    }

    public void setClassHour(String classHour) {
        this.classHour = classHour;
    }

    public int getCreateUserid() {
        return createUserid;
    }

    public void setCreateUserid(int createUserid) {
        this.createUserid = createUserid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getPublishFlag() {
        return publishFlag;
    }

    public void setPublishFlag(int publishFlag) {
        this.publishFlag = publishFlag;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getYears() {
        return years;
    }

    public void setYears(String years) {
        this.years = years;
    }



    public Product() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.classHour);
        dest.writeInt(this.createUserid);
        dest.writeString(this.description);
        dest.writeInt(this.id);
        dest.writeString(this.images);
        dest.writeDouble(this.price);
        dest.writeString(this.productName);
        dest.writeInt(this.publishFlag);
        dest.writeString(this.userNum);
        dest.writeString(this.validDate);
        dest.writeString(this.years);
        dest.writeString(this.purchaseStatus);
    }

    /**
     * Reads the same twelve values in the same sequence written above: a string, an int, a string,
     * an int, a string, a double, and so on.
     */
    protected Product(Parcel in) {
        this.classHour = in.readString();
        this.createUserid = in.readInt();
        this.description = in.readString();
        this.id = in.readInt();
        this.images = in.readString();
        this.price = in.readDouble();
        this.productName = in.readString();
        this.publishFlag = in.readInt();
        this.userNum = in.readString();
        this.validDate = in.readString();
        this.years = in.readString();
        this.purchaseStatus = in.readString();
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
