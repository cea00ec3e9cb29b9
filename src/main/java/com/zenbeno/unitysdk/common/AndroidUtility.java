package com.zenbeno.unitysdk.common;

import android.graphics.Bitmap;

public class AndroidUtility {
	/**
	 * Scales the bitmap to the largest size within maxWidth x maxHeight that keeps its aspect. A
	 * null bitmap, as from a file that could not be decoded, stays null.
	 */
	public static Bitmap maxBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null)
			return null;
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
