package com.zenbeno.unitysdk.protocol;

import org.json.JSONObject;

/**
 * A menu entry of the menu server's answer; option 0 is the logo, 1 the close item.
 */
public class MenuItem extends ImageItem {
	private final String displayName;
	private final int option;
	private final String opParam;

	public MenuItem(JSONObject json) {
		super(json.optString("iconURL"));
		displayName = json.optString("displayName");
		option = json.optInt("option");
		opParam = json.optString("opParam");
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getOption() {
		return option;
	}

	public String getOpParam() {
		return opParam;
	}
}
