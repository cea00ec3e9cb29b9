package com.zenbeno.unitysdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with the loading animation over its title.
 */
public class GtProgressDialog extends Dialog {
	private final TextView title;

	private GtProgressDialog(Activity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only dismissProgressDialog closes it, so SDKProxyHelper never keeps one nobody sees.
		setCancelable(false);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.addView(new GIFView(activity));
		title = new TextView(activity);
		content.addView(title);
		setContentView(content);
	}

	public static GtProgressDialog create(Activity activity, String title) {
		GtProgressDialog dialog = new GtProgressDialog(activity);
		dialog.SetTitle(title);
		return dialog;
	}

	public void SetTitle(String text) {
		title.setText(text);
	}
}
