/*
 * Item is a shop item parsed from JSON, with its build tree kept as item names. mChildren comes
 * from a semicolon-separated child string. setParent fills mParents by scanning the full item list
 * held by DataParse for items that name this one as a child. getItems builds that list with a
 * match key made of type and name, and the display methods return HTML for the name, the
 * description and a head with the price.
 */
package com.velvono.wemoba.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.velvono.abs.AbsPerson;
import com.velvono.common.utils.JsonUtils;
import com.velvono.common.utils.StyleUtil;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Item extends AbsPerson {
	public String mPrice;
	public String mPrice_total;
	public String[] mChildren;
	public String[] mParents;
	public String mInfo;
	public String mProp;
	public String mTypes;

	public static Vector<Item> getItems(JSONArray jarray) {
		Vector<Item> result = new Vector<Item>();
		if (jarray != null && jarray.length() > 0) {
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jitem = jarray.optJSONObject(i);
				Item item = new Item(jitem);
				// The match key joins type and name with "@": type "attack" and name "Sword" give
				// "attack@Sword".
				item.setMatchKey(item.mTypes+"@"+item.mName);
				result.add(item);
			}
		}
		return result;
	}

	public Item() {

	}

	public Item(JSONObject jobj) {
		mName = jobj.optString("name");
		mKey = jobj.optString("key");
		mTypes = jobj.optString("type");
		mIcon = jobj.optString("icon");

		// A missing or empty child string splits into a one-element array holding an empty string,
		// not an empty array.
		mChildren = jobj.optString("child").split(";");

		mInfo = jobj.optString("info");
		mProp = jobj.optString("prop");

		mPrice = jobj.optString("price");
		mPrice_total = jobj.optString("price_total");
	}

	// 父,是拥有此节点的元素
	public void setParent(Context ctx) {
		Vector<Item> items = DataParse.instance(ctx).getItemListAll();
		JSONArray jarray = new JSONArray();
		for (Item item : items) {
			// The break adds each parent once, even if it lists this item more than once among its
			// children.
			for (String c : item.mChildren) {
				if (c.equals(mName)) {
					jarray.put(item.mName);
					break;
				}
			}
		}
		mParents = JsonUtils.jsonArryToString(jarray.toString());
	}

	@Override
	public Spanned getShowName() {
		return Html.fromHtml(mName);
	}

	@Override
	public String getSDCardDir() {
		return Const.DIR;
	}

	@Override
	public String getIconName() {
		return "item_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return "item_" + mKey + ".json";
	}

	@Override
	public Spanned getShowDes() {
		// Both the properties and the info text pass through StyleUtil.formatNumber and are joined
		// with a line break.
		return Html.fromHtml(StyleUtil.formatNumber(mProp) + "<br>"
				+ StyleUtil.formatNumber(mInfo));
	}

	public Spanned getShowHead() {
		String head = StyleUtil.getColorFont(mName, false);
		head += "<br>";
		return Html.fromHtml(head
				+ StyleUtil.getColorChengFont("总价:" + mPrice, true));
	}
}
