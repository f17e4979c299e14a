/*
 * Common base of the app's named entries. Subclasses supply the display texts, their SD card
 * folder and their icon and JSON file names, and this class turns these into pictures and lookups.
 * getAvatar and getPortrait each load once and cache the result in the object, and recyclePortrait
 * frees the big picture again. The static filter set by setFilter is shared by every entry, and
 * isMatch tests it against the key built with setMatchKey and addMatchKey. getByKey and getByName
 * scan a list for the first equal key or name.
 */
package com.velvono.abs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.Utils;

import java.io.File;
import java.util.Vector;

/**
 * A named entry of the app's data (hero, item, ability) with its picture and its match key for
 * the list filter.
 */
public abstract class AbsPerson {
    /** The filter of the lists, "\n" dropped; "" or 全部 matches all. */
    private static String sFilter = "";

    public String mName;
    public String mKey;
    public String mIcon;
    public String mPortraitURL;
    private String mMatchKey = "";
    private Bitmap mAvatar;
    private BitmapDrawable mPortrait;

    public abstract Spanned getShowName();

    public abstract Spanned getShowDes();

    public abstract String getSDCardDir();

    public abstract String getIconName();

    public abstract String getJsonName();

    /**
     * The local JSON folder sits inside the subclass's SD card folder, and dirAssetJson is its
     * counterpart in the assets.
     */
    public String dirSDCardJson() {
        return getSDCardDir() + "json/";
    }

    public String dirAssetJson() {
        return "json/";
    }

    public String dirAssetIcon() {
        return "img/";
    }

    /**
     * The picture from memory, else the local file, else the asset, else downloaded from mIcon
     * into the local file; null when none works.
     */
    public Bitmap getAvatar(Context ctx) {
        if (mAvatar == null) {
            // The local file is tried first, so a picture downloaded in an earlier run is reused.
            String local = getSDCardDir() + getIconName();
            if (new File(local).isFile()) {
                mAvatar = BitmapFactory.decodeFile(local);
            }
            if (mAvatar == null) {
                mAvatar = BitmapToolkit.getBitmapFromAssert(ctx, dirAssetIcon() + getIconName());
            }
            // The download is saved under the icon name in the SD card folder, the same path as
            // the local file above, so the next load finds it in the first step.
            if (mAvatar == null && Utils.exist(mIcon)) {
                BitmapToolkit bt = new BitmapToolkit(getSDCardDir(), mIcon, "", "");
                bt.setOutPutFileName(getIconName());
                mAvatar = bt.loadBitmapNetOrLocal();
            }
        }
        return mAvatar;
    }

    /** The big picture from mPortraitURL; null when there is none or it fails. */
    public Drawable getPortrait(Context ctx) {
        if (mPortrait == null && Utils.exist(mPortraitURL)) {
            // The picture is cached on disk as portrait_ + the MD5 of the URL + .jpg in the SD
            // card folder.
            Bitmap bmp = new BitmapToolkit(getSDCardDir(), mPortraitURL, "portrait_", ".jpg").loadBitmapNetOrLocal();
            if (bmp != null) {
                mPortrait = new BitmapDrawable(ctx.getResources(), bmp);
            }
        }
        return mPortrait;
    }

    public void recyclePortrait() {
        if (mPortrait != null) {
            // The bitmap is recycled so its memory is freed at once, and the field is cleared so
            // the next getPortrait loads the picture again.
            mPortrait.getBitmap().recycle();
            mPortrait = null;
        }
    }

    public void setMatchKey(String key) {
        mMatchKey = key;
    }

    public void addMatchKey(String key) {
        // Each key is followed by @; e.g. adding "力量" and then "近战" to an empty key gives
        // "力量@近战@".
        mMatchKey += key + "@";
    }

    public static void setFilter(String filter) {
        sFilter = filter == null ? "" : filter.replace("\n", "");
    }

    public boolean isMatch() {
        // Matching is a substring test, so a part of a key also matches, e.g. the filter "近"
        // matches "力量@近战@".
        return sFilter.length() == 0 || sFilter.equals("全部") || mMatchKey.contains(sFilter);
    }

    public static <T extends AbsPerson> T getByKey(Vector<?> list, String key) {
        return find(list, key, true);
    }

    public static <T extends AbsPerson> T getByName(Vector<?> list, String name) {
        return find(list, name, false);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbsPerson> T find(Vector<?> list, String value, boolean byKey) {
        for (Object o : list) {
            AbsPerson p = (AbsPerson) o;
            // Calling equals on value means an entry with a null key or name does not match, but
            // value itself must not be null.
            if (value.equals(byKey ? p.mKey : p.mName)) {
                // The first match wins, so with duplicates the one earlier in the list is
                // returned.
                return (T) p;
            }
        }
        return null;
    }
}
