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

    /**
     * The URL as Android's HttpURLConnection asks for it: "http://host" as "http://host/", and
     * non-ASCII characters percent-encoded in UTF-8.
     */
    private static String requestUrl(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.replaceFirst("^(\\w+://[^/?#]+)(?=[?#]|$)", "$1/").getBytes("UTF-8")) {
            sb.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return sb.toString();
    }

    /** The body of a 200 answer; null otherwise. */
    static byte[] getBytes(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl(url)).openConnection();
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
