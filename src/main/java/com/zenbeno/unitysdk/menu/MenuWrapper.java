/*
 * Parses a server answer into menu entries, downloads their icons, and then builds a floating logo
 * menu on the current Unity activity once the icons are ready and the game has asked to show it.
 * Static fields carry state between these steps. loadFinish and showOnFinish let a visibility
 * request made during the download replay itself from the download callback. buildMenu and its
 * helpers fill mFloatMenu, itemList, mLogo and logoSize. A click reports to a Unity object through
 * UnitySendMessage, and options 2 to 4 also tear the menu down, so a later show request builds it
 * again from menuList.
 */
package com.zenbeno.unitysdk.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.common.AndroidUtility;
import com.zenbeno.unitysdk.floatmenu.FloatItem;
import com.zenbeno.unitysdk.floatmenu.FloatLogoMenu;
import com.zenbeno.unitysdk.floatmenu.FloatMenuView;
import com.zenbeno.unitysdk.floatmenu.MenuSize;
import com.zenbeno.unitysdk.protocol.MenuItem;
import com.zenbeno.unitysdk.protocol.MenuList;
import com.zenbeno.unitysdk.task.ImageItemDownloader;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuWrapper {
    /**
     * Replaced on each setMenuItems call and read again by every buildMenu.
     */
    private static MenuList menuList;
    /**
     * The click handler indexes this list by the position the menu reports, so its order must
     * match the order given to the builder.
     */
    private static ArrayList<FloatItem> itemList = new ArrayList<>();

    /**
     * Set only by the icon download callback and never reset.
     */
    private static boolean loadFinish = false;
    /**
     * The most recent visibility request, kept so the download callback can replay it.
     */
    private static boolean isVisible = false;
    /**
     * True when a show request arrived before the download finished.
     */
    private static boolean showOnFinish = false;

    static GtFloatingButton mainBtn;
    public static FloatLogoMenu mFloatMenu;
    /**
     * The scaled image of the option 0 entry. It stays null when the list has no such entry.
     */
    private static Bitmap mLogo;

    private static String UNITY_SEND_CALLBACK = "OnMenuResult";

    public static double Rate = 0.0D;
    /**
     * Side length for the menu background, derived in adjustImage.
     */
    public static int logoSize;

    /**
     * Blocks only showing an existing menu. Hiding and first building are not affected.
     */
    public static boolean canOpenMenu = true;

    /**
     * Expects a JSON object whose "result" is "0" and whose "message" holds the item array. Any
     * parse error is logged and swallowed, which leaves the current menu data unchanged.
     */
    public static void initMenu(String requestResult) {
        try {
            JSONObject requestResultJson = new JSONObject(requestResult);

            String result = requestResultJson.getString("result");
            // For example, result "1" is logged and nothing else happens.
            if (!result.equalsIgnoreCase("0")) {
                Log.d("ZenbeNoSDKPlugin", "MenuWrapper initMenu onResponse: result is " + result);
                return;
            }

            setMenuItems(requestResultJson.optJSONArray("message"));
        } catch (Exception e) {
            Log.d("ZenbeNoSDKPlugin", "MenuWrapper onResponse: " + e.getMessage());
        }
    }

    public static void setMenuItems(JSONArray jsonArray) {
        final Activity mAct = UnityPlayer.currentActivity;

        menuList = new MenuList(jsonArray);
        MenuActivity.setMenuContent(menuList);
        // Icon files are fetched under the "gt_menu_icon" name before anything is built, because
        // buildMenu decodes each entry's local file path.
        new ImageItemDownloader(mAct, menuList, "gt_menu_icon", new Runnable() {
            @Override
            public void run() {
                loadFinish = true;
                // Passes isVisible rather than true, so the latest request wins.
                if (showOnFinish)
                    setMainBtnVisibility(isVisible);
            }
        }).execute();
    }

    /**
     * Covers three cases. With a menu already built, it shows or hides that menu. With no menu
     * while icons still load, it remembers the request. With icons loaded, it builds the menu only
     * for a show request, and a hide request does nothing.
     */
    public static void setMainBtnVisibility(boolean visibility) {
        isVisible = visibility;

        if (mFloatMenu != null) {
            if (isVisible) {
                if (canOpenMenu)
                    mFloatMenu.show();
            } else {
                mFloatMenu.hide();
            }
            return;
        }

        if (!loadFinish) {
            Log.d("ZenbeNoSDKPlugin", "!loadFinish");
            // A hide request arriving after a show but before loading ends cancels the pending
            // show.
            showOnFinish = isVisible;
            return;
        }

        Log.d("ZenbeNoSDKPlugin", "buildMenu");

        if (isVisible)
            buildMenu();
    }

    /**
     * Item order is: a placeholder at position 0 with option 99, then every entry whose option is
     * not 0 or 1, in list order and numbered from 1, then the close entry (option 1) last. An
     * option 0 entry becomes the logo, not an item. For example, [logo, close, web(3), outer(4)]
     * yields blank, web "1", outer "2", close "3".
     */
    private static void buildMenu() {
        final Activity mAct = UnityPlayer.currentActivity;

        itemList.add(new FloatItem("空白",  99, 0x99000000, 0x99000000, null, "", ""));
        int index = 1;
        int closeIndex = -1;
        for (MenuItem i : menuList) {
            if (i.getOption() == 0) {
                adjustImage(i.getLocalFilePath());
            } else if (i.getOption() == 1) {
                closeIndex = menuList.indexOf(i);
            }  else {
                itemList.add(new FloatItem(i.getDisplayName(), i.getOption(), 0x99000000, 0x99000000, getNetworkIcon(i.getLocalFilePath()), String.valueOf(index), i.getOpParam()));
                index++;
            }
        }

        // the close item, when the answer has one, is appended last
        if (closeIndex >= 0)
            itemList.add(new FloatItem(menuList.get(closeIndex).getDisplayName(), menuList.get(closeIndex).getOption(), 0x99000000, 0x99000000, getNetworkIcon(menuList.get(closeIndex).getLocalFilePath()), String.valueOf(index), menuList.get(closeIndex).getOpParam()));

        // Scaled to logoSize, which is only set by adjustImage during the item loop, so this must
        // come after it. Before any logo item has set it, the background keeps its own size.
        Bitmap drawBitmap = ((BitmapDrawable)mAct.getResources().getDrawable(R.drawable.float_repeat_bg)).getBitmap();
        Bitmap newBitmap = logoSize > 0 ? Bitmap.createScaledBitmap(drawBitmap, logoSize, logoSize, true) : drawBitmap;
        BitmapDrawable bitmapBg = new BitmapDrawable(mAct.getResources(), newBitmap);

        // The left and right end caps are each bounded by the MenuSize end background dimensions.
        Bitmap bitmap_end_bg = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_end_bg_left);
        Bitmap bitmap_end = AndroidUtility.maxBitmap(bitmap_end_bg, MenuSize.getEnd_bg_width(), MenuSize.getEnd_bg_height());

        Bitmap bitmap_end_bg_right = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.float_end_bg_right);
        Bitmap bitmap_end_right = AndroidUtility.maxBitmap(bitmap_end_bg_right, MenuSize.getEnd_bg_width(), MenuSize.getEnd_bg_height());

        mFloatMenu = new FloatLogoMenu.Builder()
                .withActivity(mAct)
                .logo(mLogo)
                .drawCicleMenuBg(true)
                .backMenuColor(0x99000000)
                .setBgDrawable(bitmapBg)
                .setFloatItems(itemList)
                .defaultLocation(0)
                .drawRedPointNum(false)
                .setLeft_endbg(bitmap_end)
                .setRight_endbg(bitmap_end_right)
                .showWithListener(new FloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String name) {
                        // Dispatches on the clicked entry's option. Option 2 sends "FB", option 3
                        // sends the entry's web URL, and option 4 sends "Outer" and opens the URL
                        // through a VIEW intent. All three then destroy the menu. Any other
                        // option, including the placeholder's 99 and the close entry's 1, goes to
                        // GtMenuButtonCloseMenu and leaves the menu in place.
                        switch (itemList.get(position).option) {
                            case 2:
                                UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, "FB");
                                if (mFloatMenu != null) {
                                    destroyMenu();
                                }
                                break;
                            case 3:
                                UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, itemList.get(position).getWebURL());
                                if (mFloatMenu != null) {
                                    destroyMenu();
                                }
                                break;
                            case 4:
                                UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_BANNER_MENU_OBJ, UNITY_SEND_CALLBACK, "Outer");
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(itemList.get(position).getWebURL()));
                                UnityPlayer.currentActivity.startActivity(intent);

                                if (mFloatMenu != null) {
                                    destroyMenu();
                                }
                                break;
                            default:
                                GtMenuButtonCloseMenu.CliclCloseMenu(mAct);
                                break;
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                }, new FloatMenuView.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view) {
                        // Slides the tapped view up from 20 pixels below its place over 200 ms.
                        TranslateAnimation animation = new TranslateAnimation(0, 0, 20, 0);
                        animation.setDuration(200);
                        view.startAnimation(animation);
                    }
                });
    }

    /**
     * Clearing itemList matters: without it, the next buildMenu would append a second placeholder
     * and item set, and click positions would no longer match the options.
     */
    private static void destroyMenu() {
        mFloatMenu.hide();
        mFloatMenu = null;
        itemList.clear();
    }

    /**
     * Bounds the logo to a square of 280 times Rate and sets logoSize to 260 times Rate, with Rate
     * chosen from the longer screen side. For example, a 1920x1080 screen gives Rate 0.65, a 182
     * pixel bound and a logoSize of 169.
     */
    private static void adjustImage(String filePath) {
        final Activity mAct = UnityPlayer.currentActivity;

        Bitmap drawBitmap = BitmapFactory.decodeFile(filePath);
        int nowHigh = mAct.getResources().getDisplayMetrics().heightPixels;
        int nowWith = mAct.getResources().getDisplayMetrics().widthPixels;
        int maxWith, maxHigh;
        // Reset on each call so repeated calls do not compound the scaling.
        logoSize = 260;
        if(nowHigh > nowWith){
            getRate(nowHigh);
            maxWith = (int)Math.round(Rate * 280);
            maxHigh = (int)Math.round( 280 * Rate);
            logoSize = (int)Math.round(logoSize * Rate);
        }else{
            getRate(nowWith);
            maxWith = (int)Math.round(Rate * 280);
            maxHigh = (int)Math.round(280 * Rate);
            logoSize = (int)Math.round(logoSize * Rate);
        }

        drawBitmap = AndroidUtility.maxBitmap(drawBitmap, maxWith, maxHigh);

        mLogo = drawBitmap;
    }

    /**
     * Works by writing the static Rate rather than returning it: 1280 and up gives 0.65, 961 to
     * 1279 gives 0.45, and 960 or less gives 0.2.
     */
    private static void getRate(int length){
        if(length >= 1280){
            Rate = 0.65D;
        }else if(length > 960 && length < 1280){
            Rate = 0.45D;
        }else{
            Rate = 0.2D;
        }
        Log.d("ZenbeNoSDKPlugin", "Rate:" + Rate);
    }

    /**
     * Returns the icon bounded to a square. When half the width or half the height equals
     * densityDpi, the side is 60 dp converted to pixels. Otherwise it is 60 for each whole 320
     * pixels of the shorter side. For example, 1080x1920 at 480 dpi gives 1080/320 = 3, so 180. A
     * shorter side below 320 makes the bound 0.
     */
    private static Bitmap getNetworkIcon(String filePath) {
        final Activity mAct = UnityPlayer.currentActivity;
        int heightPixels = mAct.getResources().getDisplayMetrics().heightPixels;
        int widthPixels = mAct.getResources().getDisplayMetrics().widthPixels;
        int densityDpi = mAct.getResources().getDisplayMetrics().densityDpi;
        float density = mAct.getWindow().getContext().getResources().getDisplayMetrics().density;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        int newSize = 0;
        if ((widthPixels / 2 - densityDpi == 0) || (heightPixels / 2 - densityDpi == 0)) {
            newSize = (int) (60 * density + 0.5F);
        }else{
            int adjustNum = widthPixels <= heightPixels ?  widthPixels / 320 : heightPixels / 320;
            newSize = (int) (60 * adjustNum + 0.5F);
        }
        return AndroidUtility.maxBitmap(bitmap, newSize, newSize);
    }

    /**
     * mainBtn is assigned elsewhere in the package. Both methods do nothing while it is null.
     */
    public static void showMainButton() {
        if (mainBtn != null)
            mainBtn.playShowAnim();
    }

    public static void detachMainButton() {
        if (mainBtn != null) {
            mainBtn.detach();
            // Cleared so that a repeated detach call does nothing.
            mainBtn = null;
        }
    }

}
