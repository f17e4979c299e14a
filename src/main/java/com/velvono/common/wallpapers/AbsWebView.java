/*
 * Shows a web page under the title bar built by AbsActivity, configured entirely from a serialized
 * WebViewParam passed in the intent under EXTRA_PARAM. When mData has text it is rendered as HTML
 * with mKEY as its base URL; otherwise mKEY is loaded as a URL.
 */
package com.velvono.common.wallpapers;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.velvono.abs.AbsActivity;
import com.velvono.common.utils.Utils;

import java.io.Serializable;

/**
 * A web page under its title: the given HTML (mData) read as from mKEY, else the page at mKEY.
 */
public abstract class AbsWebView extends AbsActivity {
    protected static final String EXTRA_PARAM = "web_param";
    protected WebView mWebView;

    public static class WebViewParam implements Serializable {
        public boolean mEnableJs;
        public String mData;
        public String mTITLE;
        public String mKEY;
        public String mEncoding = "UTF-8";
        public int mCacheMode;
        public boolean mIsPortrait;
        public boolean mNeedAd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is required: without it p is null and the first field read throws.
        WebViewParam p = (WebViewParam) getIntent().getSerializableExtra(EXTRA_PARAM);
        needAd = p.mNeedAd;
        super.onCreate(savedInstanceState);
        if (p.mIsPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mWebView = new WebView(this);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(p.mEnableJs);
        mWebView.getSettings().setCacheMode(p.mCacheMode);
        setTitleContent(p.mTITLE).addView(mWebView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        if (Utils.exist(p.mData)) {
            // Using mKEY as the base URL lets relative links and resources in the given HTML
            // resolve against it.
            mWebView.loadDataWithBaseURL(p.mKEY, p.mData, "text/html", p.mEncoding, null);
        } else {
            mWebView.loadUrl(p.mKEY);
        }
    }
}
