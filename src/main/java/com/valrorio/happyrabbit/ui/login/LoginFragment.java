/*
 * Validates the phone number and password typed on the login screen, posts a login request and, on
 * a success code, opens the main screen. A click runs login(), which copies the fields into
 * members and calls login(userName, password). The async response goes through isLoginSuccessful,
 * which stores the returned user, uid and branch id in fields, and onLoginEnd then reads them. The
 * other two buttons open AuthenticationActivity in register or forget-password mode.
 */
package com.valrorio.happyrabbit.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.entities.UserInfo;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.ui.MainActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.MD5Utils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;

public class LoginFragment extends LoadingFragment {

    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private String mUserName = "";
    private String mPassword = "";
    private View mLoginButton;
    private View mRegisterButton;
    private View mForgetPasswordButton;
    /**
     * uid and branchId are copied from the parsed user by isLoginSuccessful and handed to
     * LoginActivity as strings by onLoginEnd.
     */
    private int uid;
    private UserInfo mUserInfo;
    private int branchId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mLoginButton = view.findViewById(R.id.login);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mAccountEditText = (EditText) view.findViewById(R.id.account_edit_text);
        mPasswordEditText = (EditText) view.findViewById(R.id.password_edit_view);
        mRegisterButton = view.findViewById(R.id.register_button);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        mForgetPasswordButton = view.findViewById(R.id.forget_passwork_button);
        mForgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassWord();
            }
        });
    }

    /**
     * Keeps the typed values in mUserName and mPassword because onLoginEnd later saves mPassword
     * together with the user info.
     */
    private void login() {
        mUserName = mAccountEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();
        login(mUserName, mPassword);
    }

    private void onLoginStart() {

    }

    /**
     * The cast requires the hosting activity to be LoginActivity. isLoginSuccessful has already
     * filled uid, branchId and mUserInfo when this runs, because it is evaluated as the argument.
     * On failure nothing happens here, since the server's message was already toasted.
     */
    private void onLoginEnd(boolean loginSuccessful) {
        if (loginSuccessful) {
            ((LoginActivity)getActivity()).setAliasAndTags(uid+"" , branchId+"");
            MainActivity.start(getContext());
            CommonUtils.saveUserInfo(getContext(), mUserInfo, mPassword);
        }
    }

    private void changePassWord() {
        AuthenticationActivity.start(getContext(), AuthenticationFragment.TYPE_FORGET_PASSWORD);
    }

    private void register() {
        AuthenticationActivity.start(getContext(), AuthenticationFragment.TYPE_REGISTER);
    }

    /**
     * The checks run in the order phone number, password, network and stop at the first failure;
     * the request carries only the MD5Utils.MD5 form of the password as passwd.
     */
    private void login(String userName, String password) {
        if (!CommonUtils.checkPhoneNum(getContext(), userName)) {
            return;
        }
        if (!CommonUtils.checkPassword(getContext(), password)) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        onLoginStart();
        String encryptPw = MD5Utils.MD5(password);
        OkHttpClientManager.Param[] params = {
                new OkHttpClientManager.Param("appInterface", "login"),
                new OkHttpClientManager.Param("account", userName),
                new OkHttpClientManager.Param("passwd", encryptPw)
        };
        OkHttpClientManager.postAsyn("http://app.service.example/happy/openapi/user?",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A transport failure only shows a network error toast; onLoginEnd is not
                        // called, so nothing is saved and no screen changes.
                        CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
                    }

                    @Override
                    public void onResponse(String response) {
                        onLoginEnd(isLoginSuccessful(response));
                    }
                }, params);
    }

    /**
     * Every parsed response toasts its description. Only code 40000 sets mUserInfo, uid and
     * branchId, so a failed attempt leaves the values from any earlier success in place.
     */
    private boolean isLoginSuccessful(String json) {
        boolean loginSuccessful = false;
        Type type = new TypeToken<BaseBean<UserInfo>>() {
        }.getType();
        Gson gson = new Gson();
        BaseBean<UserInfo> userInfoBean = gson.fromJson(json, type);
        String responseCode = userInfoBean.getResponseCode();
        String responseMsg = userInfoBean.getResponseDesc();
        CommonUtils.showToast(getContext(), responseMsg);
        if (responseCode.equals("40000")) {
            mUserInfo = userInfoBean.getMsgJson();
            uid = mUserInfo.getUid();
            branchId = mUserInfo.getBranchId();
            loginSuccessful = true;
        }
        return loginSuccessful;
    }
}
