/*
 * Shows a paged list drawn from six news and guide feeds scraped from web pages. initParsers
 * builds one NewsParser per feed from a regex, the names of its capture groups, and a first-page
 * and paged URL; reload(String) maps a tab label to the parser at the same position in
 * mNewsFilters, so both lists must stay in the same order. load(page) turns the parsed JSON for a
 * page into NewsInfo items, rewriting the host of each detail link.
 */
package com.velvono.wemoba.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.velvono.common.ui.NewsInfo;
import com.velvono.common.ui.NewsListView;
import com.velvono.common.ui.NewsParser;

import java.util.Vector;

import org.json.JSONArray;

public class HeroFriendsListView extends NewsListView {

	public HeroFriendsListView(Context context) {
		super(context);
		initParsers();
	}

	public HeroFriendsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParsers();
	}

	/**
	 * Tab labels with a line break between their two characters; index i selects the i-th parser
	 * added in initParsers.
	 */
	public String[] mNewsFilters = new String[] { "新\n闻", "活\n动", "公\n告",
			"新\n功", "综\n功", "英\n功" };

	@Override
	public void onClickItemSpeicial(NewsInfo info) {
	}

	/**
	 * Picks the last label equal to bottomKey; with no match, index stays 0 and the first feed
	 * loads. For example "综\n功" gives index 4 here.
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
		// Three capture groups, for link, title and time text, named in that order by keys.
		String pattern = "<a href=\"([^\"]+)\">([^<]+)</a></h1><h2>([^<]+)<";
		String[] keys = new String[] { "url", "name", "time" };
		// Four groups named by keysTgbus; the [^：]+： steps skip past two full-width colons so the
		// last group captures the text after the second one.
		String patterntgbus = "href=\"([^\"]+)\" target=_blank title=\"([^\"]+)\"[^\"]+\"des\">([^<]+)<[^：]+：[^：]+：([^<]+)<";
		String[] keysTgbus = new String[] { "url", "name", "des", "time" };
		// The second URL holds a $page placeholder for later pages; the three item feeds share
		// pattern and the three guide feeds share patterntgbus.
		mNewsParsers.add(new NewsParser("新闻", pattern, keys,
				"http://300.jumpw.com/item/40.html",
				"http://300.jumpw.com/item/40_$page.html"));
		mNewsParsers.add(new NewsParser("活动", pattern, keys,
				"http://300.jumpw.com/item/41.html",
				"http://300.jumpw.com/item/41_$page.html"));
		mNewsParsers.add(new NewsParser("公告", pattern, keys,
				"http://300.jumpw.com/item/39.html",
				"http://300.jumpw.com/item/39_$page.html"));

		mNewsParsers.add(new NewsParser("新功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/xinshou/list_1591_1.shtml",
				"http://300.tgbus.com/xinshou/list_1591_$page.shtml"));
		mNewsParsers.add(new NewsParser("综功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/zonghe/list_1592_1.shtml",
				"http://300.tgbus.com/zonghe/list_1592_$page.shtml"));
		mNewsParsers.add(new NewsParser("英功", patterntgbus, keysTgbus,
				"http://300.tgbus.com/hero/list_1593_1.shtml",
				"http://300.tgbus.com/hero/list_1593_$page.shtml"));
	}

	/**
	 * Returns an empty vector when parse yields null. Each detail URL containing the first host
	 * has it replaced by the second, so links open on that site; other URLs pass through
	 * unchanged.
	 */
	@Override
	protected Vector<NewsInfo> load(int page) {
		Vector<NewsInfo> result = new Vector<NewsInfo>();
		JSONArray jresult = parse(page);
		if (jresult != null) {
			for (int i = 0; i < jresult.length(); i++) {
				NewsInfo info = new NewsInfo(jresult.optJSONObject(i));
				info.mHtmlDetailUrl = info.mHtmlDetailUrl.replace(
						"http://data.300hero.net", "http://300.jumpw.com");
				result.add(info);
			}
		}
		return result;
	}
}
