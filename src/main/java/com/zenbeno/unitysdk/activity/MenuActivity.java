/*
 * Shows an arc of menu buttons over the game and reports the user's choice to Unity.
 * setMenuContent stores the menu list before the screen opens. onCreate publishes the live
 * instance in ins and adds one button per known option to a hidden ArcLayout. On the first window
 * focus, showMenu sizes the arc from the screen and pops the items out of the center item one
 * after another. hideMenu, reached by tapping the arc, pressing back or calling hideInstance,
 * pulls all items back together and then restores or detaches the floating button through
 * MenuWrapper before finishing. The static result, hide and URL methods message Unity and finish
 * any live instance.
 */
package com.zenbeno.unitysdk.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.common.AnimatorUtils;
import com.zenbeno.unitysdk.menu.GtMenuButtonBase;
import com.zenbeno.unitysdk.menu.GtMenuButtonCloseMenu;
import com.zenbeno.unitysdk.menu.GtMenuButtonFB;
import com.zenbeno.unitysdk.menu.GtMenuButtonInnerURL;
import com.zenbeno.unitysdk.menu.GtMenuButtonOuterURL;
import com.zenbeno.unitysdk.menu.MenuWrapper;
import com.zenbeno.unitysdk.protocol.MenuItem;
import com.zenbeno.unitysdk.protocol.MenuList;
import com.ogaclejapan.arclayout.ArcLayout;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends FullScreenAcivity {

	private static String UNITY_SEND_HIDE = "OnMenuUserHide";
	private static MenuActivity ins;
	/**
	 * Must be set through setMenuContent before onCreate, because loadMenuContent iterates it.
	 */
	private static MenuList menuList;
	private static String UNITY_SEND_CALLBACK = "OnMenuResult";
	private ArcLayout arcLayout;
	private View centerItem;

	static public void setMenuContent(MenuList content) {
		menuList = content;
	}

	/**
	 * Does nothing when no menu screen is live.
	 */
	public static void hideInstance(boolean showFloatingButton) {
		if (ins != null) {
			ins.hideMenu(showFloatingButton);
		}
	}

	/**
	 * Unity gets the message even when no menu screen is live.
	 */
	public static void onMenuResult(String msg) {
		UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, msg);
		if (ins != null) {
			ins.finish();
		}
	}

	public static void onMenuHide() {
		UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_HIDE, "");
		if (ins != null) {
			ins.finish();
		}
	}

	public static void openOuterURL(String url) {
		UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK,
				"Outer");
		// The URL is opened from Unity's current activity, so it opens whether or not a menu
		// screen is live.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		UnityPlayer.currentActivity.startActivity(intent);
		if (ins != null) {
			ins.finish();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!checkStatus(getLocalClassName())) {
			return;
		}
		// Set only after checkStatus passes and cleared in onDestroy, so static calls reach only a
		// live instance.
		ins = this;
		setContentView(R.layout.gt_menu);

		arcLayout = (ArcLayout) findViewById(R.id.arc_layout);
		arcLayout.setVisibility(View.INVISIBLE);
		arcLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the arc area outside the buttons hides the menu and brings the floating
				// button back.
				hideMenu(true);
			}
		});

		centerItem = findViewById(R.id.center_item);
		centerItem.setVisibility(View.INVISIBLE);

		loadMenuContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ins == this) {
			ins = null;
		}
	}

	@Override
	public void onBackPressed() {
		hideMenu(true);
		// The default back handling runs right after, without waiting for the hide animation.
		super.onBackPressed();
	}

	private void loadMenuContent() {

		// Every button gets the same icon size from the list.
		int size = menuList.getIconSize();
		GtMenuButtonBase view;

		for (MenuItem item : menuList) {
			view = null;
			// option: 1 close, 2 Facebook, 3 inner URL, 4 outer URL
			switch (item.getOption()) {
				case 1:
					view = new GtMenuButtonCloseMenu(this, null, R.style.Item_Large, item, size);
					break;
				case 2:
					view = new GtMenuButtonFB(this, null, R.style.Item_Large, item, size);
					break;
				case 3:
					view = new GtMenuButtonInnerURL(this, null, R.style.Item_Large, item, size);
					break;
				case 4:
					view = new GtMenuButtonOuterURL(this, null, R.style.Item_Large, item, size);
					break;
			}

			// An option outside 1 to 4 leaves view null, and the item gets no button.
			if (view != null) {
				arcLayout.addView(view);
			}
		}
	}

	private void showMenu() {
		arcLayout.setVisibility(View.VISIBLE);

		List<Animator> animList = new ArrayList<>();

		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		int widthPixels = getResources().getDisplayMetrics().widthPixels;

		// The arc is resized unless half the width or half the height equals densityDpi exactly;
		// in that case it keeps its layout values. For example, 1920x1080 at 480 dpi passes
		// (960-480 and 540-480 are both nonzero), and the landscape branch gives radius
		// (int)(1080*0.45)=486 and axisRadius (int)(486*0.65)=315.
		if (widthPixels / 2 - densityDpi != 0 && heightPixels / 2 - densityDpi != 0) {

			int radius, axisRadius;

			if (widthPixels > heightPixels) {
				radius = (int) (heightPixels * 0.45);
				axisRadius = (int) (radius * 0.65);

			} else if (widthPixels < heightPixels) {
				radius = (int) (widthPixels * 0.45);
				axisRadius = (int) (radius * 0.65);

			} else {
				// A square screen gets the same sizes as landscape.
				radius = (int) (heightPixels * 0.45);
				axisRadius = (int) (radius * 0.65);

			}

			arcLayout.setAxisRadius(axisRadius);
			arcLayout.setRadius(radius);

		}

		// Building the animators resets each item at once to scale 0 at the center, before the set
		// starts.
		for (int i = 0, len = arcLayout.getChildCount(); i < len; i++) {
			animList.add(createShowItemAnimator(arcLayout.getChildAt(i)));
		}

		AnimatorSet animatorSet = new AnimatorSet();
		// Items play one after another at 50 ms each, so n buttons take n*50 ms to appear.
		animatorSet.playSequentially(animList);
		animatorSet.start();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus gain finds the arc INVISIBLE, so the opening animation plays once
		// and reads the view positions after the window is shown.
		if (hasFocus &&
				arcLayout.getVisibility() == View.INVISIBLE) {
			showMenu();
		}
	}

	private Animator createShowItemAnimator(View item) {
		// The offset from the item to the center item; the translation runs from it back to 0, so
		// the item grows out of the center.
		float dx = centerItem.getX() - item.getX();
		float dy = centerItem.getY() - item.getY();

		item.setScaleX(0f);
		item.setScaleY(0f);
		item.setTranslationX(dx);
		item.setTranslationY(dy);

		Animator anim = ObjectAnimator
				.ofPropertyValuesHolder(
						item,
						AnimatorUtils.scaleX(0f, 1f),
						AnimatorUtils.scaleY(0f, 1f),
						AnimatorUtils.translationX(dx, 0f),
						AnimatorUtils.translationY(dy, 0f)
				);

		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(50);

		return anim;
	}

	private void hideMenu(final boolean restoreButton) {

		int childCount = arcLayout.getChildCount();
		List<Animator> animList = new ArrayList<>();

		for (int i = 0; i < childCount; i++) {
			animList.add(createHideItemAnimator(arcLayout.getChildAt(i)));
		}

		// no items to animate: finish right away
		if (animList.isEmpty()) {
			if (restoreButton) {
				MenuWrapper.showMainButton();
			} else {
				MenuWrapper.detachMainButton();
			}
			finish();
			return;
		}

		// All items run together for the same 100 ms, so the end of the last one marks the end of
		// the whole hide.
		animList.get(animList.size() - 1).addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (restoreButton) {
					MenuWrapper.showMainButton();
				} else {
					MenuWrapper.detachMainButton();
				}
				finish();
			}
		});

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(animList);
		animatorSet.start();
	}

	private Animator createHideItemAnimator(final View item) {

		// The reverse of createShowItemAnimator: the item shrinks toward the center while speeding
		// up.
		float dx = centerItem.getX() - item.getX();
		float dy = centerItem.getY() - item.getY();

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				AnimatorUtils.scaleX(1f, 0f),
				AnimatorUtils.scaleY(1f, 0f),
				AnimatorUtils.translationX(0f, dx),
				AnimatorUtils.translationY(0f, dy)
		);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(100);

		return anim;
	}

}
