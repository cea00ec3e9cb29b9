package com.zenbeno.unitysdk.protocol;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The items of the menu server's answer, in its order.
 */
public class MenuList extends ArrayList<MenuItem> {
	/**
	 * The answer carries no icon size, so the arc menu's buttons take the floating button's 60 dp.
	 */
	private static final int ICON_SIZE_DP = 60;

	public MenuList(JSONArray items) {
		for (int i = 0; items != null && i < items.length(); i++) {
			add(new MenuItem(items.optJSONObject(i)));
		}
	}

	public int getIconSize() {
		return ICON_SIZE_DP;
	}
}
