/*
 * Sorts entries by mName through a Collator for the Chinese locale and shares one lazily created
 * instance.
 */
package com.velvono.abs;

import android.content.Context;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders entries by name as Chinese readers sort them.
 */
public class AbsPersonComparator implements Comparator<AbsPerson> {
    private static AbsPersonComparator _instance;
    /**
     * The Collator compares by the locale's rules instead of by character codes.
     */
    private final Collator mCollator = Collator.getInstance(Locale.CHINESE);

    public static AbsPersonComparator getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new AbsPersonComparator();
        }
        return _instance;
    }

    @Override
    public int compare(AbsPerson a, AbsPerson b) {
        return mCollator.compare(a.mName, b.mName);
    }
}
