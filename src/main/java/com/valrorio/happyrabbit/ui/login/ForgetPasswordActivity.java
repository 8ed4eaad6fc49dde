/*
 * Hosts ForgetPasswordFragment for the password reset step, passing the phone number from the
 * launching intent into the fragment's arguments under PHONE_NUM.
 */
package com.valrorio.happyrabbit.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrorio.happyrabbit.ui.BaseActivity;

public class ForgetPasswordActivity extends BaseActivity {
    static final int STEP_AUTHENTICATION = 0;
    static final int STEP_RESETPASSWORD = 1;
    static final String PHONE_NUM = "phone_num";
    int mStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String phoneNum = intent.getStringExtra(PHONE_NUM);
        Fragment fragment = new ForgetPasswordFragment();
        Bundle args = new Bundle();
        args.putString(PHONE_NUM, phoneNum);
        fragment.setArguments(args);
        setupContentFragment(fragment);
        initTitle();
        setPageName("重置密码");
    }

    private void initTitle() {
        setTitleText("忘记密码");
    }

    /**
     * Used by AuthenticationFragment.gotoNextStep after the SMS code is verified; the number given
     * becomes the fragment's PHONE_NUM argument.
     */
    public static void start(Context context, String phoneNum) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra(PHONE_NUM, phoneNum);
        context.startActivity(intent);
    }
}
