/*
 * Reads the app's JSON data. loadText picks the local file when one exists, else the asset, and
 * decodes the bytes as UTF-8, and the two loaders parse that text. saveData writes the local copy
 * that later loads prefer. Any read or parse error makes the loaders return null.
 */
package com.velvono.abs;

import android.content.Context;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.MLOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON data read from the local copy (written by an update) first, else from the assets.
 */
public class DataParseUtil {

    public static JSONArray loadJsonArray(Context ctx, String localPath, String assetPath) {
        try {
            return new JSONArray(loadText(ctx, localPath, assetPath));
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject loadJsonObject(Context ctx, String localPath, String assetPath) {
        try {
            return new JSONObject(loadText(ctx, localPath, assetPath));
        } catch (Exception e) {
            return null;
        }
    }

    private static String loadText(Context ctx, String localPath, String assetPath) throws IOException {
        File local = new File(localPath);
        // Any local file takes precedence, so an unreadable local copy makes the loaders return
        // null instead of falling back to the asset.
        InputStream in = local.isFile() ? new FileInputStream(local) : ctx.getAssets().open(assetPath);
        return new String(BitmapToolkit.readBytes(in), "UTF-8");
    }

    public static void saveData(String data, String dir, String fileName) {
        // mkdirs creates the whole folder chain if needed; dir must end with a separator because
        // the file name is appended directly.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(dir + fileName)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            // A failed write is only logged, and the caller gets no signal.
            MLOG.i("DataParseUtil", "can't save " + dir + fileName);
        }
    }
}
