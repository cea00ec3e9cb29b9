/*
 * Menu button that passes its item's op parameter to MenuActivity.onMenuResult when clicked,
 * unlike the outer-URL button, which calls openOuterURL.
 */
package com.zenbeno.unitysdk.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.protocol.MenuItem;

public class GtMenuButtonInnerURL extends GtMenuButtonBase {
    String webURL;
    public GtMenuButtonInnerURL(Context context, AttributeSet attrs, int defStyleAttr, MenuItem menuItem, int size) {
        super(context, attrs, defStyleAttr, menuItem, size);
        webURL = menuItem.getOpParam();
    }
    protected void doClick(View v) {
        MenuActivity.onMenuResult(webURL);
    }
}
