/*
 * Refreshes the app's local hero and item data by scraping web pages and saving the results as
 * JSON. doUpdate runs only the hero path: updateHeroList collects up to 50 heroes from the cache
 * or by download and regex parsing, and stores them as heroes.json. updateHero then checks that
 * every hero's avatar and skill images load, and marks the update finished. updateItems and
 * updateItemDetail build items.json in the same way from four category searches. The static
 * checkUpdate wires an external view to open this screen and sets that view's visibility from the
 * update manager's needUpdate.
 */
package com.velvono.wemoba;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.velvono.abs.AbsUpdateActivity;
import com.velvono.abs.DataParseUtil;
import com.velvono.common.utils.BitmapToolkit;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.RegexParser;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.UMengUtil;
import com.velvono.common.utils.UpdateMgr;
import com.velvono.common.utils.Utils;
import com.velvono.wemoba.data.Ability;
import com.velvono.wemoba.data.DataParse;
import com.velvono.wemoba.data.Item;
import com.velvono.wemoba.data.Person;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新管理系统
 * 
 */
public class UpdateActivity extends AbsUpdateActivity {

	private static final int CLIENT_DEFAULT_VERSION = 1;
	DataParse mDataparse;
	public RegexParser mParse = new RegexParser();

	@Override
	protected void doUpdate() {
		// The DataParse instance must be set before updateHero runs, because both updateHero and
		// updateHeroList read mDataparse.
		mDataparse = DataParse.instance(mThis);
		UpdateMgr update = UpdateMgr.inst(mThis, CLIENT_DEFAULT_VERSION);
		String content = update.getUpdateContent();
		showLog(content);

		updateHero();
	}

	private void updateItem() {
		showLog("更新物品列表");
		updateItems();
		Vector<Item> items = mDataparse.getItemList();
		for (Item item : items) {
			showLog("更新物品" + item.mName);
			if (item.getAvatar(mThis) == null) {
				showLog("更新物品图片失败" + item.mName + item.mIcon);
			}
		}
	}

