/*
 * Shows a product's details. It forwards the Product extra to a ProductDetailFragment through its
 * arguments and sets up a back button and a hidden title over a translucent action bar.
 * PRODUCT_INFO is also the key the order confirmation screen and fragment use for the product.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrorio.happyrabbit.entities.Product;
import com.valrorio.happyrabbit.ui.BaseActivity;

public class ProductDetailActivity extends BaseActivity {

    /**
     * Shared key for the product in intents, fragment arguments and saved state across the
     * shopping screens.
     */
    final public static String PRODUCT_INFO = "product_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Product product = getIntent().getParcelableExtra(PRODUCT_INFO);
        Bundle arguments = new Bundle();
        arguments.putParcelable(PRODUCT_INFO, product);
        ProductDetailFragment fragment = new ProductDetailFragment();
        fragment.setArguments(arguments);
        setupContentFragment(fragment);
        initTitle();
        translucentActionBar();
        setPageName("商品详情");
    }

    private void initTitle() {
        showTitle(false);
        setTitleText("商品详情");
        showBackButton(true);
    }

    public static void start(Context context, Product product) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        // If a ProductDetailActivity is already in the task, the activities above it are closed
        // rather than new screens stacking on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PRODUCT_INFO, product);
        context.startActivity(intent);
    }
}
