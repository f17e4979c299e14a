package com.velvono.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegexParser {

    /**
     * One JSONObject per match of the pattern in the text, group i under keys[i-1]. A null text
     * throws, as no page was read.
     */
    public JSONArray decodeData(String pattern, String text, String[] keys) {
        JSONArray result = new JSONArray();
        Matcher m = Pattern.compile(pattern).matcher(text);
        while (m.find()) {
            JSONObject jobj = new JSONObject();
            for (int i = 1; i <= m.groupCount() && i <= keys.length; i++) {
                try {
                    jobj.put(keys[i - 1], m.group(i));
                } catch (JSONException e) {
                }
            }
            result.put(jobj);
        }
        return result;
    }

    public static String removeHtmlAndBlank(String txt) {
        return StyleUtil.removeAllBlank(StyleUtil.removeAllHTML(txt));
    }
}
