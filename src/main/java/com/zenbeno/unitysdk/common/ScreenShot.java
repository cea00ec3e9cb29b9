/*
 * Draws the Unity activity's window into a bitmap on the UI thread, writes it as a timestamped PNG
 * and reports the file's path to a Unity object through UnitySendMessage.
 */
package com.zenbeno.unitysdk.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the current activity's screen as a PNG in the app's pictures directory.
 */
public class ScreenShot {
	/**
	 * Sends gameObject.methodName the saved file's path, or "" when it could not be saved.
	 */
	public void startAccountScreenShot(final String gameObject, final String methodName) {
		final Activity activity = UnityPlayer.currentActivity;
		// Drawing the view has to happen on the UI thread, while the caller may be on Unity's own
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String path = "";
				try {
					View view = activity.getWindow().getDecorView();
					// A window not laid out yet has zero width or height, which makes createBitmap
					// throw, so path stays empty.
					Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
					view.draw(new Canvas(bitmap));
					// Names go down to the second, so two shots within one second write the same
					// file.
					String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
					File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "account_" + name + ".png");
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					} finally {
						out.close();
					}
					path = file.getAbsolutePath();
				} catch (Exception e) {
					Log.w("ZenbeNoSDKPlugin", "startAccountScreenShot: " + e);
				}
				// Sent after success and after failure alike, so Unity gets exactly one reply for
				// each call.
				UnityPlayer.UnitySendMessage(gameObject, methodName, path);
			}
		});
	}
}
