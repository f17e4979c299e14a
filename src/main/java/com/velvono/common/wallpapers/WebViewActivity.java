/*
 * Starts the web page screen, either from a prepared WebViewParam or from just a URL used as both
 * address and title.
 */
package com.velvono.common.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WebViewActivity extends AbsWebView {

    public static void startActivity(Activity act, WebViewParam param) {
        act.startActivity(new Intent(act, WebViewActivity.class).putExtra(EXTRA_PARAM, param));
    }

    /** The page at url, without ads. */
    public static void startActivityNoADNromal(Context ctx, String url, boolean enableJs) {
        // Leaving mData unset makes AbsWebView load the URL directly rather than render given
        // HTML.
        WebViewParam param = new WebViewParam();
        param.mKEY = url;
        param.mTITLE = url;
        param.mEnableJs = enableJs;
        Intent i = new Intent(ctx, WebViewActivity.class).putExtra(EXTRA_PARAM, param);
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }
}
