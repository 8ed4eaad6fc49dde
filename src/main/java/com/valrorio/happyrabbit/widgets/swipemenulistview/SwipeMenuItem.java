/*
 * Holds the look of one swipe-menu button; SwipeMenuListView reads these values once, when it
 * builds a row's menu views.
 */
package com.valrorio.happyrabbit.widgets.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in pixels and title.
 */
public class SwipeMenuItem {
    private Drawable mBackground;
    /**
     * In pixels; a row's menu width is the sum of its items' widths, and a row whose sum is 0
     * cannot be swiped.
     */
    private int mWidth;
    private String mTitle;
    private int mTitleSize;
    /**
     * A color int passed straight to TextView.setTextColor.
     */
    private int mTitleColor;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * @param titleSize in sp
     */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }
}
