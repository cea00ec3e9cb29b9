/*
 * Keeps every subclass in immersive full screen by hiding the status bar, the navigation bar and
 * the action bar on create, on resume and each time the window regains focus.
 */
package com.zenbeno.unitysdk.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public class FullScreenAcivity extends PreventDisposeActivity {
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setFullScreenMode();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setFullScreenMode();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Under the non-sticky immersive flag, an edge swipe brings the bars back, and this call
		// hides them again once focus returns.
		if (hasFocus) {
			setFullScreenMode();
		}
	}

	private void setFullScreenMode() {
		final View decorView = getWindow().getDecorView();

		if (decorView != null) {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
	}
}
