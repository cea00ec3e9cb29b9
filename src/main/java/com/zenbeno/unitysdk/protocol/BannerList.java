/*
 * Builds BannerItems from the JSON array and loads the ids set aside from shared preferences, only
 * when they were saved under today's date. getEnableBanners filters on each banner's enable flag
 * and on that set; setIgnoreBanner adds to it in memory, and saveIgnoreList stores it with today's
 * date.
 */
package com.zenbeno.unitysdk.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The banners of the banner server's answer, with those set aside for today.
 */
public class BannerList extends ArrayList<BannerItem> {
	private static final String PREFS = "gt_banner";
	private static final String IGNORE_DATE = "ignore_date";
	private static final String IGNORE_IDS = "ignore_ids";

	/**
	 * Fixed when the list is built, so a list kept past midnight saves its ids under the day it
	 * was created.
	 */
	private final String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	private final Set<String> ignoreIds = new HashSet<>();

	/**
	 * Ids set aside on an earlier day are forgotten.
	 */
	public BannerList(JSONArray items, Context context) {
		for (int i = 0; items != null && i < items.length(); i++) {
			add(new BannerItem(items.optJSONObject(i)));
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// An older date, or none saved yet where the default never matches a date, leaves the set
		// empty.
		if (today.equals(prefs.getString(IGNORE_DATE, ""))) {
			ignoreIds.addAll(prefs.getStringSet(IGNORE_IDS, new HashSet<String>()));
		}
	}

	/**
	 * The enabled banners that are not set aside today.
	 */
	public List<BannerItem> getEnableBanners() {
		List<BannerItem> banners = new ArrayList<>();
		for (BannerItem banner : this) {
			if (banner.isEnable() && !ignoreIds.contains(banner.getBannerId())) {
				banners.add(banner);
			}
		}
		return banners;
	}

	public void setIgnoreBanner(String bannerId) {
		ignoreIds.add(bannerId);
	}

	public void saveIgnoreList(Context context) {
		// A copy is stored because the set held by shared preferences must not change afterwards,
		// and later setIgnoreBanner calls add to ignoreIds.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(IGNORE_DATE, today)
				.putStringSet(IGNORE_IDS, new HashSet<>(ignoreIds))
				.apply();
	}
}
