package com.velvono.wemoba;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
