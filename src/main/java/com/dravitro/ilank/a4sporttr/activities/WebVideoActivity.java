/*
 * Shows a web page full screen in a WebView. onCreate reads the "url" intent extra, enables
 * JavaScript, sends any download the page starts to an external ACTION_VIEW intent for that
 * download's URL, and then loads the page. setActionBar hides the action bar so the WebView gets
 * the whole screen.
 */
package com.dravitro.ilank.a4sporttr.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dravitro.ilank.a4sporttr.R;

public class WebVideoActivity extends BaseActivity {

    public WebView webview;

    String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_video);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        url = getIntent().getStringExtra("url");

        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // The lambda's url parameter is the download's own address and shadows the url field, so
        // the external app gets the file link rather than the page that was loaded.
        webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        });

        webview.loadUrl(url);
    }

    @Override
    protected void setActionBar() {
        getSupportActionBar().hide();
    }
}
