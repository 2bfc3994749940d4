/*
 * Loads the page from the intent in an in-app WebView with JavaScript and DOM storage enabled, so
 * script-driven pages work.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitro.ilank.a4sporttr.R;

/**
 * Shows the page of the "url" extra under the title of the "topTitleStr" extra.
 */
public class WebViewActivity extends BaseActivity {

    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        topTitle.setText(getIntent().getStringExtra("topTitleStr"));

        webview = findViewById(R.id.webview);
        // A plain WebViewClient keeps tapped links inside this WebView instead of handing them to
        // an outside browser.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}
