/*
 * Hosts LoginFragment and, after a successful login, registers the device with JPush and with the
 * server. LoginFragment calls setAliasAndTags, which fills the shared tags set with the branch id
 * and posts a message. mHandler then calls JPush with the alias carried in that message and the
 * current tags, and mAliasCallback reposts the same alias after a minute when JPush returns 6002.
 * At the same time the same alias string is posted as deviceToken in an updateUserDeviceToken
 * request whose result is only logged.
 */
package com.valrorio.happyrabbit.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LoginActivity extends BaseActivity{
    /**
     * The only message type mHandler acts on; any other what value is just logged.
     */
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Reused request map and tag set; each setAliasAndTags call clears them, so only the latest
     * uid and branch id are kept.
     */
    private HashMap<String, String> params;
    private HashSet<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setupContentFragment(new LoginFragment());
        setPageName("登录");
    }

    /**
     * NEW_TASK lets a non-activity context start this, and with CLEAR_TASK every activity already
     * in the task is removed, so Back from login does not return to the screen that called this.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    private void initTitle() {
        showBackButton(false);
        setTitleText("登录");
    }

    /**
     * Code 0 only logs. For 6002 it reposts the alias after 1000 * 60 ms = 60 s, and the handler
     * then resends with whatever tags holds at that moment. Every other code is logged as an error
     * with no retry.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("jpush", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("jpush", logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("jpush", logs);
            }
        }
    };

    /**
     * Handles messages on the thread that created the activity, so setAliasAndTags has already
     * replaced tags before a message it posts is handled.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("jpush", "Set alias in handler.");
                    // 调用 JPush 接口来设置别名。
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            tags,
                            mAliasCallback);
                    break;

                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };
    public void setAliasAndTags(String uid, String branchId) {
        if (tags == null) {
            tags = new HashSet<>();
        }
        tags.clear();
        tags.add(branchId);
        // The alias is the uid prefixed with Android; for uid 42 it is Android42, the same string
        // sent as deviceToken below.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, "Android"+uid));
        if (params == null) {
            params = new HashMap<>();
        }
        params.clear();
        params.put("appInterface", "updateUserDeviceToken");
        params.put("uid", uid);
        params.put("deviceToken", "Android"+uid);

        String url = "http://app.service.example/happy/openapi/user?";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("deviceToken", "onError: ", e);
            }

            @Override
            public void onResponse(String response) {
                Log.d("deviceToken", "onResponse: " + response);

            }
        }, params);
    }
}
