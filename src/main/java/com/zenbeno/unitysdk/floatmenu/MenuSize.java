package com.zenbeno.unitysdk.floatmenu;

import com.zenbeno.unitysdk.menu.MenuWrapper;

/**
 * Sizes derived from MenuWrapper.logoSize, which must be set before these are called.
 */
public class MenuSize {

    /**
     * Width of the end images: half the logo size, at least 1 pixel.
     */
    public static int getEnd_bg_width() {
        return Math.max(1, MenuWrapper.logoSize / 2);
    }

    /**
     * Height of the end images: the logo size, at least 1 pixel.
     */
    public static int getEnd_bg_height() {
        return Math.max(1, MenuWrapper.logoSize);
    }
}
