package com.valrorio.happyrabbit.utilites;

import android.content.Context;

import com.valrorio.happyrabbit.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Signs requests to the SMS-code service: CheckSum is the SHA-1 hex of secret + nonce + curTime.
 * Key and secret are the settings sms_app_key and sms_app_secret.
 */
public class YunXinUtils {

    private YunXinUtils() {
    }

    public static Map<String, String> getRequestHeaders() {
        Context context = UIUtil.getContext();
        String appKey = context.getString(R.string.sms_app_key);
        String appSecret = context.getString(R.string.sms_app_secret);
        String nonce = String.valueOf(new Random().nextInt(Integer.MAX_VALUE));
        String curTime = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> headers = new HashMap<>();
        headers.put("AppKey", appKey);
        headers.put("Nonce", nonce);
        headers.put("CurTime", curTime);
        headers.put("CheckSum", MD5Utils.digest("SHA-1", appSecret + nonce + curTime));
        return headers;
    }
}
