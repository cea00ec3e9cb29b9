/*
 * A menu button and a static helper that each ask the user, in a themed confirmation dialog,
 * whether to close the menu. The button reports the choice to MenuActivity, while CliclCloseMenu
 * hides the floating menu through MenuWrapper and stops it from being opened again.
 */
package com.zenbeno.unitysdk.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.common.TextId;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.protocol.MenuItem;
import com.unity3d.player.UnityPlayer;

public class GtMenuButtonCloseMenu extends GtMenuButtonBase {

    public GtMenuButtonCloseMenu(Context context, AttributeSet attrs, int defStyleAttr, MenuItem menuItem, int size) {
        super(context, attrs, defStyleAttr, menuItem, size);
    }

    protected void doClick(View v) {

        // The dialog is themed on UnityPlayer.currentActivity, while its strings are looked up
        // with i18n.get using this button's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));

        Context context = getContext();

        builder.setTitle(i18n.get(context, TextId.close_menu_title));
        builder.setMessage(i18n.get(context, TextId.close_menu_notify));

        builder.setPositiveButton(i18n.get(context, TextId.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming passes false to hideInstance and then reports the hide through
                // onMenuHide.
                MenuActivity.hideInstance(false);
                MenuActivity.onMenuHide();
            }
        });
        builder.setNegativeButton(i18n.get(context, TextId.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling passes true instead and skips onMenuHide.
                MenuActivity.hideInstance(true);
            }
        });
        builder.create().show();

    }

    /**
     * Static, so it can be shown without a menu button. Confirming hides MenuWrapper.mFloatMenu
     * and clears canOpenMenu, while cancelling, pressing back or touching outside the dialog only
     * dismisses it.
     */
    public static void CliclCloseMenu(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UnityPlayer.currentActivity, GetTheme()));
        builder.setTitle(i18n.get(context, TextId.close_menu_title));
        builder.setMessage(i18n.get(context, TextId.close_menu_notify));

        builder.setPositiveButton(i18n.get(context, TextId.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MenuWrapper.mFloatMenu.hide();
                MenuWrapper.canOpenMenu = false;
            }
        });
        builder.setNegativeButton(i18n.get(context, TextId.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


    }

    /**
     * Uses the Material light dialog theme on API 21 and later and the Holo dialog theme on older
     * versions.
     */
    private static int GetTheme() {
        return Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Light_Dialog : android.R.style.Theme_Holo_Dialog;
    }

}
