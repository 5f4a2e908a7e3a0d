/*
 * Loads the URL from the "target" extra into the layout's single WebView and does nothing more
 * with the page.
 */
package com.quasarix.otoreport;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the page whose URL comes as "target". */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("target"));
    }
}
