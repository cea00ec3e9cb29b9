package com.zenbeno.unitysdk.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenbeno.unitysdk.protocol.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads each item's image (http, https or file URL) into the app's cache on a background
 * thread, then runs onDone on the main thread.
 */
public class ImageItemDownloader {
	private final Context context;
	private final Iterable<? extends ImageItem> items;
	private final String filePrefix;
	private final Runnable onDone;

	public ImageItemDownloader(Context context, Iterable<? extends ImageItem> items, String filePrefix, Runnable onDone) {
		this.context = context;
		this.items = items;
		this.filePrefix = filePrefix;
		this.onDone = onDone;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int index = 0;
				for (ImageItem item : items) {
					File file = new File(context.getCacheDir(), filePrefix + "_" + index++);
					try {
						download(item.getImageURL(), file);
						item.setLocalFilePath(file.getAbsolutePath());
					} catch (Exception e) {
						// The item keeps no path; its screen shows it without an image.
						Log.w("ZenbeNoSDKPlugin", "ImageItemDownloader " + item.getImageURL() + ": " + e);
					}
				}
				new Handler(Looper.getMainLooper()).post(onDone);
			}
		}).start();
	}

	private static void download(String url, File file) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
