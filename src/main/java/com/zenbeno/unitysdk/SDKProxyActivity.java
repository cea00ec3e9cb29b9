/*
 * Unity host activity that forwards its lifecycle, activity results and new intents to the
 * SDKProxyHelper singleton, and keeps the player running and focused in multi-window mode.
 */
package com.zenbeno.unitysdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class SDKProxyActivity extends UnityPlayerNativeActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// quit old player before create new one
		if (mUnityPlayer != null) {
			// Quitting and clearing any old player lets super.onCreate build a fresh one, which is
			// then handed to the helper.
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}

		// create the new one
		super.onCreate(savedInstanceState);		
		SDKProxyHelper.instance().onCreate(mUnityPlayer);
	}
	

	@Override
	protected void onDestroy() {
		SDKProxyHelper.instance().onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKProxyHelper.instance().onPause();

		// On API 24 and newer in multi-window mode the pause is followed at once by the resume
		// path, so the player and helper stay active while still visible.
		if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode()) {
			onResume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKProxyHelper.instance().onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKProxyHelper.instance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the helper sees the intent; super.onNewIntent is not called.
		SDKProxyHelper.instance().onNewIntent(intent);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// In multi-window mode, keep the Unity player focused even when the window loses focus
		if (Build.VERSION.SDK_INT >= 24 && isInMultiWindowMode() && !hasFocus) {
			super.onWindowFocusChanged(true);
		}
	}
}
