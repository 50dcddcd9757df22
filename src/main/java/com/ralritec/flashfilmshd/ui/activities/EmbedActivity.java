/*
 * Fills the screen with a WebView built in code and turns JavaScript on, so script-driven players
 * in the page can run. It then loads the url passed in the starting intent.
 */
package com.ralritec.flashfilmshd.ui.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Web player: shows the page of the "url" extra.
 */
public class EmbedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
