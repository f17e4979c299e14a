/*
 * Constants for the JSON file names and the storage directories; each directory is
 * BitmapToolkit.DIR_DEFAULT plus mandi_wemoba/ plus a subfolder, so DIR_JSON, for example, ends in
 * mandi_wemoba/json/.
 */
package com.velvono.wemoba.data;

import com.velvono.common.utils.BitmapToolkit;

public class Const {
	public static final String FILE_HERO_LIST = "heroes.json";
	public static final String FILE_ITEM_LIST = "items.json";
	public static final String FILE_STRATEGY_LIST = "strategy.json";

	public static final String DIR = BitmapToolkit.DIR_DEFAULT + "mandi_wemoba/";
	public static final String DIR_IN = BitmapToolkit.DIR_DEFAULT + "mandi_wemoba/";
	public static final String DIR_JSON = DIR + "json/";
	public static final String DIR_SOUND = DIR + "ogg/";
	public static final String DIR_IMAGE_CACHE = DIR + "image_cache/";
	public static final String DIR_SKINS = DIR + "all_skins/";
	public static final String DIR_SKINS_JSON = DIR + "all_skins_json/";
	public static final String DIR_MUSIC = DIR + "music/";

}
