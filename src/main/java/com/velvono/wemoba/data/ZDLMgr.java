/*
 * Keeps a saved list of looked-up players and fetches player data over HTTP. One shared instance,
 * from instance(), holds the history vector: getHistoryUsers reloads it from stored JSON,
 * addUserInfo and removeUserInfo edit it in memory, and saveHistoryUsers writes it back, so edits
 * must be saved before the next getHistoryUsers or they are lost. Each do* fetcher builds a URL
 * from a configurable template plus a time-based key and returns the response body as text, or
 * null on failure. UserInfo is one history entry, with portrait loading and a web detail view.
 */
package com.velvono.wemoba.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvono.common.R;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.Utils;
import com.velvono.common.wallpapers.WebViewActivity;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZDLMgr {

	private static final String KEY_LAST_USER = "key_last_user_name";
	// 历史的queryUsers名单
	private static final String KEY_USERS = "key_history_users";
	/**
	 * Each template holds a placeholder, [user] or [id], that the matching do* method replaces; it
	 * already has a query string, which is why getURL appends its key with &.
	 */
	public static final String URL_SEARCH_USER = "http://203.0.113.1:8080/dotabuff_server/servlet/SearchUserServlet?userName=[user]";
	public static final String URL_USER_BASEINFO = "http://203.0.113.1:8080/dotabuff_server/servlet/GetBaseInfoServlet?id=[id]";
	public static final String URL_USER_MATCH_INFO = "http://203.0.113.1:8080/dotabuff_server/servlet/GetMatchesServlet?id=[id]";
	public static final String URL_USER_HERO_WINRATE = "http://203.0.113.1:8080/dotabuff_server/servlet/GetHerosServlet?id=[id]";
	/**
	 * Set by addUserInfo and never cleared in this class; callers decide when to reset it.
	 */
	public boolean needRefresh = false;

	public static ZDLMgr _instance;

	private Vector<UserInfo> mHistoryUsers = new Vector<UserInfo>();

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static ZDLMgr instance() {
		if (_instance == null)
			_instance = new ZDLMgr();
		return _instance;
	}

	/**
	 * Returns the web query URL only after a GET to it succeeds: a null response, or one
	 * containing the text saying the character was not found, yields null. The built-in default
	 * uses the one-argument URLEncoder.encode, which uses the platform default charset, and is
	 * built even when configuration supplies another URL.
	 */
	public static String getWebUrl(Context c, String nickname) {
		String weburl = UMengUtil.loadUmConfigure(c, "zdl_web_url",
				"http://300report.jumpw.com/list.html?name="
						+ URLEncoder.encode(nickname));
		// check zdl web is ok!
		HttpToolkit http = new HttpToolkit(weburl);
		http.DoGet();
		String rp = http.GetResponse();
		if (rp == null || rp.contains("找不到角色信息"))
			weburl = null;
		return weburl;
	}

	/**
	 * Replaces the in-memory list with what is stored, discarding unsaved edits, and flags each
	 * entry as history; decodeUsers never returns null, so neither does this.
	 */
	public Vector<UserInfo> getHistoryUsers(Context c) {
		String json = ConfigHelper.GetInstance(c).loadKey(KEY_USERS);
		mHistoryUsers = UserInfo.decodeUsers(json);
		Iterator<UserInfo> iterator = mHistoryUsers.iterator();
		while (iterator.hasNext())
			iterator.next().isHisotry = true;
		return mHistoryUsers;
	}

	/**
	 * Appends a key derived from the clock: the first five decimal digits of the millisecond time,
	 * times 43. A reading of 1234567890123 gives the prefix 12345, and 12345 * 43 = 530835. For
	 * 13-digit readings the key stays the same for 100,000,000 ms at a time.
	 */
	public String getURL(String url) {
		long l = System.currentTimeMillis();
		int id = Integer.parseInt(("" + l).substring(0, 5)) * 43;
		return url + "&key=" + id;
	}

	/**
	 * Writes the whole list under the same four JSON names the UserInfo(JSONObject) constructor
	 * reads; portrait, exifinfo and the history flag are not stored. A null field is left out,
	 * since org.json put with null removes the key, and reads back as an empty string.
	 */
	public void saveHistoryUsers(Context c) {
		JSONArray jarray = new JSONArray();
		try {
			Iterator<UserInfo> iterator = mHistoryUsers.iterator();
			while (iterator.hasNext()) {
				UserInfo info = iterator.next();
				JSONObject jobj = new JSONObject();
				jobj.put("userName", info.name);
				jobj.put("dotabuffId", info.id);
				jobj.put("latestMatchTime", info.time);
				jobj.put("userImgUrl", info.url);
				jarray.put(jobj);
			}
		} catch (Exception e) {
		}
		// Runs even after a failure in the loop, saving the entries built so far; an empty list is
		// stored as [], which decodeUsers reads back as no users.
		ConfigHelper.GetInstance(c).saveKey(KEY_USERS, jarray.toString());
		ConfigHelper.GetInstance(c).commit();
	}

	/**
	 * Moves a user to the end: any entry with the same id is dropped first, so ids stay unique and
	 * the latest addition is last. Only memory changes until saveHistoryUsers.
	 */
	public void addUserInfo(UserInfo inInfo) {
		removeUserInfo(inInfo);
		mHistoryUsers.add(inInfo);
		needRefresh = true;
	}

	/**
	 * Walks backwards so removing index i does not shift entries still to be checked, and removes
	 * every entry whose id equals the given one.
	 */
	public void removeUserInfo(UserInfo inInfo) {
		for (int i = mHistoryUsers.size() - 1; i >= 0; i--) {
			UserInfo info = mHistoryUsers.get(i);
			if (info.id.equals(inInfo.id))
				mHistoryUsers.remove(i);
		}
	}

	/**
	 * Stores the nickname as the last query before fetching, so it is kept even if the search
	 * fails. The name is UTF-8 encoded into [user]; the body is decoded with the default charset,
	 * and an empty body or any exception returns null.
	 */
	public String doSearchUser(Context c, String nickname) {
		ConfigHelper.GetInstance(c).saveKey(KEY_LAST_USER, nickname);
		ConfigHelper.GetInstance(c).commit();
		String result = null;
		try {
			String match = UMengUtil.loadUmConfigure(c, "zdl_searchUser",
					getURL(URL_SEARCH_USER));
			String url = match.replace("[user]",
					URLEncoder.encode(nickname, "utf-8"));
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0)
				result = new String(bytes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same fetch pattern as doSearchUser for an [id] template, but nothing is stored first and the
	 * id is inserted without URL encoding.
	 */
	public String doGetBaseInfoServlet(Context c, String id) {
		String result = null;
		try {
			String match = UMengUtil.loadUmConfigure(c, "zdl_getBaseInfo",
					getURL(URL_USER_BASEINFO));
			String url = match.replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_base_info.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0)
				result = new String(bytes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fetches from the matches template the same way, under its own config key and output file
	 * name.
	 */
	public String doGetMatches(Context c, String id) {
		String result = null;
		try {
			String match = UMengUtil.loadUmConfigure(c, "zdl_getMatches",
					getURL(URL_USER_MATCH_INFO));
			String url = match.replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_maches.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0)
				result = new String(bytes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Fetches from the hero template the same way, under its own config key and output file name.
	 */
	public String doGetHeroWinRate(Context c, String id) {
		String result = null;
		try {
			String match = UMengUtil.loadUmConfigure(c, "zdl_getHeroWinRate",
					getURL(URL_USER_HERO_WINRATE));
			String url = match.replace("[id]", id);
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_JSON_DATE,
					url, "", "");
			bt.setOutPutFileName("zdl_user_winrate.json");
			byte[] bytes = bt.loadBytesNet();
			if (bytes != null && bytes.length > 0)
				result = new String(bytes);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Returns the name saved by the last doSearchUser, with an empty string passed as the
	 * fallback.
	 */
	public String getLastQueryName(Context c) {
		return ConfigHelper.GetInstance(c).loadKey(KEY_LAST_USER, "");
	}

	public void saveUsers() {
	}

	// ===================================================================
	public static class UserInfo {
		/**
		 * Package-private flag that getHistoryUsers sets on each entry it loads.
		 */
		boolean isHisotry = false;
		public String name;
		public String id;
		public String time;
		public String url;
		public String exifinfo;
		public Bitmap portrait;

		public UserInfo() {
		}

		/**
		 * Uses the name as the id too, so removeUserInfo matches such an entry by name.
		 */
		public UserInfo(String n) {
			name = n;
			id = name;
		}

		/**
		 * Reads the four keys saveHistoryUsers writes; optString turns a missing key into an empty
		 * string, so these fields are non-null after this constructor.
		 */
		public UserInfo(JSONObject jobj) {
			name = jobj.optString("userName");
			id = jobj.optString("dotabuffId");
			time = jobj.optString("latestMatchTime");
			url = jobj.optString("userImgUrl");
		}

		/**
		 * Loads the picture from url once and caches it; if that yields nothing, the bundled
		 * drawable is used and cached, so once a bitmap is held later calls return it without
		 * loading again.
		 */
		public Bitmap getPortrait(Context ctx) {
			if (portrait == null) {
				BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT,
						url, "zdl_", ".jpg");
				portrait = bt.loadBitmapNetOrLocal();
			}
			if (portrait == null) {
				portrait = BitmapToolkit.getBimtapFromResource(ctx,
						R.drawable.icon_teemo);
			}
			return portrait;
		}

		/**
		 * Returns an empty vector for null input, text without "dotabuffId", or invalid JSON. If
		 * an element is not an object, optJSONObject gives null and the constructor throws; the
		 * catch then returns only the users decoded before it.
		 */
		public static Vector<UserInfo> decodeUsers(String json) {
			Vector<UserInfo> resultUsers = new Vector<UserInfo>();
			try {
				if (json == null || !json.contains("dotabuffId"))
					return resultUsers; // 假装没发生
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject jobj = array.optJSONObject(i);
					resultUsers.add(new UserInfo(jobj));
				}
			} catch (Exception e) {
			}
			return resultUsers;
		}

		/**
		 * Opens the detail page through WebViewActivity with [id] replaced by this entry's id,
		 * only when web lookup is enabled or forced. enableWebZDL is evaluated first, so it runs
		 * even when forcing; the toast shows only on the unforced path, and any exception from
		 * replace or the launch is ignored.
		 */
		public void viewWebDetial(Context ctx, boolean useWebForce) {
			String weburl = UMengUtil
					.loadUmConfigure(ctx, "zdl_detail_web_url",
							"http://dotamax.com/player/detail/[id]");
			if (enableWebZDL(ctx) || useWebForce) {
				if (!useWebForce)
					Utils.ToastShow(ctx, "客户端查询暂时不可用,使用网页版战绩查询.");
				try {
					weburl = weburl.replace("[id]", id);
					WebViewActivity.startActivityNoADNromal(ctx, weburl, true);
				} catch (Exception e) {
				}
			}
		}
	} // end class UserInfo

	/**
	 * True only when the configured web URL is longer than 10 characters; a shorter value turns
	 * off the unforced path in viewWebDetial.
	 */
	public static boolean enableWebZDL(Context ctx) {
		String weburl = UMengUtil.loadUmConfigure(ctx, "zdl_web_url");
		return weburl.length() > 10;
	}

}
