package com.zenbeno.unitysdk.floatmenu;

import android.graphics.Bitmap;

/**
 * One entry of the float menu. FloatMenuView reads the package-private fields to draw it.
 */
public class FloatItem {
    String title;
    public int option;
    int titleColor;
    int bgColor;
    Bitmap icon;
    String dotNum;
    private String webURL;

    public FloatItem(String title, int option, int titleColor, int bgColor, Bitmap icon, String dotNum, String webURL) {
        this.title = title;
        this.option = option;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
        this.webURL = webURL;
    }

    /**
     * The URL the item opens, or an empty string when it has none.
     */
    public String getWebURL() {
        return webURL;
    }
}
