/*
 * A draggable floating icon button that overlays an Activity's content frame and opens
 * MenuActivity when tapped. attach decodes and sizes the icon, registers the button in MenuWrapper
 * and adds it to the screen on the UI thread. onLayout keeps the button inside the root view and
 * rebuilds the per-axis drag ranges that the touch listener uses. A touch that barely moves counts
 * as a tap: the button shrinks and then launches the menu, while a longer drag moves it and docks
 * it to an edge. The fading flag is shared by both animation helpers and blocks taps while an
 * animation runs.
 */
package com.zenbeno.unitysdk.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.common.AndroidUtility;
import com.zenbeno.unitysdk.common.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class GtFloatingButton extends ImageButton {
    /**
     * Gap in pixels kept between the button and the root view's edges, used both by the clamping
     * in onLayout and as the lower bound of each drag range.
     */
    private static float MARGIN = 1f;

    /**
     * Base icon size that adjustImage scales, by screen size or by density, to get the bitmap's
     * edge length in pixels.
     */
    private static final float sizeDP = 60;
    /**
     * Drag limits per axis, created by onLayout; the touch listener dereferences them, so touches
     * can only be handled after the first layout pass.
     */
    private RangeFloat rangeX = null;
    private RangeFloat rangeY = null;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; each move offsets the ranges by the
     * total distance from this point, not from the previous move.
     */
    private float oriRawX;
    private float oriRawY;
    /**
     * True while a scale or alpha animation runs; asClick ignores taps until it is cleared.
     */
    private boolean fading = false;
    /**
     * Set when attach gets no icon path, in which case the button is never added to the screen.
     */
    private boolean initFail = false;
    private Activity activity = null;

    private void bindEvent() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        oriRawX = event.getRawX();
                        oriRawY = event.getRawY();

                        // Records the view's starting position, so later offsets and the tap test
                        // are measured from where the gesture began.
                        rangeX.setOri(v.getX());
                        rangeY.setOri(v.getY());

                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(rangeX.distance()) < 5 && Math.abs(rangeY.distance()) < 5) {//实际计算位移是浮点数
                            asClick();//单击
                        } else {//拖动
                            // A gesture that moved 5 pixels or more on either axis is a drag, so
                            // the button snaps to an edge instead of opening the menu.
                            DockToEdge();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        //拖动
                        rangeX.offset(event.getRawX() - oriRawX);
                        rangeY.offset(event.getRawY() - oriRawY);

                        // Applies the positions the ranges hold after the offset, then raises the
                        // button above its sibling views.
                        v.setX(rangeX.getCur());
                        v.setY(rangeY.getCur());

                        v.refreshDrawableState();
                        v.bringToFront();
                    }
                    // Move events are consumed here; DOWN and UP reach the final return true, and
                    // other actions, such as cancel, are left unconsumed.
                    return true;
                    default:
                        return false;
                }

                return true;
            }
        });
    }

    public GtFloatingButton(Context context) {
        this(context, null);
    }

    public GtFloatingButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GtFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindEvent();
    }

    public boolean IsInitFail() {
        return initFail;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        View root = getRootView();

        // Bounds are measured against the root view, so the button stays inside the window with
        // MARGIN pixels on each side; for example, a 1080-pixel-wide root and a 180-pixel-wide
        // button give a right bound of 899.
        float right_bound = root.getWidth() - getWidth() - MARGIN;
        float bottom_bound = root.getHeight() - getHeight() - MARGIN;

        // Pulls the button back inside if a layout pass left it outside the bounds.
        if (this.getX() < MARGIN)
            this.setX(MARGIN);
        else if (this.getX() > right_bound)
            this.setX(right_bound);
        if (this.getY() < MARGIN)
            this.setY(MARGIN);
        else if (this.getY() > bottom_bound)
            this.setY(bottom_bound);

        // The ranges are rebuilt on every layout pass, so they follow changes in the root's or the
        // button's size.
        rangeX = new RangeFloat(MARGIN, right_bound);
        rangeY = new RangeFloat(MARGIN, bottom_bound);
    }

    /**
     * Stores the activity that detach, showMenu, show and hide all rely on, so it must run first.
     * A null icon only sets initFail and returns, leaving the button unattached. Adding the view
     * to the content frame is posted through runOnUiThread.
     */
    public void attach(final Activity activity, String icon, boolean visible) {
        Log.d("ZenbeNoSDKPlugin", "attach: visible " + visible);
        Log.d("ZenbeNoSDKPlugin", activity.getLocalClassName());
        this.activity = activity;
        if (icon == null) {
            initFail = true;
            return;
        }
        // Wrap-content params with left, vertically centred gravity place the button at the left
        // edge, halfway down the content frame.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.LEFT));

        adjustImage(icon);
        setVisibility(visible ? VISIBLE : INVISIBLE);
        // MenuActivity shows this button again, or detaches it, through MenuWrapper when it closes
        MenuWrapper.mainBtn = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout layout = activity.findViewById(android.R.id.content);
                layout.addView(GtFloatingButton.this);
                bringToFront();
            }
        });
    }

    /**
     * Decodes the icon file and fits it into a square of block_width pixels through
     * AndroidUtility.maxBitmap.
     */
    private void adjustImage(String localPath) {
        Bitmap bm = BitmapFactory.decodeFile(localPath);

        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float density = getContext().getResources().getDisplayMetrics().density;
        // xxhdpi = 480, xhdpi = 320, hdpi = 240,
        int block_width;

        // The screen-based size is used unless half the width or half the height equals
        // densityDpi. For example, 1080x1920 at 480 dpi gives 540 and 960, neither equal to 480,
        // so block_width = 60 * (1080 / 320), and integer division makes that 60 * 3 = 180 pixels.
        if (width / 2 - densityDpi != 0 && height / 2 - densityDpi != 0) {
            block_width = (int) (sizeDP * ((width < height ? width : height) / 320) + 0.5f);
        } else {
            // For example, a density of 3.0 gives 60 * 3 + 0.5, truncated to 180 pixels.
            block_width = (int) (sizeDP * density + 0.5f);
        }

        bm = AndroidUtility.maxBitmap(bm, block_width, block_width);
        setImageBitmap(bm);
    }

    /**
     * Removes the button from the stored activity's content frame; any exception, such as one
     * raised when attach never stored an activity, is only logged.
     */
    public void detach() {
        try {
            FrameLayout layout = activity.findViewById(android.R.id.content);
            layout.removeView(GtFloatingButton.this);
        } catch (Exception ex) {
            Log.d("ZenbeNoSDKPlugin", "detach: Floating Button" + ex.getMessage());
        }
    }

    private void DockToEdge() {
        // Snaps along the axis whose getShorterBound is smaller, changing only that coordinate to
        // the value calcBound returns.
        if (rangeX.getShorterBound() <= rangeY.getShorterBound()) {
            setX(rangeX.calcBound());
        } else {
            setY(rangeY.calcBound());
        }
        refreshDrawableState();
        bringToFront();
    }

    /**
     * Shrinks the button to nothing over 100 ms and then opens the menu; taps during a running
     * animation are dropped.
     */
    private void asClick() {
        if (fading)
            return;
        scaleAnim(1f, 0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                showMenu();
            }
        });
    }

    /**
     * Hides the button before launching MenuActivity; playShowAnim and show both make it visible
     * again.
     */
    private void showMenu() {
        setVisibility(INVISIBLE);
        Intent intent = new Intent();
        intent.setClass(activity, MenuActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reverses the tap animation, growing the button from scale 0 back to 1, and raises it above
     * its siblings when done.
     */
    public void playShowAnim() {
        setVisibility(VISIBLE);
        scaleAnim(0, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                refreshDrawableState();
                bringToFront();
            }
        });
    }

    /**
     * True always runs show, even when the button is already visible, while false hides it only if
     * it is currently visible.
     */
    public void setShowable(boolean visible) {
        Log.d("ZenbeNoSDKPlugin", "setShowable: visible " + visible + "Icon Visible : " + getVisibility());
        if (visible) {
            show();
        } else if (!visible && getVisibility() == View.VISIBLE) {
            hide();
        }
    }

    /**
     * Fades in over 500 ms on the UI thread; visibility is set first so that the fade can be seen.
     */
    private void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
                refreshDrawableState();
                bringToFront();
                alphaAnim(0, 1f, null);
            }
        });
    }

    /**
     * Fades out and only then sets INVISIBLE, so the button stays visible and touchable until the
     * fade ends.
     */
    private void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alphaAnim(1f, 0, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        GtFloatingButton.this.setVisibility(INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Animates scale from src to dst over 100 ms while holding alpha at 1, with fading set until
     * the end; the caller's listener is added after the one that clears fading.
     */
    private void scaleAnim(float src, float dst, AnimatorListenerAdapter listener) {
        fading = true;

        List<Animator> animators = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(GtFloatingButton.this,
                AnimatorUtils.scaleX(src, dst),
                AnimatorUtils.scaleY(src, dst),
                AnimatorUtils.alpha(1.f, 1.f));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fading = false;
            }
        });

        if (listener != null)
            animator.addListener(listener);

        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(100);
        animators.add(animator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    /**
     * Same pattern as scaleAnim, applied to opacity over 500 ms with deceleration, while scale is
     * held at 1 so a button left at scale 0 by a tap shows at full size.
     */
    private void alphaAnim(float src, float dst, AnimatorListenerAdapter listener) {
        fading = true;
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(GtFloatingButton.this,
                AnimatorUtils.alpha(src, dst)
                , AnimatorUtils.scaleX(1.f, 1.f)
                , AnimatorUtils.scaleY(1.f, 1.f));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
        animators.add(animator);

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fading = false;
            }
        });
        if (listener != null)
            animator.addListener(listener);


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

}
