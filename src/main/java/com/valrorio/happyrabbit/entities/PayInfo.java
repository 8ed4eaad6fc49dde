/*
 * Describes a created purchase order and can be passed between screens as a Parcelable.
 * orderNumber and payUrl come only from parsing or a Parcel, while price and icon also have
 * setters. writeToParcel and the Parcel constructor must keep the same field order and types.
 */
package com.valrorio.happyrabbit.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The order get_purchase creates. price and icon are copied from the product by the caller.
 */
public class PayInfo implements Parcelable {
    private String orderNumber;
    private String payUrl;
    private double price;
    private String icon;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public double getPrice() {
        return price;
    }

    /**
     * The only way besides parsing and unparcelling to set the price.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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
        dest.writeString(this.orderNumber);
        dest.writeString(this.payUrl);
        // Written as a double between two strings; the constructor reads it at the same position,
        // so changing either method's order or type breaks reading.
        dest.writeDouble(this.price);
        dest.writeString(this.icon);
    }

    protected PayInfo(Parcel in) {
        this.orderNumber = in.readString();
        this.payUrl = in.readString();
        this.price = in.readDouble();
        this.icon = in.readString();
    }

    /**
     * Rebuilds a PayInfo from a Parcel through the protected constructor; newArray returns an
     * array of nulls.
     */
    public static final Parcelable.Creator<PayInfo> CREATOR = new Parcelable.Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel source) {
            return new PayInfo(source);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };
}
