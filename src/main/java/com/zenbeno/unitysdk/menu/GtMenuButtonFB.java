/*
 * Menu button whose click reports the fixed result "FB" to MenuActivity.onMenuResult, whatever
 * parameter the item carries.
 */
package com.zenbeno.unitysdk.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.protocol.MenuItem;

public class GtMenuButtonFB extends GtMenuButtonBase {

    public GtMenuButtonFB(Context context, AttributeSet attrs, int defStyleAttr, MenuItem menuItem, int size) {
        super(context, attrs, defStyleAttr, menuItem, size);
    }

    protected void doClick(View v) {
        MenuActivity.onMenuResult("FB");
    }

}
