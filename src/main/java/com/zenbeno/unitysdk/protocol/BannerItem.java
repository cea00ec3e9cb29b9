/*
 * Reads one banner from its JSON object with the opt getters, so a missing key gives an empty
 * string or false, and hands the image URL to ImageItem.
 */
package com.zenbeno.unitysdk.protocol;

import org.json.JSONObject;

/**
 * A banner of the banner server's answer.
 */
public class BannerItem extends ImageItem {
	private final String bannerId;
	private final String clickURL;
	private final boolean enable;

	public BannerItem(JSONObject json) {
		super(json.optString("imageURL"));
		bannerId = json.optString("bannerId");
		clickURL = json.optString("clickURL");
		enable = json.optBoolean("enable");
	}

	public String getBannerId() {
		return bannerId;
	}

	public String getClickURL() {
		return clickURL;
	}

	public boolean isEnable() {
		return enable;
	}
}
