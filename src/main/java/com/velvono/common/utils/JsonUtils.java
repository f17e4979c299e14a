package com.velvono.common.utils;

import org.json.JSONArray;

public class JsonUtils {

    /** The strings of a JSON array text; empty when it doesn't parse. */
    public static String[] jsonArryToString(String json) {
        try {
            JSONArray jarray = new JSONArray(json);
            String[] result = new String[jarray.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = jarray.optString(i);
            }
            return result;
        } catch (Exception e) {
            return new String[0];
        }
    }
}
