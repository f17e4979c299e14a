/*
 * Ability holds one hero skill parsed from a JSON object and renders it as styled HTML. decode
 * builds all skills of one hero in array order. It gives each skill a key made from the hero key
 * and its index, and a hotkey label chosen by that index. The icon file name is then derived from
 * that key. getShowName and getShowDes turn the stored strings into Spanned text for display.
 */
package com.velvono.wemoba.data;

import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.common.utils.StyleUtil;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Ability extends AbsPerson {
	public String mEffect;
	public String mCooldown;
	public String mCost;
	public String mHotkey;

	public Ability(JSONObject jobj) {
		mName = jobj.optString("name");
		mEffect = jobj.optString("effect");// 描述
		mIcon = jobj.optString("icon");
		mPortraitURL=jobj.optString("icon_video");
		mCooldown = jobj.optString("cooldown");
		mCost = jobj.optString("cost");
	}

	public static Vector<Ability> decode(JSONArray jarray, String herokey) {
		Vector<Ability> result = new Vector<Ability>();
		for (int i = 0; i < jarray.length(); i++) {
			Ability ab = new Ability(jarray.optJSONObject(i));
			// The key is unique per hero and position: hero "abc", skill 2 gets "abc_2", which
			// getIconName turns into "ability_abc_2.jpg".
			ab.mKey = herokey + "_" + i;
			ab.mHotkey = getHotKey(i);
			result.add(ab);
		}
		return result;
	}

	/**
	 * Index 2 gets the 大招 label and index 3 the 被动 label; indexes 0, 1 and 4 onward get an empty
	 * string, so their names show without a prefix.
	 */
	private static String getHotKey(int index) {
		String result = "";

		switch (index) {
		case 2:
			result = "大招:";
			break;
		case 3:
			result = "被动:";
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public Spanned getShowName() {
		String head = StyleUtil.getColorFont(mHotkey + mName, false);
		// The cooldown and cost lines are added only when their strings are non-empty; optString
		// gives an empty string for a missing key, so such a skill shows just its name line.
		head += (mCooldown.length() == 0 ? ""
				: ("<br>" + StyleUtil.getColorChengFont("冷却:", true) + "<small>"
						+ mCooldown + "</small>"));
		return Html.fromHtml(head
				+ (mCost.length() == 0 ? ""
						: ("<br>" + StyleUtil.getColorChengFont("消耗:", true)
								+ "<small>" + mCost + "</small>")));
	}

	@Override
	public String getSDCardDir() {
		return Const.DIR;
	}

	@Override
	public String getIconName() {
		return "ability_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return null;
	}

	@Override
	public Spanned getShowDes() {
		return Html.fromHtml(StyleUtil.formatNumber(mEffect));
	}

	public String getDes() {
		return mEffect;
	}

}
