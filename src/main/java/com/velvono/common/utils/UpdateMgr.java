/*
 * Decides whether data needs refreshing by comparing the online "data_version" parameter with the
 * version stored through ConfigHelper, and stores the new version once an update succeeds. Callers
 * use inst, then needUpdate, run their update, and call onUpdateFinish, which notifies any handler
 * with message 0 whether or not the update succeeded.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.os.Handler;

/**
 * The data update: the online parameter "data_version" newer than the stored one asks for an
 * update; onUpdateFinish stores it and tells the handler.
 */
public class UpdateMgr {
    private static final String KEY_DATA_VERSION = "data_version";
    private static UpdateMgr _instance;
    private Context mContext;
    private final int mDefaultVersion;
    private Handler mHandler;

    private UpdateMgr(int defaultVersion) {
        mDefaultVersion = defaultVersion;
    }

    public static synchronized UpdateMgr inst(Context ctx, int defaultVersion) {
        // defaultVersion is kept from the first call only; later calls just refresh the context.
        if (_instance == null) {
            _instance = new UpdateMgr(defaultVersion);
        }
        _instance.mContext = ctx.getApplicationContext();
        return _instance;
    }

    /**
     * An unparsable value counts as the default: with default 1, stored "" and online "3",
     * needUpdate compares 3 > 1 and returns true.
     */
    private int getVersion(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return mDefaultVersion;
        }
    }

    private int getOnlineVersion() {
        return getVersion(UMengUtil.loadUmConfigure(mContext, KEY_DATA_VERSION));
    }

    public boolean needUpdate() {
        return getOnlineVersion() > getVersion(ConfigHelper.GetInstance(mContext).loadKey(KEY_DATA_VERSION));
    }

    public String getUpdateContent() {
        return UMengUtil.loadUmConfigure(mContext, "data_update_content", "更新英雄数据");
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void onUpdateFinish(boolean succeed) {
        if (succeed) {
            // The online value is read again here, so the stored version is whatever the parameter
            // holds when the update finishes.
            ConfigHelper.GetInstance(mContext).saveKey(KEY_DATA_VERSION, "" + getOnlineVersion());
            ConfigHelper.GetInstance(mContext).commit();
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
    }
}
