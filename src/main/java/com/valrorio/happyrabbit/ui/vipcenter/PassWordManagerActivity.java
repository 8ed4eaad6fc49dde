/*
 * Screen where a signed-in user changes their password. A tap on the confirm button runs
 * updatePassword, which reads and trims the three inputs, checks them in a fixed order and shows
 * the first failing rule as a toast. If every check passes, it posts the account, MD5 hashes of
 * the old and new passwords and a type flag asynchronously. The screen closes when the reply's
 * ResponseCode is "40000", and the reply's ResponseDesc is shown either way.
 */
package com.valrorio.happyrabbit.ui.vipcenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.CommonUtils;
import com.valrorio.happyrabbit.utilites.MD5Utils;
import com.valrorio.happyrabbit.utilites.OkHttpClientManager;
import com.valrorio.happyrabbit.utilites.ToastUtil;
import com.valrorio.happyrabbit.utilites.UIUtil;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PassWordManagerActivity extends BaseActivity {

    @Bind(R.id.old_password)
    EditText oldPassword;
    @Bind(R.id.new_password)
    EditText newPassword;
    @Bind(R.id.confirm_password)
    EditText confirmPassword;
    @Bind(R.id.comfirm)
    Button comfirm;

    /**
     * Trimmed copies of the three inputs, refreshed on every confirm tap.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mConfirmPassword;

    /**
     * Request parameters, created on the first valid submit and reused afterwards; they are
     * cleared before each request.
     */
    private HashMap<String, String> params;
    /**
     * Value sent as the "type" parameter of the update request.
     */
    private String CHANGEPWD = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_manamger);
        // Views must be bound before any click handler reads the fields.
        ButterKnife.bind(this);
        inIt();
        inItTitle();
    }

    private void inItTitle() {
        setTitleText("密码管理");
        setPageName("密码管理");
    }

    private void inIt() {
        ButterKnife.bind(this);
    }

    /**
     * The generated view binder also routes confirm clicks here through its debouncing listener.
     */
    @OnClick(R.id.comfirm)
    public void onClick(View view) {
        updatePassword();
    }

    //更新密码
    private void updatePassword() {
        // trim runs before the checks, so input made only of spaces counts as empty, while a space
        // inside a password is caught by the later contains checks.
        mOldPassword = oldPassword.getText().toString().trim();
        mNewPassword = newPassword.getText().toString().trim();
        mConfirmPassword = confirmPassword.getText().toString().trim();
        //原密码不能为空
        if (mOldPassword == null || mOldPassword.equals("")) {
            Toast.makeText(this, getString(R.string.oldpasswordtishi), Toast.LENGTH_SHORT).show();

        } else if (mNewPassword == null || mNewPassword.equals("")) {
            Toast.makeText(this, getString(R.string.newpasswordtishi), Toast.LENGTH_SHORT).show();
        } else if (mConfirmPassword == null || mConfirmPassword.equals("")) {
            Toast.makeText(this, getString(R.string.comfirmpasswordneworoldtishinew), Toast.LENGTH_SHORT).show();
        } else if (mNewPassword.length() < 6) {
            Toast.makeText(this, getString(R.string.oldpasswordtishinew), Toast.LENGTH_SHORT).show();
        } else if (mNewPassword.contains(" ")) {
            Toast.makeText(this, getString(R.string.newpasswordcontainspace), Toast.LENGTH_SHORT).show();
        } else if (mConfirmPassword.contains(" ")) {
            Toast.makeText(this, getString(R.string.newpasswordcontainspace), Toast.LENGTH_SHORT).show();
        } else if (mNewPassword.equals(mOldPassword)) {
            Toast.makeText(this, getString(R.string.comfirmpasswordneworoldtishi), Toast.LENGTH_SHORT).show();
        } else if (!mNewPassword.equals(mConfirmPassword)) {
            Toast.makeText(this, getString(R.string.comfirmpasswordtishi), Toast.LENGTH_SHORT).show();
        } else {
            if (params == null)
                params = new HashMap<>();
            params.clear();
            params.put("appInterface", "updatePwd");
            // The account is the phone number saved at sign-in, or "" when none was saved.
            params.put("account", CommonUtils.getPhoneNum(UIUtil.getContext()));
            // Both passwords are sent as MD5 hashes rather than as typed.
            params.put("oldPwd", MD5Utils.MD5(mOldPassword));
            params.put("newPwd", MD5Utils.MD5(mNewPassword));
            params.put("type", CHANGEPWD);
            OkHttpClientManager.postAsyn("http://api.example/happy/openapi/user?",
                    new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Toast.makeText(PassWordManagerActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.d("TAO", "onResponse: " + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String code = jsonObject.getString("ResponseCode");
                                String msg = jsonObject.getString("ResponseDesc");
                                if (TextUtils.equals("40000", code)) {
                                    finish();
                                }
                                ToastUtil.show(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, params);
        }
    }
}
