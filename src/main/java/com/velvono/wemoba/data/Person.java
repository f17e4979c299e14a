/*
 * Person is a hero. The list constructor reads its name, title, key, locate, icon, skills and
 * background. loadDetail later fills stats, ratings and coin prices from a per-hero JSON file
 * named from the key. loadStrategy looks up strategy text and item names by title in one strategy
 * JSON object shared by all heroes. getTxtInfo formats these fields as plain text, and saveMyItems
 * and getMyItems store a chosen item string per hero key through ConfigHelper.
 */
package com.velvono.wemoba.data;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.velvono.abs.AbsPerson;
import com.velvono.abs.DataParseUtil;
import com.velvono.common.utils.ConfigHelper;
import com.velvono.common.utils.StyleUtil;
import com.velvono.common.utils.Utils;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends AbsPerson {
	public JSONObject mJson;
	public String mTitle;
	// 属性
	public Vector<Ability> abilities;
	public String pAttack;
	public String pHealth;
	public String pMana;
	public String pMagic;
	public String pArmor;

	public String pMagicResist;
	public String pCritical;
	public String pAttackSpeed;
	public String pRange;
	public String pMoveSpeed;

	public int sAttack;
	/** 法术强度 */
	public int sMagic;
	/** 上手难度 */
	public int sDifficult;
	/** 团队合作 */
	public int sTeam;
	/** 生存 */
	public int sHealth;

	// 背景画面
	public String mBackground;
	// 定位
	public String mLocate = "定位";
	// 金币 或 钻石
	public String mCoin = "金币";
	public String mDiamon = "钻石";

	public String mStrategyDes ="";
	public String[] mItems =null;

	public static final HashMap<String, String> mLocateMap = new HashMap<String, String>();

	static {
		mLocateMap.put("ad", "物理");
		mLocateMap.put("ap", "法系");
		mLocateMap.put("tank", "防御 ");
		mLocateMap.put("supp", "辅助");

		mLocateMap.put("1", "远程");
		mLocateMap.put("0", "近战");
	}

	public Person() {
	}

	public Person(JSONObject jobj) {
		mJson = jobj;
		mName = jobj.optString("name");
		mTitle = jobj.optString("title");
		mKey = jobj.optString("key");
		mLocate = jobj.optString("locate");
		mIcon = jobj.optString("icon");
		// The list file keeps skills under "skill", while decode reads "abilities" from the detail
		// file and replaces this vector.
		abilities = Ability.decode(jobj.optJSONArray("skill"), mKey);
		mBackground = jobj.optString("background");
	}

	public static Vector<Person> getPersons(JSONArray jarray) {
		Vector<Person> result = new Vector<Person>();
		if (jarray != null && jarray.length() > 0) {
			// 倒序加入
			for (int i = jarray.length() - 1; i >= 0; i--) {
				JSONObject jitem = jarray.optJSONObject(i);
				Person p = new Person(jitem);
				// The match key is name, locate and a trailing "@", for example "Name@ad@".
				p.setMatchKey(p.mName + "@" + p.mLocate+"@");
				result.add(p);
			}
		}
		return result;
	}

	// 加载策略
	private static JSONObject mStrategyJson = null;

	/**
	 * The strategy file is loaded once for all heroes; a failed load leaves it null, so the next
	 * call tries again. Every call then resets this hero's mStrategyDes and mItems, to empty when
	 * its title has no entry.
	 */
	public void loadStrategy(Context ctx) {
		if (mStrategyJson == null) {
			Person person = new Person();
			String sdFullPath = person.dirSDCardJson()
					+ Const.FILE_STRATEGY_LIST;
			String assetFullPath = person.dirAssetJson()
					+ Const.FILE_STRATEGY_LIST;
			mStrategyJson = DataParseUtil.loadJsonObject(ctx, sdFullPath,
					assetFullPath);
		}
		JSONObject s = mStrategyJson == null ? null : mStrategyJson.optJSONObject(mTitle);
		if(s==null){
			mStrategyDes="";
			mItems=new String[0];
		}else{
			mStrategyDes=s.optString("strategy");
			// As with item children, an empty item string splits into one empty element.
			mItems=s.optString("item").split(";");
		}
	}

	// 加载英雄详细数据, 每个英雄只读一次; 没有数据文件时保持列表数据
	private boolean mDetailLoaded = false;

	public void loadDetail(Context ctx) {
		if (!mDetailLoaded) {
			// The flag is set before loading, so a missing detail file is not retried and the list
			// data stays in place.
			mDetailLoaded = true;
			JSONObject json = DataParseUtil.loadJsonObject(ctx, dirSDCardJson() + getJsonName(),
					dirAssetJson() + getJsonName());
			if (json != null) {
				decode(json);
			}
		}
	}

	public String getBackground() {
		return mBackground;
	}

	@Override
	public String getSDCardDir() {
		return Const.DIR;
	}

	@Override
	public Spanned getShowName() {
		return Html.fromHtml(mTitle + "<br>" + mName);
	}

	@Override
	public String getIconName() {
		return "hero_" + mKey + ".jpg";
	}

	@Override
	public String getJsonName() {
		return "hero_" + mKey + ".json";
	}

	public void decode(JSONObject jobj) {
		// Keys absent from the detail object become empty strings or 0. They overwrite values set
		// earlier, such as the background from the list file and the 金币 and 钻石 defaults.
		abilities = Ability.decode(jobj.optJSONArray("abilities"), mKey);

		pAttack = jobj.optString("attack");
		pHealth = jobj.optString("health");
		pMana = jobj.optString("mana");
		pMagic = jobj.optString("magic");
		pArmor = jobj.optString("armor");

		pMagicResist = jobj.optString("magic_resist");
		pCritical = jobj.optString("critical");
		pAttackSpeed = jobj.optString("attack_speed");
		pRange = jobj.optString("range");
		pMoveSpeed = jobj.optString("move_speed");

		sAttack = jobj.optInt("s_attack");
		sMagic = jobj.optInt("s_magic");
		sDifficult = jobj.optInt("s_difficult");
		sTeam = jobj.optInt("s_team");
		sHealth = jobj.optInt("s_health");

		mBackground = jobj.optString("background");
		mCoin = jobj.optString("coin");
		mDiamon = jobj.optString("diamond");

	}

	@Override
	public Spanned getShowDes() {
		return null;
	}

	public Spanned getShowHead() {
		String result = "";
		result += StyleUtil.getColorFont(mLocate, false);
		return Html.fromHtml(result);
	}

	/** The hero's data as plain text: names, locate, stats, background, skills and strategy. */
	public String getTxtInfo() {
		// Stats are label/value pairs that the loop reads two at a time; a new stat needs both
		// entries, or every following label is paired with the wrong value.
		String[] stats = { "移动速度", pMoveSpeed, "攻击距离", pRange, "攻击力", pAttack, "攻击速度", pAttackSpeed,
				"护甲", pArmor, "生命值", pHealth, "法术抗性", pMagicResist, "法力值", pMana, "暴击", pCritical };
		StringBuffer result = new StringBuffer(mTitle + " " + mName + "\n定位 : " + mLocate);
		for (int i = 0; i < stats.length; i += 2) {
			result.append("\n").append(stats[i]).append(" : ").append(stats[i + 1]);
		}
		result.append("\n\n背景介绍\n").append(mBackground).append("\n\n技能");
		for (Ability ability : abilities) {
			result.append("\n").append(ability.mHotkey).append(ability.mName).append(" : ").append(ability.getDes());
		}
		// The strategy block is added only when loadStrategy found text. That text is HTML, so it
		// goes through Html.fromHtml before being appended, followed by the item names joined with
		// ";".
		if (Utils.exist(mStrategyDes)) {
			result.append("\n\n出装攻略\n").append(Html.fromHtml(mStrategyDes)).append("\n").append(TextUtils.join(";", mItems));
		}
		return result.toString();
	}


	// 持久保存我的item
	public void saveMyItems(Context ctx, String value) {
		// The value is stored wrapped as a JSON object {"items": value} under the key mKey +
		// "_item", then committed.
		if (Utils.exist(value)) {
			JSONObject jobj = new JSONObject();
			try {
				jobj.put("items", value);
			} catch (JSONException e) {
			}
			ConfigHelper.GetInstance(ctx).saveKey(mKey + "_item",jobj.toString());
			ConfigHelper.GetInstance(ctx).commit();
		}
	}
	// 读取保存的item
	public String getMyItems(Context ctx){
		String value = ConfigHelper.GetInstance(ctx).loadKey(mKey + "_item");
		String result ="";
		// The result is an empty string when nothing is stored or when the stored text is not
		// valid JSON.
		if (Utils.exist(value)) {
			JSONObject jobj;
			try {
				jobj = new JSONObject(value);
				result = jobj.optString("items");
			} catch (JSONException e) {
			}
		}
		return result;
	}
}