	public static void checkUpdate(final Activity act, final View view,
			final Handler handler) {
		// With a null view nothing is wired and the update state is not queried.
		if (view != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UpdateActivity.view(act);
				}
			});

			// The update manager is queried only after the UMeng configuration has loaded, and
			// then on the UI thread because the view's visibility changes. The view's visibility
			// follows needUpdate.
			UMengUtil.runAfterConfigureLoadDone(act, new Runnable() {
				@Override
				public void run() {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UpdateMgr mgr = UpdateMgr.inst(act, CLIENT_DEFAULT_VERSION);
							mgr.setHandler(handler);
							Utils.setGone(view, !mgr.needUpdate());
						}
					});
				}
			});
		}
	}

	private static void view(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				viewActivity(act, UpdateActivity.class);
			}
		});
	}

	private void updateHero() {
		showLog("更新英雄列表");
		JSONArray result = updateHeroList();
		// If no hero could be read, the method returns early, so onUpdateFinish(true) at the end
		// is never called.
		if (result == null || result.length() == 0) {
			showLog("更新失败");
			return;
		}

		mDataparse.clearPersons();
		Vector<Person> persons = mDataparse.getHeroList();
		for (Person p : persons) {
			showLog("更新" + p.mName);

			// A missing avatar is only reported; the hero's abilities are still checked.
			if (p.getAvatar(mThis) == null) {
				showFail("失败" + p.mName + p.mIcon);
			}

			if (p.abilities == null) {
				showFail("更新英雄详细失败" + p.mName);
				continue;
			}

			for (Ability ab : p.abilities) {
				if (ab.getAvatar(mThis) == null) {
					showFail("更新技能图标失败<br>" + p.mName + ab.mName + ab.mIcon);
				}

				// Only abilities that carry a portrait URL are checked for a portrait image.
				if (Utils.exist(ab.mPortraitURL)) {
					if (ab.getPortrait(mThis) == null) {
						showFail("更新技能大图失败<br>" + p.mName + ab.mName + ab.mPortraitURL);
					}
				}
			}
		}
		showLog("更新成功返回后生效");
		mDataparse.clearPersons();
		// This line is reached only after every hero has been walked, whatever failures were
		// reported along the way.
		UpdateMgr.inst(mThis, CLIENT_DEFAULT_VERSION).onUpdateFinish(true);
	}

	@Override
	protected void onUpdateFinish() {
	}

	public JSONArray updateHeroList() {
		String pattern = ">([^<]+)</i></h2>[^：]+：<span>([^<]+)</span>([^—]+—[^<]+)<";
		String patternSkill = "<span><i>([^<]+)<[^@]+@([^<]+)<";
		String patternVideo = "video\\('([^']+)'";

		JSONArray result = new JSONArray();
		// Hero keys run from 1 to 50. A hero already known to DataParse reuses its stored JSON,
		// and any other hero is downloaded and parsed.
		for (int i = 1; i <= 50; i++) {
			try {
				Person p = mDataparse.getPerson(i + "");
				if (p != null) {
					result.put(p.mJson);
					continue;
				} else {
					// The loop counter replaces the [key] placeholder, so page i describes hero i.
					HttpToolkit http = new HttpToolkit(
							"http://moba.qq.com/cp/a20150712qmz/index[key].shtml"
									.replace("[key]", i + ""));
					http.DoGetLuanma("gbk");
					final String html = http.GetResponse();
					JSONArray general = mParse.decodeData(pattern, html,
							new String[] { "name", "locate", "background" });
					// Each <p> becomes '@' so that patternSkill's [^@]+@ can skip to the text
					// after a skill's first paragraph tag, which is captured as effect.
					JSONArray skill = mParse.decodeData(patternSkill,
							html.replace("<p>", "@"), new String[] { "name",
									"effect" });
					JSONArray video = mParse.decodeData(patternVideo, html,
							new String[] { "video" });
					JSONObject jsonPerson = mergeHeroInfo(i, general, skill,
							video);
					if (jsonPerson != null) {
						result.put(jsonPerson);
					}
				}
			} catch (Exception e) {
				Log.i("TAG", "" + e.toString());
				// Any exception stops the whole loop, not just this hero. Heroes gathered so far
				// are still saved below.
				break;
			}
		}

		Person person = new Person();
		DataParseUtil.saveData(result.toString(), person.dirSDCardJson(),
				"heroes.json");
		return result;
	}

	private JSONObject mergeHeroInfo(int i, JSONArray general, JSONArray skill,
			JSONArray video) throws JSONException {
		// A page with no parsed skills gives null, and the hero is left out of the result.
		if (skill == null || skill.length() == 0) {
			return null;
		}

		JSONObject jobj = general.optJSONObject(0);
		// The name is expected to hold a dash, with an em dash first turned into '-'. The part
		// before it becomes title and the part after it becomes name.
		String name = jobj.optString("name").replace("—", "-");
		jobj.remove("name");
		jobj.put("key", i + "");
		jobj.put("title", name.split("-")[0]);
		jobj.put("name", name.split("-")[1]);

		showLog("读取" + jobj.optString("title") + " " + jobj.optString("name"));
		jobj.put("icon", "http://ossweb-img.qq.com/images/chanpin/moba/"
				+ "public/a20150712qmz/hero" + i + ".png");

		String background = StyleUtil.removeAllBlank(StyleUtil
				.removeAllHTML(jobj.optString("background")));
		jobj.remove("background");
		jobj.put("background", background);

		// Skills are numbered from 1. For 4 skills, skills 1 to 3 get icon_video and video taken
		// from video entries 0 to 2, while skill 4 gets only an icon.
		for (int j = 1; j <= skill.length(); j++) {
			JSONObject jobjSkill = skill.optJSONObject(j - 1);
			int index = getCorrectIndex(i, j);
			jobjSkill.put("icon", "http://ossweb-img.qq.com/images/chanpin/moba/"
					+ "public/a20150712qmz/skill" + i + "_" + index + ".png");
			if (j < skill.length()) {
				jobjSkill.put("icon_video", "http://ossweb-img.qq.com/images/chanpin/moba/"
						+ "public/a20150712qmz/video" + i + "_" + index + ".jpg");
				jobjSkill.put("video",
						video.optJSONObject(j - 1).optString("video"));
			}
		}
		jobj.put("skill", skill);
		return jobj;
	}

	private int getCorrectIndex(int heroid, int skillindex) {
		// Only hero 5 swaps its image numbers for skills 1 and 3. For example, (5, 1) gives 3, (5,
		// 3) gives 1, and (7, 1) stays 1.
		if (heroid == 5) {
			if (skillindex == 1) {
				skillindex = 3;
			} else if (skillindex == 3) {
				skillindex = 1;
			}
		}
		return skillindex;
	}

	/**
	 * Searches four item categories. A failing category is reported and nothing is saved, so the
	 * earlier items.json stays.
	 */
	public JSONArray updateItems() {
		String pattern = "/db/([^']+)' target='_blank' title='([^']+)'><img src='([^']+)'";
		String[] keys = new String[] { "key", "name", "icon" };
		String type_all = "攻击类;法术类;防御类;移动类";
		JSONArray result = new JSONArray();
		// Each category becomes a search URL, and every entry found is tagged with its category
		// name in type.
		for (String type : type_all.split(";")) {
			String url = "http://www.7xz.com/wjlal/db/search/" + type;
			try {
				HttpToolkit http = new HttpToolkit(url);
				http.DoGet();
				JSONArray temp = mParse.decodeData(pattern, http.GetResponse(),
						keys);
				for (int i = 0; i < temp.length(); i++) {
					JSONObject jobj = temp.optJSONObject(i);
					Log.i("DataParse", jobj.optString("name"));
					jobj.put("type", type);

					// The detail fetch adds prop, info and price to the same object before it is
					// added to the result.
					updateItemDetail(jobj);
					result.put(jobj);
				}
			} catch (Exception e) {
				showFail("更新物品失败" + type);
				return null;
			}
		}
		Item item = new Item();
		DataParseUtil.saveData(result.toString(), item.dirSDCardJson(),
				"items.json");
		return result;
	}

	public void updateItemDetail(JSONObject jobj) {
		String key = jobj.optString("key");

		String url = "http://www.7xz.com/wjlal/db/" + key;
		try {
			BitmapToolkit bt = new BitmapToolkit(BitmapToolkit.DIR_DEFAULT, url,
					"", "");
			// The page is read through loadBytesNetOrLocal rather than HttpToolkit, as a byte
			// array turned into a String.
			String html = new String(bt.loadBytesNetOrLocal());

			String price = Utils.getSubString(html, "价格</td><td>", "</td></tr>",
					false);
			String prop = Utils.getSubString(html, "的属性</h2>", "</th>", false);
			if (Utils.exist(prop)) {
				// Cell ends become '@' before the HTML and blanks are stripped, so the cell
				// boundaries survive as <br> line breaks.
				prop = prop.replace("</td>", "@").replace("：", ":");
				prop = StyleUtil.removeAllHTML(prop);
				prop = StyleUtil.removeAllBlank(prop);
				prop = prop.replace("@", "<br>");

				jobj.put("prop", prop);
			}

			String info = Utils.getSubString(html, "技能介绍</h2>", "</th>", false);
			if (Utils.exist(info)) {
				// A colon is inserted after 動 wherever a tag follows it, before the tags are
				// removed.
				info = info.replace("动<", "动:<");
				info = RegexParser.removeHtmlAndBlank(info);
				jobj.put("info", info);
			}

			// price is put last, so an exception earlier leaves the object without a price. All
			// exceptions are swallowed, and the object keeps whatever fields were added before the
			// failure.
			jobj.put("price", price);
		} catch (Exception e) {
		}
	}
}
