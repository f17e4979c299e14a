package com.velvono.common.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

public class AlertDialogs {
    private static final long EXIT_GAP = 2000;
    private static long sLastBack = -EXIT_GAP;

    /**
     * True on the second back press within two seconds; the first press only toasts.
     */
    public static boolean ToastExit(Activity act, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (now - sLastBack < EXIT_GAP) {
            return true;
        }
        sLastBack = now;
        Utils.ToastShow(act, "再按一次退出程序");
        return false;
    }
}
