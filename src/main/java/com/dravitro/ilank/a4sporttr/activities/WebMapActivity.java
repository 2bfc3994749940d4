/*
 * Shows a race map page in a WebView, with the address built from four intent extras that are
 * strings parsed as integers.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dravitro.ilank.a4sporttr.R;

public class WebMapActivity extends BaseActivity {
    int bib1 = 0;
    int bib2;
    int comp = 0;
    int Rolls;
    /**
     * The map page's WebView, held by this screen alone so it goes with the screen.
     */
    public WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_map);

        superRelativeLayout = (RelativeLayout) findViewById(R.id.superRelativeLayout);

        //set data
        comp = Integer.parseInt(getIntent().getStringExtra("comp"));
        Rolls = Integer.parseInt(getIntent().getStringExtra("Rolls"));
        bib1 = Integer.parseInt(getIntent().getStringExtra("bib1"));
        bib2 = Integer.parseInt(getIntent().getStringExtra("bib2"));
        topTitle.setText("RaceTiming Map");

       //set webview
        webview = findViewById(R.id.webview);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setDatabaseEnabled(true);
        webview.getSettings().setMinimumFontSize(1);
        webview.getSettings().setMinimumLogicalFontSize(1);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAllowContentAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_ALWAYS_ALLOW );
        }
        // With bib1 5, bib2 9, comp 12 and Rolls 3 this requests
        // "maps.php?bib1=5&bib2=9&comp=12&Rolls=3".
        String url = "https://www.racemaps.example/maps.php?bib1=" + bib1 + "&bib2=" + bib2 + "&comp=" + comp + "&Rolls=" + Rolls;
        webview.loadUrl(url);
    }
}
