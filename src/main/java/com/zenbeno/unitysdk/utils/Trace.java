package com.zenbeno.unitysdk.utils;

import android.util.Log;

public class Trace {
	/**
	 * A null message, such as an exception's without one, is logged as "null".
	 */
	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void printStackTrace(Exception e) {
		Log.e("ZenbeNoSDKPlugin", Log.getStackTraceString(e));
	}
}
