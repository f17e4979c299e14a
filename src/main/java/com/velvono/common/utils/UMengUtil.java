package com.velvono.common.utils;

import android.app.Activity;
import android.content.Context;

import com.velvono.common.wallpapers.UMCommentListActivity;

import standin.UMengCloud;

/**
 * The app's calls into the UMeng cloud (here its stand-in): online parameters, the app-update
 * check and feedback. Page statistics are not kept.
 */
public class UMengUtil {

    public static void init(Context ctx) {
        updateOnlineConfig(ctx);
    }

    public static void onPause(Activity act) {
    }

    public static void onResume(Activity act) {
    }

    /** The stand-in keeps its parameters in memory, so there is nothing to fetch. */
    public static void updateOnlineConfig(Context ctx) {
    }

    /** Replies to feedback come back as comments under the feedback key. */
    public static void enableNewReplyNotification(Activity act) {
    }

    public static void checkUpdate(Activity act) {
        checkUpdate(act, false);
    }

    /** Toasts the result when showResult is set. */
    public static void checkUpdate(Activity act, boolean showResult) {
        String newer = UMengCloud.checkUpdate(Utils.getVersionID(act));
        if (showResult) {
            Utils.ToastShow(act, newer == null ? "已是最新版本" : "发现新版本 " + newer);
        }
    }

    public static void openFeedBack(Activity act) {
        UMCommentListActivity.viewActivity(act, "um_feedback", "意见反馈", 0);
    }

    public static String loadUmConfigure(Context ctx, String key) {
        return loadUmConfigure(ctx, key, "");
    }

    public static String loadUmConfigure(Context ctx, String key, String defValue) {
        String value = UMengCloud.getConfigParams(key);
        return Utils.exist(value) ? value : defValue;
    }

    /** Runs r on a worker thread once the online parameters are loaded. */
    public static void runAfterConfigureLoadDone(final Activity act, final Runnable r) {
        new Thread() {
            @Override
            public void run() {
                updateOnlineConfig(act);
                r.run();
            }
        }.start();
    }
}
