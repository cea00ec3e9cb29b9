package com.zenbeno.unitysdk.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Texts by key: those that setLang gave, else the app's string resource of that name, else "".
 */
public class i18n {
	private static i18n INSTANCE = null;
	private final Map<String, String> texts = new HashMap<>();

	public static i18n getIns() {
		if (INSTANCE == null)
			INSTANCE = new i18n();
		return INSTANCE;
	}

	/**
	 * Replaces the texts with those of map. A null map leaves only the string resources.
	 */
	public void init(Activity activity, JSONObject map) {
		texts.clear();
		if (map == null)
			return;
		Iterator<String> keys = map.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			texts.put(key, map.optString(key));
		}
		Log.d("ZenbeNoSDKPlugin", "i18n texts: " + texts.size());
	}

	public static String get(Context context, String key) {
		String text = getIns().texts.get(key);
		if (text != null)
			return text;
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}
}
