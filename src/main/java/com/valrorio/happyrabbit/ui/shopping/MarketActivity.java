/*
 * Opens the shop screen: it sets up a titled header with a back button and fills the content area
 * with a MarketFragment, which loads and lists the products.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.os.Bundle;

import com.valrorio.happyrabbit.ui.BaseActivity;

public class MarketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setupContentFragment(new MarketFragment());
        setPageName("商城");
    }

    private void initTitle() {
        showTitle(true);
        showBackButton(true);
        setTitleText("商城");
    }
}
