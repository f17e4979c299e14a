/*
 * Stand-in for the UMeng cloud that the app's UMengUtil, UMengSnsUtil and comment views call:
 * online parameters (none unless a test sets them), the app-update check (never a newer version),
 * comments, feedback and friend posts (kept in memory per key, newest first) and the user centre
 * (sign-in is not rebuilt: opening it is only counted).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UMengCloud {
    private static final Map<String, String> sParams = new HashMap<String, String>();
    private static final Map<String, JSONArray> sPosts = new HashMap<String, JSONArray>();
    public static int sUserCenterOpened;

    /** The online parameter, or null when none is set. */
    public static synchronized String getConfigParams(String key) {
        return sParams.get(key);
    }

    public static synchronized void setConfigParams(String key, String value) {
        sParams.put(key, value);
    }

    /** The newer version's name, or null when the running version is the newest. */
    public static String checkUpdate(String versionName) {
        return null;
    }

    /** The posts under the key, newest first. */
    public static synchronized JSONArray getPosts(String key) {
        JSONArray posts = sPosts.get(key);
        return posts == null ? new JSONArray() : posts;
    }

    /**
     * Stamps the post with its time. Each post replaces the key's list by a new one, so a list
     * once returned never changes.
     */
    public static synchronized void post(String key, JSONObject post) {
        try {
            post.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        } catch (JSONException e) {
        }
        JSONArray posts = new JSONArray();
        posts.put(post);
        JSONArray old = sPosts.get(key);
        for (int i = 0; old != null && i < old.length(); i++)
            posts.put(old.opt(i));
        sPosts.put(key, posts);
    }

    public static void openUserCenter() {
        sUserCenterOpened++;
    }
}
