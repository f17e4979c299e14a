package com.velvono.common.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request; GetResponse is null when it failed.
 */
public class HttpToolkit {
    private final String mUrl;
    private String mResponse;

    public HttpToolkit(String url) {
        mUrl = url;
    }

    public void DoGet() {
        DoGetLuanma("UTF-8");
    }

    /** Reads the answer in the given charset (pages in GBK and the like). */
    public void DoGetLuanma(String charset) {
        byte[] bytes = getBytes(mUrl);
        try {
            mResponse = bytes == null ? null : new String(bytes, charset);
        } catch (Exception e) {
            mResponse = null;
        }
    }

    public String GetResponse() {
        return mResponse;
    }

    /** The body of a 200 answer; null otherwise. */
    static byte[] getBytes(String url) {
        try {
            // "http://host" is asked for as "http://host/", as Android's client does
            HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("^(\\w+://[^/?#]+)(?=[?#]|$)", "$1/")).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            try {
                return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? BitmapToolkit.readBytes(conn.getInputStream()) : null;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            MLOG.i("HttpToolkit", url + " " + e);
            return null;
        }
    }
}
