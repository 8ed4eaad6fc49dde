/*
 * Loads the page named by the launching intent's "url" extra into a WebView, under the title from
 * its "sTitle" extra. JavaScript is turned on, and a plain WebViewClient keeps followed links
 * inside this view instead of handing them to a browser; the progress bar is hidden from the
 * start.
 */
package com.valrorio.happyrabbit.ui.schedule;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrorio.happyrabbit.R;
import com.valrorio.happyrabbit.ui.BaseActivity;

/**
 * Shows the survey page of extra "url" under the title of extra "sTitle".
 */
public class SurveyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        setTitleText(getIntent().getStringExtra("sTitle"));
        setPageName("课程问卷");
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
