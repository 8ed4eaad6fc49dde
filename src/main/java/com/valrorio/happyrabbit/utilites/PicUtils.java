/*
 * Puts pictures into views with Glide, showing the default head picture until the load finishes,
 * or fetches one as a Bitmap over a blocking HttpURLConnection.
 */
package com.valrorio.happyrabbit.utilites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valrorio.happyrabbit.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicUtils {

    private PicUtils() {
    }

    public static void setPicIntoView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.drawable.pic_defaut_head).into(imageView);
    }

    /**
     * Downloads and decodes the picture; null when it can't be had. Blocks: call it off the main
     * thread.
     */
    public static Bitmap getBitMapFromUrl(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An HTTP error status makes getInputStream throw, so it ends as null like any other
            // I/O failure.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream gives null when the bytes are not an image; the finally block
                // closes the stream and the connection before the result is returned.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
