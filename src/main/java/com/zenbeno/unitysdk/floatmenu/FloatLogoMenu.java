/*
 * Builder collects the settings, and showWithListener builds the menu and calls show, which adds
 * the logo to the activity's content at the chosen edge, centred vertically. menuView is the open
 * flag: a logo tap with it null builds a FloatMenuView under the logo, otherwise removes it and
 * tells the menu listener dismiss. An item tap first closes the items, then reports the position
 * and title to the menu listener and the view to the item listener. hide detaches both views but
 * keeps the logo, so show can add it again later.
 */
package com.zenbeno.unitysdk.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * A logo floating over the activity's content at the left (location 0) or right (location 1)
 * edge. Tapping it opens a FloatMenuView beside it; tapping it again closes the items.
 */
public class FloatLogoMenu {
    private final Activity activity;
    private final List<FloatItem> items;
    private final Drawable bgDrawable;
    private final Bitmap endImage;
    private final int gravity;
    private final boolean rightSide;
    private final boolean drawRedPoint;
    private final FloatMenuView.OnMenuClickListener menuListener;
    private final FloatMenuView.OnItemClickListener itemListener;
    private final ImageView logoView;
    /** The open items, or null while they are closed. */
    private FloatMenuView menuView;

    private FloatLogoMenu(Builder b, FloatMenuView.OnMenuClickListener menuListener,
                          FloatMenuView.OnItemClickListener itemListener) {
        this.activity = b.activity;
        this.items = b.floatItems;
        this.bgDrawable = b.bgDrawable;
        // Any location other than 1 counts as left: 0, 2 or -1 all give the left edge.
        this.rightSide = b.location == 1;
        this.endImage = rightSide ? b.rightEndBg : b.leftEndBg;
        // newParams gives the logo and the item strip this same gravity, so the strip sits at the
        // same edge and height as the logo.
        this.gravity = Gravity.CENTER_VERTICAL | (rightSide ? Gravity.RIGHT : Gravity.LEFT);
        this.drawRedPoint = b.drawRedPointNum;
        this.menuListener = menuListener;
        this.itemListener = itemListener;

        logoView = new ImageView(activity);
        logoView.setImageBitmap(b.logo);
        // Without the circle the logo has no background and backMenuColor goes unused.
        if (b.drawCircleBg) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(b.backMenuColor);
            logoView.setBackground(circle);
        }
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView == null) {
                    openItems();
                } else {
                    // dismiss is sent only when a logo tap closes the items, not when an item tap
                    // does.
                    closeItems();
                    if (FloatLogoMenu.this.menuListener != null)
                        FloatLogoMenu.this.menuListener.dismiss();
                }
            }
        });
    }

    /**
     * Adds the logo to the activity's content unless it is already there.
     */
    public void show() {
        // Adding a view that already has a parent throws, so a repeated show has to return here.
        if (logoView.getParent() != null)
            return;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        // With no content view yet the logo stays detached, and a later show tries again.
        if (content == null) {
            Log.d("ZenbeNoSDKPlugin", "FloatLogoMenu show: no content view");
            return;
        }
        content.addView(logoView, newParams());
    }

    /**
     * Removes any open items and the logo. Safe to call while an item tap is being handled.
     */
    public void hide() {
        // Clearing menuView first means a logo shown again starts closed.
        closeItems();
        ViewGroup parent = (ViewGroup) logoView.getParent();
        if (parent != null)
            parent.removeView(logoView);
    }

    private FrameLayout.LayoutParams newParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
    }

    /**
     * Adds the items just below the logo, so the logo stays drawn over the position 0 item.
     */
    private void openItems() {
        // The strip goes into the logo's own parent, so with the logo not shown or no item list a
        // tap leaves menuView null and does nothing.
        ViewGroup parent = (ViewGroup) logoView.getParent();
        if (parent == null || items == null)
            return;
        menuView = new FloatMenuView(activity, items, bgDrawable, endImage, rightSide, drawRedPoint,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the item's index in items, set by FloatMenuView, so it
                        // indexes the list directly.
                        int position = (Integer) v.getTag();
                        // Closing before the callbacks lets a listener call hide or show without
                        // finding a stale menuView.
                        closeItems();
                        if (menuListener != null)
                            menuListener.onItemClick(position, items.get(position).title);
                        if (itemListener != null)
                            itemListener.onItemClick(v);
                    }
                });
        // Inserting at the logo's index moves the logo one place later, so it is drawn on top of
        // the strip: with the logo at child 3, the strip takes 3 and the logo moves to 4.
        parent.addView(menuView, parent.indexOfChild(logoView), newParams());
    }

    private void closeItems() {
        if (menuView == null)
            return;
        // The parent is read from the strip itself, so it is removed even when the logo has
        // already been taken off.
        ViewGroup parent = (ViewGroup) menuView.getParent();
        if (parent != null)
            parent.removeView(menuView);
        menuView = null;
    }

    /**
     * Collects the menu's settings; showWithListener builds and shows it.
     */
    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean drawCircleBg;
        private int backMenuColor;
        private Drawable bgDrawable;
        /**
         * Kept by reference, and each open builds a new strip from it, so changes to the list show
         * at the next open.
         */
        private List<FloatItem> floatItems;
        /**
         * Stays 0, the left edge, when defaultLocation is never called.
         */
        private int location;
        private boolean drawRedPointNum;
        private Bitmap leftEndBg;
        private Bitmap rightEndBg;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean drawCircleBg) {
            this.drawCircleBg = drawCircleBg;
            return this;
        }

        public Builder backMenuColor(int color) {
            this.backMenuColor = color;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        /** 0 puts the logo at the left edge, 1 at the right edge. */
        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        public Builder setLeft_endbg(Bitmap leftEndBg) {
            this.leftEndBg = leftEndBg;
            return this;
        }

        public Builder setRight_endbg(Bitmap rightEndBg) {
            this.rightEndBg = rightEndBg;
            return this;
        }

        /**
         * Each call makes a new menu with its own logo view, so calling it twice shows two logos.
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener menuListener,
                                              FloatMenuView.OnItemClickListener itemListener) {
            FloatLogoMenu menu = new FloatLogoMenu(this, menuListener, itemListener);
            menu.show();
            return menu;
        }
    }
}
