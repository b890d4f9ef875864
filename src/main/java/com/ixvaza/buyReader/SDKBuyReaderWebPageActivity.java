package com.ixvaza.buyReader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvaza.model.SessionManager;
import com.ixvaza.utils.ActivityTransitions;

/**
 * Shows the page where the user can buy a card reader, from the URL the server gave at login.
 */
public class SDKBuyReaderWebPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(SessionManager.getInstance().getBuyReaderUrl());
    }

    @Override
    public void onBackPressed() {
        finish();
        ActivityTransitions.slideBack(this);
    }
}
