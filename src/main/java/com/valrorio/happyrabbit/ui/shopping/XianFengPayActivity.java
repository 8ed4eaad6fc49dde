/*
 * Hosts a payment page in a WebView; callers use start() to pass the page URL as an extra. Every
 * link is loaded inside the WebView until a URL containing the payment-result marker appears, and
 * then the user is sent to MarketActivity. A progress bar tracks page loading. Back first walks
 * the WebView history and only then asks before returning to ConfirmOrderActivity.
 */
package com.valrorio.happyrabbit.ui.shopping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;
import com.valrorio.happyrabbit.utilites.MyAlertDialog;

public class XianFengPayActivity extends BaseActivity {
    private static final String PAY_URL = "pay_url";
    private WebView mWebView;
    private String mPayUrl;
    /**
     * Matched anywhere in a URL; any URL containing it ends the flow, whatever status value
     * follows.
     */
    private static final String PAY_RESULT = "notifyPayresult?payStatus=";

    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mPayUrl = getIntent().getStringExtra(PAY_URL);
        showTitle(true);
        setTitleText("支付");
        showBackButton(true);
        setupWebView();
        setPageName("付款信息");
    }

    private void setupWebView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mPayUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isPayEnd(url)) {
                    backToMarket();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value, such as 30 when the next page starts,
                // shows it again and updates it, so the bar reappears for each new load.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private boolean isPayEnd(String url) {
        return url.contains(PAY_RESULT);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, XianFengPayActivity.class);
        intent.putExtra(PAY_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // The cancel handler is empty, so only the confirm choice leaves the payment page.
            new MyAlertDialog(this).builder().setMsg("要退出支付吗")
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backToOrder();
                }
            }).show();
        }
    }


    private void backToOrder() {
        Intent intent = new Intent(this, ConfirmOrderActivity.class);
        // If ConfirmOrderActivity is already in the task, CLEAR_TOP finishes every activity above
        // it, including this one. SINGLE_TOP makes the existing instance take the intent in
        // onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void backToMarket() {
        Intent intent = new Intent(this, MarketActivity.class);
        // CLEAR_TOP alone clears everything above an existing MarketActivity; without SINGLE_TOP,
        // a standard-mode instance is itself restarted with this intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
