/*
 * Shows the page named by the mUrl extra in an LJWebView, with an optional toolbar title from
 * default_title. Links load inside the same view, except mailto links, whose address is passed to
 * AppNavigator.sendMail.
 */
package com.fentedex.flashlight.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.view.LJWebView;
import com.fentedex.flashlightfk.R;

public class WebBrowserActivity extends BaseActivity {

    private LJWebView webView = null;
    private String url = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_brower);

        url = getIntent().getStringExtra("mUrl");
        title = getIntent().getStringExtra("default_title");
        // The title view is filled and shown only when the extra is non-empty.
        if (!CommonUtil.isEmpty(title)){
            findViewById(TextView.class, R.id.tv_title).setText(title);
            findViewById(TextView.class, R.id.tv_title).setVisibility(View.VISIBLE);
        }

        webView = (LJWebView) findViewById(R.id.web);

        webView.setBarHeight(8);
        webView.setClickable(true);
        webView.setUseWideViewPort(true);
        webView.setSupportZoom(true);
        webView.setBuiltInZoomControls(true);
        webView.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE fetches every page from the network.
        webView.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("mailto")) {

                    final String mailTo = "mailto:";
                    url = url.substring(url.indexOf(mailTo) + mailTo.length());
                    AppNavigator.sendMail(url);

                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Page titles are ignored, so the toolbar keeps the title taken from the intent.
        webView.setEventCallback(new LJWebView.EventCallback() {
            @Override
            public void onReceiveTitle(String title) {
            }
        });

        webView.loadUrl(url);
    }
}
