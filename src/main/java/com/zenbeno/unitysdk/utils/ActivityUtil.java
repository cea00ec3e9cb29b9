package com.zenbeno.unitysdk.utils;

import android.os.Bundle;

public class ActivityUtil {
	/**
	 * The string extra under key, or "" when there is no bundle or no such string.
	 */
	public static String getExtraString(Bundle bundle, String key) {
		if (bundle == null)
			return "";
		String value = bundle.getString(key);
		return value == null ? "" : value;
	}
}
