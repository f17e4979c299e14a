package com.velvono.common.ui;

import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.RegexParser;

import org.json.JSONArray;

/**
 * Reads one page of a news source: page 1 from firstUrl when given, page n from pageUrl with
 * "$page" replaced by n. The replacements run before the pattern.
 */
public class NewsParser {
    public String mName;
    private final String mPattern;
    private final String[] mKeys;
    private final String mFirstUrl;
    private final String mPageUrl;
    private String[] mFrom = new String[0];
    private String[] mTo = new String[0];

    public NewsParser(String name, String pattern, String[] keys, String firstUrl, String pageUrl) {
        mName = name;
        mPattern = pattern;
        mKeys = keys;
        mFirstUrl = firstUrl;
        mPageUrl = pageUrl;
    }

    public NewsParser(String name, String pattern, String[] keys, String pageUrl) {
        this(name, pattern, keys, null, pageUrl);
    }

    /** Both lists are separated by ";", the i-th of from becomes the i-th of to. */
    public void setContentReplacement(String from, String to) {
        mFrom = from.split(";");
        mTo = to.split(";");
    }

    /** null when the page can't be read. */
    public JSONArray parse(int page) {
        String url = page == 1 && mFirstUrl != null ? mFirstUrl : mPageUrl.replace("$page", "" + page);
        String html = downloadHtml(url, false, "UTF-8");
        if (html == null) {
            return null;
        }
        for (int i = 0; i < mFrom.length && i < mTo.length; i++) {
            html = html.replace(mFrom[i], mTo[i]);
        }
        return new RegexParser().decodeData(mPattern, html, mKeys);
    }

    /**
     * The page in the given charset; each download keeps a copy, which fromCache reads first.
     * null on failure.
     */
    public static String downloadHtml(String url, boolean fromCache, String charset) {
        BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT + "html/", url, "", ".html");
        byte[] bytes = fromCache ? bt.loadBytesNetOrLocal() : bt.loadBytesNet();
        try {
            return bytes == null ? null : new String(bytes, charset);
        } catch (Exception e) {
            return null;
        }
    }
}
