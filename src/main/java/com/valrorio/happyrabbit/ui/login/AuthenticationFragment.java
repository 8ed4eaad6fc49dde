/*
 * Runs the phone-number SMS verification step for registration or password reset. Tapping send
 * first asks the app server whether the number is registered. If that suits the mode, it requests
 * a code from the external SMS service. A 200 reply starts a three-minute countdown that locks the
 * send button and unlocks the code field. Tapping next sends the typed code to the SMS service for
 * checking. A 200 reply cancels the countdown and opens the register or forget-password screen for
 * that number. The single CountDownTimer is built in onViewCreated and cancelled in onDestroyView.
 */
package com.valrorio.happyrabbit.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.entities.AuthenticationCodeBean;
import com.valrorio.happyrabbit.entities.AuthenticationResultBean;
import com.valrorio.happyrabbit.entities.BaseBean;
import com.valrorio.happyrabbit.ui.LoadingFragment;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.YunXinUtils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Map;

public class AuthenticationFragment extends LoadingFragment {

    // 倒计时3分钟
    public static final long COUNT_DOWN_TIME = 3 * 60 * 1000;
    /**
     * Mode values stored in the arguments under AUTHENTICATION_TYPE. A missing key gives -1, which
     * judgeRegistered handles like register but which opens no screen in gotoNextStep.
     */
    public static final int TYPE_REGISTER = 0;
    public static final int TYPE_FORGET_PASSWORD = 1;
    public static final String AUTHENTICATION_TYPE = "authertication_type";
    private Button mNextButton;
    private Button mSendButton;
    private EditText mPhoneNumEditText;
    private EditText mAuthenticationEditText;

