/*
 * A singleton loader for the hero and item lists. Each list is read once from a JSON file, with
 * DataParseUtil given both an SD-card path and an asset path, and is then cached on the instance.
 * The filtered views return only entries whose isMatch is true, and getPerson searches the full
 * hero list by key. updateFreeHero fetches a web page, extracts hero keys from it and tags those
 * heroes with a 免费 match key. clearPersons drops the hero cache so that the next access reloads
 * the file.
 */
package com.velvono.wemoba.data;

import android.content.Context;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.AbsPersonComparator;
import com.velvono.abs.DataParseUtil;
import com.velvono.common.utils.HttpToolkit;
import com.velvono.common.utils.RegexParser;

import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;

/**
 * 加载数据的入口
 */
public class DataParse {
	private static DataParse _instance = null;
	private static Context _ctx = null;
	private Vector<Person> mPersons;
	private Vector<Item> mItems;
	public RegexParser mParse = new RegexParser();

	// 是否已更新
	public boolean isUpdatedFreeHeroes = false;

	/**
	 * Only the first call creates the instance, so a context passed on later calls is not stored
	 * here.
	 */
	public static DataParse instance(Context ctx) {
		if (_instance == null) {
			_instance = new DataParse(ctx);
		}
		return _instance;
	}

	public DataParse(Context ctx) {
		_ctx = ctx;
	}

	// 获取所有
	private Vector<Person> getHeroListAll() {
		// The list is loaded once and cached. A file with 10 or fewer entries is not accepted, and
		// mPersons stays null; callers then get an empty list.
		if (mPersons == null) {
			// 如果有SDACRD/heros.json
			Person person = new Person();
			String sdFullPath = person.dirSDCardJson() + Const.FILE_HERO_LIST;
			String assetFullPath = person.dirAssetJson() + Const.FILE_HERO_LIST;
			JSONArray json = DataParseUtil.loadJsonArray(_ctx, sdFullPath, assetFullPath);
			if (json != null && json.length() > 10) {
				mPersons = Person.getPersons(json);
			}
		}
		return mPersons == null ? new Vector<Person>() : mPersons;
	}

	/**
	 * 清空,然后重新加载
	 */
	public void clearPersons() {
		mPersons = null;
		Person.setFilter("全\n部");
	}

	public boolean hasPersons() {
		return mPersons != null;
	}

	// 根据过滤条件返回
	public Vector<Person> getHeroList() {
		Vector<Person> result = new Vector<Person>();
		for (Person p : getHeroListAll()) {
			if (p.isMatch()) {
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Returns the first hero whose key equals key, or null when none matches; a hero list that
	 * failed to load counts as no match.
	 */
	public Person getPerson(String key) {
		Person r = null;
		for (Person p : getHeroListAll()) {
			if (p.mKey.equals(key)) {
				r = p;
				break;
			}
		}
		return r;
	}

	public Vector<Item> getItemListAll() {
		if (mItems == null) {
			Item item = new Item();
			JSONArray json = DataParseUtil.loadJsonArray(_ctx, item
					.dirSDCardJson() + Const.FILE_ITEM_LIST, item.dirAssetJson()
					+ Const.FILE_ITEM_LIST);
			// The list is accepted only with more than 20 entries. It is sorted once, when first
			// loaded. Otherwise mItems stays null and callers get an empty list.
			if (json != null && json.length() > 20) {
				mItems = Item.getItems(json);
				Collections.sort(mItems, AbsPersonComparator.getInstance(_ctx));
			}
		}
		return mItems == null ? new Vector<Item>() : mItems;
	}

	// 符合条件的item
	public Vector<Item> getItemList() {
		Vector<Item> result = new Vector<Item>();
		for (Item p : getItemListAll()) {
			if (p.isMatch()) {
				result.add(p);
			}
		}
		return result;
	}

	// 更新网络免费英雄
	// Adubege;http://moba.qq.com/indexAdubege.shtml</a><em>周免</em>
	public void updateFreeHero() {
		if (isUpdatedFreeHeroes == false) {
			// 网页的正则表达式
			String reg = "index([^\\.]+)\\.[^<]+<em>周免</em>";
			String[] sour = new String[] { "key" };
			try {
				// Any failure in the fetch, the parse or the tagging is swallowed by the catch
				// below, leaving the heroes tagged so far as they are.
				HttpToolkit http = new HttpToolkit("http://moba.qq.com");
				http.DoGetLuanma("gbk");
				String response = http.GetResponse();
				JSONArray jArray = mParse.decodeData(reg, response, sour);
				for (int i = 0; i < jArray.length(); i++) {
					String key = jArray.optJSONObject(i).optString("key");
					Person p = AbsPerson.getByKey(getHeroListAll(),key);
					p.addMatchKey("免费");
					// The flag is set once any hero has been tagged. A fetch that finds no
					// matches, or that fails before the first tag, leaves it false, so a later
					// call tries again.
					isUpdatedFreeHeroes = true;
				}
			} catch (Exception e) {
			}
		}
	}
}
