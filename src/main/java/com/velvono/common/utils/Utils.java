/*
 * Static helpers shared by the screens: version name, string presence, view visibility and loading
 * indicators, toasts, clipboard copy, marked substrings, GBK asset text, the market page, display
 * size and bitmap recycling. None of them keeps state between calls.
 */
package com.velvono.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import java.util.Vector;

public class Utils {

    public static String getVersionID(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // versionName is returned as is; "" only when the package lookup throws.
            return "";
        }
    }

    /**
     * null and "" both count as absent; a string of spaces counts as present.
     */
    public static boolean exist(String s) {
        return s != null && s.length() > 0;
    }

    public static void setGone(View v, boolean gone) {
        if (v != null) {
            v.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public static void showLoading(Activity act, int loadingId, boolean show) {
        // A loading view that isn't in the layout is skipped by setGone's null check.
        setGone(act.findViewById(loadingId), !show);
    }

    public static void ToastShow(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context ctx, String text, String toast) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastShow(ctx, toast);
    }

    /**
     * The text between the first start mark and the end mark after it, with both marks when
     * keepMarks is set; "" when either mark is missing.
     */
    public static String getSubString(String src, String start, String end, boolean keepMarks) {
        int from = src == null ? -1 : src.indexOf(start);
        // The end mark is searched only after the start mark, so with both marks "|" the text
        // "|x|" gives from 0 and to 2, yielding "x"; a missing start leaves from at -1 and skips
        // the search.
        int to = from < 0 ? -1 : src.indexOf(end, from + start.length());
        if (to < 0) {
            return "";
        }
        // For "a[b]c" with "[" and "]": from 1 and to 3 give "[b]" with the marks or "b" without.
        return keepMarks ? src.substring(from, to + end.length()) : src.substring(from + start.length(), to);
    }

    /** An asset text file stored in GBK; "" when it can't be read. */
    public static String getStringFromAssertAnsi(Context ctx, String path) {
        try {
            return new String(BitmapToolkit.readBytes(ctx.getAssets().open(path)), "GBK");
        } catch (Exception e) {
            return "";
        }
    }

    public static void starInMarket(Activity act) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()));
        try {
            act.startActivity(i);
        } catch (Exception e) {
            ToastShow(act, "没有找到应用市场");
        }
    }

    public static Rect getDisplayRect(Activity act) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    public static void recycleADBmps(Vector<Bitmap> bmps) {
        if (bmps != null) {
            for (Bitmap b : bmps) {
                if (b != null) {
                    b.recycle();
                }
            }
            // Cleared after recycling so the vector holds no recycled bitmaps.
            bmps.clear();
        }
    }
}
