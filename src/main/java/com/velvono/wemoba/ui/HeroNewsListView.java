/*
 * Shows the same six feeds as HeroFriendsListView, but with the guide feeds placed second to
 * fourth and without rewriting detail links. initParsers fills mNewsParsers in the order of
 * mNewsFilters, and reload(String) uses a label's position to pick the parser, so reordering one
 * list requires reordering the other.
 */
package com.velvono.wemoba.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsListView;
import com.velvono.common.ui.NewsParser;

import java.util.Vector;

import org.json.JSONArray;

public class HeroNewsListView extends NewsListView {

	public HeroNewsListView(Context context) {
		super(context);
		initParsers();
	}

	public HeroNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParsers();
	}

	/**
	 * The guide tabs come right after the first news tab here, and each index must match the
	 * parser added at that position.
	 */
	public String[] mNewsFilters = new String[] { "新\n闻", "新\n功", "综\n功",
			"英\n功", "活\n动", "公\n告" };

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	/**
	 * The last matching label wins and an unknown key falls back to index 0; for example "综\n功"
	 * gives index 2 here.
	 */
	public void reload(String bottomKey) {
		int index = 0;
		for (int i = 0; i < mNewsFilters.length; i++) {
			if (mNewsFilters[i].equals(bottomKey)) {
				index = i;
			}
		}
		reload(mNewsParsers.get(index));
	}

	public Vector<NewsParser> mNewsParsers;

	public void initParsers() {
		mNewsParsers = new Vector<NewsParser>();
		// Same two regexes and key lists as the other list view: three groups for the item pages,
		// four for the guide pages with the time after the second full-width colon.
		String pattern = "<a href=\"([^\"]+)\">([^<]+)</a></h1><h2>([^<]+)<";
		String[] keys = new String[] { "url", "name", "time" };
		String patterntgbus = "href=\"([^\"]+)\" target=_blank title=\"([^\"]+)\"[^\"]+\"des\">([^<]+)<[^：]+：[^：]+：([^<]+)<";
		String[] keysTgbus = new String[] { "url", "name", "des", "time" };
		mNewsParsers.add(new NewsParser("新闻", pattern, keys,
				"http://300.jumpw.com/item/40.html",
				"http://300.jumpw.com/item/40_$page.html"));

		// Guide feeds are added second through fourth to line up with their labels.
		mNewsParsers.add(new NewsParser("新功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/xinshou/list_1591_1.shtml",
				"http://300.tgbus.com/xinshou/list_1591_$page.shtml"));
		mNewsParsers.add(new NewsParser("综功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/zonghe/list_1592_1.shtml",
				"http://300.tgbus.com/zonghe/list_1592_$page.shtml"));
		mNewsParsers.add(new NewsParser("英功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/hero/list_1593_1.shtml",
				"http://300.tgbus.com/hero/list_1593_$page.shtml"));

		// Item feeds for the last two labels.
		mNewsParsers.add(new NewsParser("活动", pattern, keys,
				"http://300.jumpw.com/item/41.html",
				"http://300.jumpw.com/item/41_$page.html"));
		mNewsParsers.add(new NewsParser("公告", pattern, keys,
				"http://300.jumpw.com/item/39.html",
				"http://300.jumpw.com/item/39_$page.html"));
	}

	/**
	 * Copies each parsed object into a NewsInfo with its links unchanged; a null parse result
	 * gives an empty vector.
	 */
	@Override
	protected Vector<NewsInfo> load(int page) {
		Vector<NewsInfo> result = new Vector<NewsInfo>();
		JSONArray jresult = parse(page);
		if (jresult != null) {
			for (int i = 0; i < jresult.length(); i++) {
				NewsInfo info = new NewsInfo(jresult.optJSONObject(i));
				result.add(info);
			}
		}
		return result;
	}

}
