package com.mivelio.www;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class MainActivity extends Activity {
    public static MainActivity instance;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Braze is configured before its activity listener (called from super.onCreate) asks for its instance
        ((MainApp) getApplication()).initBraze();
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getString(R.string.app_url));
        instance = this;
    }
}
