/*
 * Downloads a URL's bytes with HttpToolkit and caches them in a file whose path is fixed when the
 * object is built: dir + prefix + the MD5 hex of the URL + suffix, unless setOutPutFileName
 * replaces it with dir + a name. loadBytesNet always downloads and, on success, rewrites the file.
 * loadBytesNetOrLocal reads the file when it exists and downloads otherwise, and
 * loadBitmapNetOrLocal decodes that result. The static helpers read streams fully, hash strings
 * and decode asset or resource bitmaps.
 */
package com.velvono.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Loads a URL's bytes from the net and keeps them in a local file (dir + prefix + md5(url) +
 * suffix, or dir + the name given to setOutPutFileName), which later loads may read instead.
 */
public class BitmapToolkit {
    /**
     * Root of the app's files on external storage; the html cache and the dated json folder lie
     * under it.
     */
    public static final String DIR_DEFAULT = Environment.getExternalStorageDirectory().getPath() + "/velvono/";
    public static final String DIR_JSON_DATE = DIR_DEFAULT + "json_date/";

    private final String mDir;
    private final String mUrl;
    private String mFile;

    public BitmapToolkit(String dir, String url, String prefix, String suffix) {
        mDir = dir;
        mUrl = url;
        // E.g. dir "/x/", prefix "portrait_" and suffix ".jpg" give "/x/portrait_" + 32 hex digits
        // + ".jpg", so equal URLs share one file.
        mFile = dir + prefix + calculateMd5(url) + suffix;
    }

    public void setOutPutFileName(String name) {
        // Takes effect only for loads called afterwards, because each load reads mFile when it
        // runs.
        mFile = mDir + name;
    }

    /** Downloads and stores the bytes; null on failure. */
    public byte[] loadBytesNet() {
        byte[] bytes = HttpToolkit.getBytes(mUrl);
        if (bytes != null) {
            File file = new File(mFile);
            // The folders are created first; a failed write is only logged, and the downloaded
            // bytes are still returned.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                MLOG.i("BitmapToolkit", "can't save " + mFile);
            }
        }
        return bytes;
    }

    public byte[] loadBytesNetOrLocal() {
        File file = new File(mFile);
        if (file.isFile()) {
            try {
                // readBytes closes the stream, and a read error falls through to a fresh download.
                return readBytes(new FileInputStream(file));
            } catch (IOException e) {
            }
        }
        return loadBytesNet();
    }

    public Bitmap loadBitmapNetOrLocal() {
        byte[] bytes = loadBytesNetOrLocal();
        // decodeByteArray gives null for bytes that are not an image, so both a failed load and
        // unusable data give null.
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until the stream reports its end.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed in every case, so callers hand it over and must not use it
            // again.
            in.close();
        }
    }

    public static String calculateMd5(String s) {
        try {
            // A null input is hashed as the empty string, so every null URL maps to the same file.
            byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives two hex digits and the result is 32
                // characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // On any error the hash part is empty, and the file becomes dir + prefix + suffix.
            return "";
        }
    }

    /** null when the asset is missing. */
    public static Bitmap getBitmapFromAssert(Context ctx, String path) {
        try {
            // Only IOException is caught: a missing asset gives null, and BitmapFactory also gives
            // null for data that is not an image.
            return BitmapFactory.decodeStream(ctx.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getBimtapFromResource(Context ctx, int resId) {
        return BitmapFactory.decodeResource(ctx.getResources(), resId);
    }
}
