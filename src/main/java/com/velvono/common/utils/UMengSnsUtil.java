package com.velvono.common.utils;

import standin.UMengCloud;

/**
 * The user centre (sign-in) of the UMeng cloud, here its stand-in.
 */
public class UMengSnsUtil {
    private static UMengSnsUtil _instance;

    public static UMengSnsUtil instance() {
        if (_instance == null) {
            _instance = new UMengSnsUtil();
        }
        return _instance;
    }

    public void openUserCenter() {
        UMengCloud.openUserCenter();
    }
}
