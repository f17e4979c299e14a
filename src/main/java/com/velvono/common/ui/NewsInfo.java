package com.velvono.common.ui;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of a news list: an article, a video or a post. Typed entries are opened by their list
 * view; the others open their URL.
 */
public class NewsInfo {
    public JSONObject mJson;
    public String mName;
    public String mHtmlDetailUrl;
    public String mIcon;
    public String mDes;
    public String mTime;
    public String mType;

    public NewsInfo(JSONObject jobj) {
        mJson = jobj;
        mName = jobj.optString("name");
        mHtmlDetailUrl = jobj.optString("url");
        mIcon = jobj.optString("icon");
        mDes = jobj.optString("des");
        mTime = jobj.optString("time");
    }

    public boolean isType(String type) {
        return type.equals(mType);
    }

    /** Empty when jarray is null. */
    public static Vector<NewsInfo> parse(JSONArray jarray, String type) {
        Vector<NewsInfo> result = new Vector<NewsInfo>();
        for (int i = 0; jarray != null && i < jarray.length(); i++) {
            NewsInfo info = new NewsInfo(jarray.optJSONObject(i));
            info.mType = type;
            result.add(info);
        }
        return result;
    }
}
