/*
 * Shows banner images one at a time over the game and reports to Unity when the screen closes.
 * initBanner keeps the server's banner array in a static field. onCreate turns that array into a
 * BannerList and has ImageItemDownloader fetch the images; the downloader's callback runs
 * showBanner, which queues the enabled banners. Each banner is decoded from its local file and
 * faded in, while onNext and onDontShowToday fade it out before the next one is shown. When the
 * queue runs out, the whole content fades and finish saves the ignore list and sends
 * OnBannerResult.
 */
package com.zenbeno.unitysdk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.common.AnimatorUtils;
import com.zenbeno.unitysdk.common.TextId;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.protocol.BannerItem;
import com.zenbeno.unitysdk.protocol.BannerList;
import com.zenbeno.unitysdk.task.ImageItemDownloader;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerActivity extends FullScreenAcivity {
	private static String UNITY_SEND_CALLBACK = "OnBannerResult";
	/**
	 * Rebuilt from bannerJSON on every onCreate and read again by finish to save the ignore list.
	 */
	private static BannerList banners;
	/**
	 * Written by initBanner and read by onCreate, so initBanner must run before the screen opens
	 * or the screen finishes at once.
	 */
	private static JSONArray bannerJSON;
	private BannerItem curBanner;
	private Queue<BannerItem> bannerQueue;
	private boolean fading = false;

	/**
	 * Stores the banner list of a server response; the list is kept only
	 * when the "result" field is "0".
	 * 
	 * @param jsonData
	 *          JSON text with "result" and "message" fields
	 */
	static public void initBanner(String jsonData) {
		try {
			JSONObject json = new JSONObject(jsonData);
			String result = json.getString("result");

			// For example, "0" keeps the list, while "1" only logs and returns, so any array
			// stored earlier stays in place.
			if (!result.equalsIgnoreCase("0")) {
				Log.d("ZenbeNoSDKPlugin", "initBanner jsonData: " + result);
				return;
			}

			// optJSONArray gives null when "message" is missing or is not an array; onCreate then
			// finishes without showing anything.
			bannerJSON = json.optJSONArray("message");
		} catch (Exception e) {
			Log.d("ZenbeNoSDKPlugin", "initBanner : " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When checkStatus fails, the screen stops here with no layout set.
		if (!checkStatus(getLocalClassName())) {
			return;
		}

		setContentView(R.layout.gt_banner);

		TextView txt = (TextView) findViewById(R.id.not_show_today_text);
		txt.setText(i18n.get(this, TextId.not_show_today));

		// A missing array still goes through finish, so Unity gets its callback even when there is
		// nothing to show.
		if (bannerJSON == null) {
			finish();
			return;
		}

		banners = new BannerList(bannerJSON, this);

		try {
			// showBanner runs only from this callback, so no banner is shown until the downloader
			// reports back.
			new ImageItemDownloader(this, banners, "gt_banner", new Runnable() {
				@Override
				public void run() {
					showBanner(banners);
				}
			}).execute();
		} catch (Exception e) {
			Log.w("ZenbeNoSDKPlugin", e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void finish() {
		// finish is the single exit for every path here, so the saved ignore list and the Unity
		// message happen once per close.
		super.finish();
		if (banners != null) {
			banners.saveIgnoreList(this);
		}

		UnityPlayer
				.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, "");
	}

	/**
	 * Does nothing before the first banner is shown or when the banner has no click URL; otherwise
	 * hands the URL to any app that handles ACTION_VIEW.
	 */
	public void openURL(View view) {
		if (curBanner == null) {
			return;
		}
		String url = curBanner.getClickURL();

		if (url == null || url.isEmpty()) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public void onNext(View view) {
		fadeNext();
	}

	public void onDontShowToday(View view) {
		// The ignore mark lives only in banners until finish calls saveIgnoreList.
		banners.setIgnoreBanner(curBanner.getBannerId());
		fadeNext();
	}

	public void showBanner(BannerList banners) {
		// The LinkedList copy lets showNext remove entries without touching the BannerList.
		bannerQueue = new LinkedList<>(banners.getEnableBanners());

		if (bannerQueue.isEmpty()) {
			finish();
			return;
		}

		findViewById(R.id.banner_progress_view).setVisibility(View.INVISIBLE);
		findViewById(R.id.banner_main_view).setVisibility(View.VISIBLE);
		showNext();
	}

	private void showNext() {
		if (bannerQueue.isEmpty()) {
			fadeClose();
			return;
		}

		curBanner = bannerQueue.remove();

		// Skips disabled entries by recursing; the recursion stops on an empty queue, which closes
		// the screen.
		if (!curBanner.isEnable()) {
			showNext();
			return;
		}

		Bitmap bitmap = BitmapFactory.decodeFile(curBanner.getLocalFilePath());
		BitmapDrawable draw = new BitmapDrawable(getResources(), bitmap);
		((ImageView) findViewById(R.id.banner_main_image)).setImageDrawable(draw);
		fadeIn();
	}

	private void fadeIn() {
		// Clearing the flag as the fade-in starts lets taps count again during the fade-in.
		fading = false;
		// fadeNext left banner_main_view at alpha 0, so the new image rises from transparent over
		// 300 ms.
		Animator fadein = ObjectAnimator
				.ofPropertyValuesHolder(findViewById(R.id.banner_main_view),
						AnimatorUtils.alpha(0.0f, 1.0f));
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setDuration(300);

		List<Animator> animatorList = new ArrayList<>();
		animatorList.add(fadein);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animatorList);
		animatorSet.start();
	}

	/**
	 * showNext waits for the fade-out to end so the image is never swapped while visible. Taps
	 * from then until the next banner fades in, or the screen closes, are ignored.
	 */
	private void fadeNext() {
		if (fading)
			return;
		fading = true;
		View view = findViewById(R.id.banner_main_view);
		fadeOut(view, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				showNext();
			}
		});
	}

	private void fadeClose() {

		// Fades the whole content view rather than only the banner, and finishes when that fade
		// ends.
		View view = findViewById(android.R.id.content);
		fadeOut(view, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				finish();
			}
		});
	}

	/**
	 * Both fadeNext and fadeClose use this 300 ms fade from alpha 1 to 0, and the caller's
	 * listener chooses what happens at the end.
	 */
	private void fadeOut(View view, AnimatorListenerAdapter animatorListenerAdapter) {
		Animator fadeout = ObjectAnimator.ofPropertyValuesHolder(view,
				AnimatorUtils.alpha(1.0f, 0.0f));
		fadeout.setInterpolator(new DecelerateInterpolator());
		fadeout.setDuration(300);
		fadeout.addListener(animatorListenerAdapter);

		List<Animator> animatorList = new ArrayList<>();
		animatorList.add(fadeout);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(animatorList);
		animatorSet.start();
	}
}
