/*
 * Hosts the order confirmation screen. It takes the Product from saved state or from the launching
 * intent and hands it to a ConfirmOrderFragment as an argument under
 * ProductDetailActivity.PRODUCT_INFO. It writes the product back into saved state so a recreated
 * activity finds it again. The static start method builds the intent this screen expects.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.happyrabbit.entities.Product;
import com.valrorio.happyrabbit.ui.BaseActivity;

public class ConfirmOrderActivity extends BaseActivity {

    Product mProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity reads the product from the bundle written in onSaveInstanceState; a
        // fresh launch reads the extra that start put on the intent.
        if (savedInstanceState != null) {
            mProduct = savedInstanceState.getParcelable(ProductDetailActivity.PRODUCT_INFO);

        } else {
            mProduct = getIntent().getParcelableExtra(ProductDetailActivity.PRODUCT_INFO);
        }
        Bundle arguments = new Bundle();
        arguments.putParcelable(ProductDetailActivity.PRODUCT_INFO, mProduct);
        ConfirmOrderFragment fragment = new ConfirmOrderFragment();
        fragment.setArguments(arguments);
        setupContentFragment(fragment);
        initTitle();
        setPageName("订单信息");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back after recreation.
        outState.putParcelable(ProductDetailActivity.PRODUCT_INFO, mProduct);
        super.onSaveInstanceState(outState);
    }

    public static void start(Context context, Product product) {
        Intent intent = new Intent(context, ConfirmOrderActivity.class);
        intent.putExtra(ProductDetailActivity.PRODUCT_INFO, product);
        context.startActivity(intent);
    }

    private void initTitle() {
        showTitle(true);
        showBackButton(true);
        setTitleText("确认订单");
    }
}
