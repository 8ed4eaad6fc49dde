/*
 * Hosts AuthenticationFragment, copying the AUTHENTICATION_TYPE int from the launching intent into
 * the fragment's arguments and choosing the page title by that type.
 */
package com.valrorio.happyrabbit.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrorio.happyrabbit.ui.BaseActivity;

public class AuthenticationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type is -1 when the extra is absent; any value other than TYPE_FORGET_PASSWORD,
        // including -1, gets the second title.
        int authentication_type = getIntent().getIntExtra(AuthenticationFragment.AUTHENTICATION_TYPE, -1);
        Fragment fragment = new AuthenticationFragment();
        Bundle args = new Bundle();
        args.putInt(AuthenticationFragment.AUTHENTICATION_TYPE, authentication_type);
        fragment.setArguments(args);
        setupContentFragment(fragment);
        initTitle(authentication_type == AuthenticationFragment.TYPE_FORGET_PASSWORD ? "忘记密码" : "注册");
        setPageName("短信验证");
    }

    private void initTitle(String txt) {
        setTitleText(txt);
    }

    /**
     * The type passed here decides which account check the fragment applies and which screen it
     * opens after verification.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.putExtra(AuthenticationFragment.AUTHENTICATION_TYPE, type);
        context.startActivity(intent);
    }
}
