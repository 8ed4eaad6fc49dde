/*
 * Collects a new password twice for the phone number handed in through the fragment arguments,
 * posts an updatePwd request, and returns to the login screen when the server accepts it.
 * onViewCreated wires the button and reads the account once. Each click runs resetPassword, which
 * checks the network and both fields before building the request. The asynchronous response is
 * parsed by changePasswordSuccessful, and only a success code leads to finishResetPassword.
 */
package com.valrorio.happyrabbit.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.UserInfo;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.MD5Utils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;

public class ForgetPasswordFragment extends LoadingFragment {
    /**
     * Filled by checkPassword on each click and then read by resetPassword; they hold the text as
     * typed, not the MD5Utils form.
     */
    private String mPassword;
    private String mConfirmPassword;
    /**
     * Phone number from the arguments, set once in onViewCreated and sent as the account
     * parameter.
     */
    private String mAccount;
    private Button mResetPasswordButton;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.reset_password_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        mConfirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_edit_text);
        mResetPasswordButton = (Button) view.findViewById(R.id.reset_password_button);
        mResetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
        mAccount = getPhoneNum();
    }

    /**
     * Reads the value stored under RegisterActivity.PHONE_NUM, the same key RegisterActivity uses
     * when it passes the number to its own fragment.
     */
    private String getPhoneNum() {
        Bundle bundle = getArguments();
        return bundle.getString(RegisterActivity.PHONE_NUM);
    }

    /**
     * LoginActivity.start clears the task, so the reset screens are not left behind the login
     * screen.
     */
    private void finishResetPassword() {
        LoginActivity.start(getContext());
    }

    /**
     * The network is checked before the fields are read, so when checkNetwork fails the password
     * fields are not validated at all.
     */
    private void resetPassword() {
        if (!checkNetwork()) {
            return;
        }
        if (!checkPassword()) {
            return;
        }
        // Each field goes through MD5Utils.MD5 on its own: the first field is sent as oldPwd and
        // the confirmation as newPwd, together with type 2.
        String encryptPw = MD5Utils.MD5(mPassword);
        String encryptConfirmPw = MD5Utils.MD5(mConfirmPassword);
        OkHttpClientManager.Param[] params = {
                new OkHttpClientManager.Param("appInterface", "updatePwd"),
                new OkHttpClientManager.Param("account", mAccount),
                new OkHttpClientManager.Param("oldPwd", encryptPw),
                new OkHttpClientManager.Param("newPwd", encryptConfirmPw),
                new OkHttpClientManager.Param("type", "2")

        };
        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
            }

            @Override
            public void onResponse(String response) {
                if (changePasswordSuccessful(response)) {
                    finishResetPassword();
                }
            }
        }, params);
    }

    /**
     * Toasts the server's description whatever the outcome, then reports success only for code
     * 40000; any other code leaves the user on this screen to try again.
     */
    private boolean changePasswordSuccessful(String json) {
        Type type = new TypeToken<BaseBean<UserInfo>>() {
        }.getType();
        Gson gson = new Gson();
        BaseBean<UserInfo> userInfoBean = gson.fromJson(json, type);
        String responseCode = userInfoBean.getResponseCode();
        String responseMsg = userInfoBean.getResponseDesc();
        CommonUtils.showToast(getContext(), responseMsg);
        return "40000".equals(responseCode);
    }

    /**
     * Copies both fields into the members before validation, so resetPassword transforms exactly
     * the values that were checked.
     */
    private boolean checkPassword() {
        mPassword = mPasswordEditText.getText().toString();
        mConfirmPassword = mConfirmPasswordEditText.getText().toString();
        return CommonUtils.checkPassword(getContext(), mPassword, mConfirmPassword);
    }
}
