package com.zenbeno.unitysdk.activity;

import android.app.Activity;
import android.util.Log;

import com.zenbeno.unitysdk.common.AppStatusManager;

/**
 * Base of the SDK screens. When Android restores the process straight into one of them, the
 * plug-in's start has not run, so the screen closes instead of working on missing state.
 */
public class PreventDisposeActivity extends Activity {
	/**
	 * True while the app status is the one SDKProxyHelper.onCreate set; otherwise finishes.
	 */
	protected boolean checkStatus(String className) {
		if (AppStatusManager.getInstance().getAppStatus() == AppStatusManager.STATUS_NORMAL) {
			return true;
		}
		Log.d("ZenbeNoSDKPlugin", className + " restored without the plug-in's start, finish");
		finish();
		return false;
	}
}
