/*
 * Menu button that hands its item's op parameter to MenuActivity.openOuterURL when clicked.
 */
package com.zenbeno.unitysdk.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.protocol.MenuItem;

public class GtMenuButtonOuterURL extends GtMenuButtonBase {
    String webURL;

    public GtMenuButtonOuterURL(Context context, AttributeSet attrs, int defStyleAttr, MenuItem menuItem, int size) {
        super(context, attrs, defStyleAttr, menuItem, size);
        // Read once at construction, so reassigning the MenuItem's parameter later does not change
        // what a click sends.
        webURL = menuItem.getOpParam();
    }

    protected void doClick(View v) {
        MenuActivity.openOuterURL(webURL);
    }
}
