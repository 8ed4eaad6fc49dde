/*
 * Hosts the payment screen: it reads the PayInfo extra put by start and forwards it to a
 * PaymentFragment under the same PAY_INFO key, which the fragment reads back from its arguments.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrorio.happyrabbit.entities.PayInfo;
import com.valrorio.happyrabbit.ui.BaseActivity;

public class PaymentActivity extends BaseActivity {


    /**
     * Key shared by the launching intent and the fragment arguments.
     */
    final public static String PAY_INFO = "pay_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        PayInfo payInfo = getIntent().getParcelableExtra(PAY_INFO);
        Bundle arguments = new Bundle();
        arguments.putParcelable(PAY_INFO, payInfo);
        Fragment fragment = new PaymentFragment();
        fragment.setArguments(arguments);
        setupContentFragment(fragment);
        setPageName("支付信息");
    }

    private void initTitle() {
        showTitle(true);
        showBackButton(true);
        setTitleText("确认支付");
    }

    /**
     * ConfirmOrderFragment calls this once an order request succeeds.
     */
    public static void start(Context context, PayInfo payInfo) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(PAY_INFO, payInfo);
        context.startActivity(intent);
    }
}