    /**
     * Stays 0, equal to TYPE_REGISTER, when the fragment has no arguments at all.
     */
    private int mType;
    private String mPhoneNum = "";
    /**
     * Holds the code from the send reply until next is tapped, when it is overwritten with the
     * typed text before verifying.
     */
    private String mAuthenticationCode = "";
    private CountDownTimer mCountDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.authentication_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The timer must exist before any button can start or cancel it and before onDestroyView
        // cancels it.
        initTimer();
        getType();
        mPhoneNumEditText = (EditText) view.findViewById(R.id.phone_num_view);
        mAuthenticationEditText = (EditText) view.findViewById(R.id.authentication_code_edit_text);
        // Stays disabled until parseCode receives a 200 reply.
        mAuthenticationEditText.setEnabled(false);
        mNextButton = (Button) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuthenticationCode = mAuthenticationEditText.getText().toString();
                mPhoneNum = mPhoneNumEditText.getText().toString();
                verifyAuthenticationCode(mPhoneNum, mAuthenticationCode);
            }
        });
        mSendButton = (Button) view.findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneNum = mPhoneNumEditText.getText().toString();
                //检查注册情况
                judgeRegistered(mPhoneNum);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops further ticks from writing to the send button after the view is gone.
        mCountDownTimer.cancel();
    }

    private void getAuthenticationCode(String phoneNum) {
        getAuthenticationCodeFromServer(phoneNum);
    }

    private void getType() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getInt(AUTHENTICATION_TYPE, -1);
        }
    }

    private void initTimer() {
        // Counts 180000 ms down in 1000 ms ticks; onFinish re-enables the send button and restores
        // its label.
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, 1000) {
            @Override
            public void onTick(long time) {
                updateTimeOnButton(time);
            }

            @Override
            public void onFinish() {
                mSendButton.setEnabled(true);
                mSendButton.setText("获取");
            }
        };
    }

    private void updateTimeOnButton(long time) {
        // Formats the remaining milliseconds as minutes and seconds past the epoch in the default
        // time zone. Where that offset is a whole number of hours, 180000 shows 03:00 and 59000
        // shows 00:59.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        String ms = formatter.format(time);
        mSendButton.setText(ms);
    }

    private void cancelCountDown() {
        mCountDownTimer.cancel();
        mSendButton.setEnabled(true);
        mSendButton.setText("获取");
    }


    /**
     * Disables the button and writes the full duration before the timer starts, so the label never
     * shows the old text.
     */
    private void startCountDown() {
        mSendButton.setEnabled(false);
        updateTimeOnButton(COUNT_DOWN_TIME);
        mCountDownTimer.start();
    }

    /**
     * Cancels the countdown first so the send button is usable again if the user returns. A type
     * matching neither case opens nothing.
     */
    private void gotoNextStep(String phoneNum) {
        cancelCountDown();
        switch (mType) {
            case TYPE_REGISTER:
                RegisterActivity.start(getContext(), phoneNum);
                break;
            case TYPE_FORGET_PASSWORD:
                ForgetPasswordActivity.start(getContext(), phoneNum);
                break;
        }
    }

    private void verifyAuthenticationCode(final String phoneNum, String code) {
        // The checks run in order and short-circuit: no request is made unless the network is
        // available, the number passes checkPhoneNum, and the code is non-empty.
        if (CommonUtils.checkNetwork(getContext()) &&
                CommonUtils.checkPhoneNum(getContext(), phoneNum) &&
                checkCode(code)) {
            Map<String, String> headers = YunXinUtils.getRequestHeaders();
            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("mobile", phoneNum),
                    new OkHttpClientManager.Param("code", code)
            };

            OkHttpClientManager.postAsynWithHeaders("https://api.netease.im/sms/verifycode.action", new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
                }

                @Override
                public void onResponse(String s) {
                    // Success means the reply's code field equals 200; any other code shows the
                    // wrong-code toast and stays on this screen.
                    if (isVerifySuccessful(s)) {
                        CommonUtils.showToast(getContext(), "验证成功");
                        gotoNextStep(phoneNum);
                    } else {
                        CommonUtils.showToast(getContext(), "验证码输入错误");
                    }
                }
            }, headers, params);
        }

    }

    private boolean checkCode(String code) {
        boolean pass = true;
        // An empty code shows a prompt and blocks verification.
        if ("".equals(code)) {
            pass = false;
            CommonUtils.showToast(getContext(), "请输入验证码");
        }
        return pass;
    }

    private boolean isVerifySuccessful(String json) {
        Gson gson = new Gson();
        AuthenticationResultBean result = gson.fromJson(json, AuthenticationResultBean.class);
        return (result.code == 200);
    }

    private void getAuthenticationCodeFromServer(String phoneNum) {
        // Without network it prompts and returns before validating the number.
        if (!CommonUtils.checkNetwork(getContext())) {
            CommonUtils.promptNetworkUnavailable(getContext());
            return;
        }
        if (CommonUtils.checkPhoneNum(getContext(), phoneNum)) {
            Map<String, String> headers = YunXinUtils.getRequestHeaders();
            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("mobile", phoneNum)
            };

            OkHttpClientManager.postAsynWithHeaders("https://api.netease.im/sms/sendcode.action", new OkHttpClientManager.ResultCallback<String>() {


                @Override
                public void onError(Request request, Exception e) {
                    CommonUtils.showToast(getContext(), "获取验证码失败");
                }

                @Override
                public void onResponse(String s) {
                    parseCode(s);
                }
            }, headers, params);
        }
    }

    //解析返回的验证码
    private void parseCode(String json) {
        Gson gson = new Gson();
        AuthenticationCodeBean codeBean = gson.fromJson(json, AuthenticationCodeBean.class);
        // On 200 the countdown starts, the returned obj is stored and the code field is unlocked.
        // Any other code clears the stored value and cancels the timer.
        if (codeBean.getCode() == 200) {
            startCountDown();
            mAuthenticationCode = codeBean.getObj();
            //enableCodeEditText
            mAuthenticationEditText.setEnabled(true);
        } else {
            mAuthenticationCode = "";
            CommonUtils.showToast(getContext(), "获取验证码失败");
            mCountDownTimer.cancel();
        }
    }

    //判断手机号是否注册
    private void judgeRegistered(final String phoneNum) {
        if (CommonUtils.checkPhoneNum(getContext(), phoneNum)) {
            OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                    new OkHttpClientManager.Param("appInterface", "isRegister"),
                    new OkHttpClientManager.Param("account", phoneNum),
            };
            OkHttpClientManager.postAsyn("http://app.sample-host.example/happy/openapi/user?", new OkHttpClientManager.ResultCallback<String>() {

                @Override
                public void onError(Request request, Exception e) {
                    CommonUtils.showToast(getContext(), "网络连接异常,请检查网络设置");
                }

                @Override
                public void onResponse(String json) {
                    // Forget-password requires an already registered number. Every other type
                    // requires an unregistered one before a code is sent.
                    if (mType == TYPE_FORGET_PASSWORD) {
                        if (isRegistered(json)) {
                            getAuthenticationCode(phoneNum);
                        } else {
                            CommonUtils.showToast(getContext(), "该帐号尚未注册，请先注册");
                        }
                    } else {
                        if (!isRegistered(json)) {
                            getAuthenticationCode(phoneNum);
                        } else {
                            CommonUtils.showToast(getContext(), "该帐号已注册，请登录或修改密码");
                        }
                    }
                }

            }, params);

        }
    }

    //解析其是否已经注册
    private boolean isRegistered(String json) {
        Type type = new TypeToken<BaseBean<String>>() {
        }.getType();
        Gson gson = new Gson();
        BaseBean<String> resultBean = gson.fromJson(json, type);
        // Only the exact string "true" counts as registered; any other msgJson value means not
        // registered.
        return resultBean.getMsgJson().equals("true") ? true : false;
    }
}
