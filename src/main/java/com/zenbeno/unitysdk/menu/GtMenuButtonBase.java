/*
 * Base menu button that shows an item's icon above its display name, sizes both from the screen,
 * and routes clicks to doClick, which subclasses override to act on the item.
 */
package com.zenbeno.unitysdk.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.zenbeno.unitysdk.common.AndroidUtility;
import com.zenbeno.unitysdk.protocol.MenuItem;

public class GtMenuButtonBase extends Button {

    public GtMenuButtonBase(Context context, AttributeSet attrs, int defStyleAttr, MenuItem menuItem, int size) {
        super(context, attrs, defStyleAttr);
        buildContent(size, menuItem.getLocalFilePath(), menuItem.getDisplayName());
    }

    /**
     * Uses the same rule as the floating button: dp scaled by the shorter screen side divided by
     * 320, unless half a side equals densityDpi, in which case dp is multiplied by density.
     */
    private void buildContent(int dp, String icon, String text) {
        int block_width;

        Bitmap icon_bm = BitmapFactory.decodeFile(icon);

        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        float density = getContext().getResources().getDisplayMetrics().density;
        // xxhdpi = 480, xhdpi = 320, hdpi = 240,

        if (width / 2 - densityDpi != 0 && height / 2 - densityDpi != 0) {
            block_width = (int) (dp * ((width <= height ? width : height) / 320) + 0.5f);

            // Text height is one twenty-fourth of the shorter side in pixels, converted to sp by
            // dividing by density; for example, 1080 gives 45 px, which is 15 sp at density 3. The
            // other branch keeps the default text size.
            int textSize = (int) (((width <= height ? width : height) * 0.25 / 6));
            setTextSize(textSize / density);
        } else {
            block_width = (int) (dp * density + 0.5f);
        }

        icon_bm = AndroidUtility.maxBitmap(icon_bm, block_width, block_width);

        Drawable icon_dr = new BitmapDrawable(getResources(), icon_bm);
        setCompoundDrawablesWithIntrinsicBounds(null, icon_dr, null, null);//左上右下
        setGravity(Gravity.CENTER);
        setText(text);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick(v);
            }
        });
    }

    /**
     * Does nothing here, so a plain base button ignores clicks.
     */
    protected void doClick(View v) {
    }

}
