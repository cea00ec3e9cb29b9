/*
 * Robolectric tests of the game menu. The menu is configured by a JSON answer passed to
 * SDKProxyHelper.initMenu, and its icons are fetched from a local HTTP server. The menu is shown
 * either as a floating logo that opens a FloatMenuView, or as a GtFloatingButton that opens the
 * arc-shaped MenuActivity. setUp resets the static state of MenuWrapper, MenuActivity,
 * SDKProxyHelper and i18n, creates five single-colour PNG icons served at /0 to /4, starts the
 * proxy activity and names "obj" as the Unity receiver. Each icon is identified by the colour of
 * its centre pixel. Each item's effect is checked through the messages collected by the
 * UnityPlayer stub and through the activities that get started.
 */
package com.zenbeno.unitysdk.menu;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyActivity;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.activity.MenuActivity;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.floatmenu.FloatMenuView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * IN is the opParam of option 3 ("Inner") and is sent to Unity as the result. OUT is the
     * opParam of option 4 ("Outer") and is opened with ACTION_VIEW, while Unity only receives the
     * name.
     */
    static final String IN = "https://in.example/a", OUT = "https://out.example/b";
    /**
     * COLORS[i] is the colour of option i's icon: 0 Logo GREEN, 1 Close BLUE, 2 FB RED, 3 Inner
     * YELLOW, 4 Outer CYAN.
     */
    static final int[] COLORS = {GREEN, BLUE, RED, YELLOW, CYAN};
    final byte[][] pngs = new byte[5][];
    HttpServer server;
    SDKProxyActivity act;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.sentMessages.clear();
        // MenuWrapper keeps its load and visibility flags, floating menu and item list in static
        // fields that survive between tests, so each is reset by reflection.
        for (String f : new String[]{"loadFinish", "isVisible", "showOnFinish"})
            setStaticField(MenuWrapper.class, f, false);
        setStaticField(MenuWrapper.class, "mFloatMenu", null);
        ((List<?>) getStaticField(MenuWrapper.class, "itemList")).clear();
        MenuWrapper.canOpenMenu = true;
        setStaticField(MenuActivity.class, "ins", null);
        setStaticField(MenuActivity.class, "menuList", null);
        setStaticField(SDKProxyHelper.class, "INSTANCE", null);
        setStaticField(i18n.class, "INSTANCE", null);
        for (int i = 0; i < 5; i++) {
            // Each icon is 8x8 and filled with one colour, and PNG is lossless, so px() later
            // reads back exactly COLORS[i].
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            b.eraseColor(COLORS[i]);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
            pngs[i] = o.toByteArray();
        }
        // Port 0 lets the system pick a free port, which answer() reads back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Only "/0" to "/4" match. For example, "/3" gives '3'-'0' = 3, which is the yellow
            // PNG. Any other path, such as "/x", has no body and gets a 404, with -1 meaning that
            // no body follows.
            byte[] b = p.matches("/[0-4]") ? pngs[p.charAt(1) - '0'] : null;
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        act = Robolectric.buildActivity(SDKProxyActivity.class, new Intent()).setup().get();
        // "obj" becomes the prefix of every message the UnityPlayer stub records, such as
        // "obj.OnMenuResult(FB)".
        SDKProxyHelper.initBannerAndMenuObject("obj");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Builds the menu answer with its entries in the order FB, Close, Logo, Inner, Outer, which is
     * not the order of their options. The entry whose option equals noIcon gets an icon URL ending
     * in "x", which the server answers with 404. For example, answer(2) breaks the FB icon, and -1
     * breaks none.
     */
    String answer(int noIcon) {
        String u = "http://127.0.0.1:" + server.getAddress().getPort() + "/", s = "";
        String[] names = {"Logo", "Close", "FB", "Inner", "Outer"}, params = {"", "", "", IN, OUT};
        for (int o : new int[]{2, 1, 0, 3, 4})
            s += String.format(",{\"displayName\":\"%s\",\"option\":%d,\"opParam\":\"%s\",\"iconURL\":\"%s\"}",
                    names[o], o, params[o], u + (o == noIcon ? "x" : o));
        // substring(1) drops the comma that leads the first entry.
        return "{\"result\":\"0\",\"message\":[" + s.substring(1) + "]}";
    }

    void toggle(boolean show) {
        SDKProxyHelper.instance().toggleMenu(show);
    }

    /**
     * The icons come from a real socket, so this polls in real time for up to 10 s, idling the
     * main looper every 20 ms so that posted results run. The final assert fails the test if the
     * condition never held.
     */
    void waitFor(BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.getAsBoolean());
    }

    void idleFor(int ms) {
        // This advances the paused main looper's clock, running work posted with a delay up to
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    <T extends View> T child(ViewGroup g, Class<T> c) {
        // getClass() == c matches only the exact class, so a subclass of the asked type is never
        // returned.
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i).getClass() == c) return c.cast(g.getChildAt(i));
        return null;
    }

    ViewGroup content() {
        return act.findViewById(android.R.id.content);
    }

    /**
     * The logo is the first direct child of the content view that is exactly an ImageView; null
     * means no logo is shown.
     */
    ImageView logo() {
        return child(content(), ImageView.class);
    }

    List<TextView> items(ViewGroup g) {
        List<TextView> l = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof TextView) l.add((TextView) g.getChildAt(i));
        return l;
    }

    TextView item(ViewGroup g, String name) {
        for (TextView t : items(g)) if (t.getText().toString().equals(name)) return t;
        return null;
    }

    void tap(String name) {
        // The logo click opens the floating menu, and the item is then found by its label; a
        // missing label makes performClick throw a NullPointerException.
        logo().performClick();
        item(child(content(), FloatMenuView.class), name).performClick();
    }

    static int px(Drawable d) {
        // This assumes a BitmapDrawable and reads its centre pixel, which for these one-colour
        // icons is the icon's colour.
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static List<String> texts(List<TextView> l, int from) {
        List<String> s = new ArrayList<>();
        // from skips that many leading TextViews, so the tests compare only the entries after
        // them.
        for (TextView t : l.subList(from, l.size())) s.add(t.getText().toString());
        return s;
    }

    void loaded() throws Exception {
        SDKProxyHelper.initMenu(answer(-1));
        toggle(true);
        // The logo is not shown at once; it only appears after the icons have loaded.
        assertNull(logo());
        waitFor(() -> logo() != null);
    }

    @Test
    public void floatingMenuItemsReportAndCloseIt() throws Exception {
        loaded();
        assertEquals(GREEN, px(logo().getDrawable()));
        logo().performClick();
        List<TextView> l = items(child(content(), FloatMenuView.class));
        // Close comes last in the floating menu and Logo is not listed, although the answer has
        // Close second.
        assertEquals(Arrays.asList("FB", "Inner", "Outer", "Close"), texts(l, 1));
        // The order of l is the same order that texts() gave above, so l.get(1) is FB (RED) and
        // l.get(4) is Close (BLUE).
        assertEquals(RED, px(l.get(1).getCompoundDrawables()[1]));
        assertEquals(BLUE, px(l.get(4).getCompoundDrawables()[1]));
        // Choosing an item closes the whole menu and removes the logo.
        l.get(1).performClick();
        assertNull(logo());
        for (String n : new String[]{"Inner", "Outer"}) {
            toggle(true);
            tap(n);
            assertNull(logo());
        }
        // FB and Outer report their display names, while Inner reports its opParam.
        assertEquals(Arrays.asList("obj.OnMenuResult(FB)", "obj.OnMenuResult(" + IN + ")", "obj.OnMenuResult(Outer)"),
                UnityPlayer.sentMessages);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(OUT, i.getDataString());
        toggle(true);
        assertNotNull(logo());
        toggle(false);
        assertNull(logo());
    }

    @Test
    public void answerWithoutLogoOrCloseShowsOnlyItsEntries() throws Exception {
        // The message array holds FB, Close, Logo, Inner, Outer. remove(2) takes out Logo first,
        // and then remove(1) takes out Close. Removing index 1 first would shift Logo down to
        // index 1.
        MenuWrapper.logoSize = 0;
        JSONObject j = new JSONObject(answer(-1));
        j.getJSONArray("message").remove(2);
        j.getJSONArray("message").remove(1);
        SDKProxyHelper.initMenu(j.toString());
        toggle(true);
        waitFor(() -> logo() != null);
        logo().performClick();
        // A logo is still shown even though the answer has no Logo entry.
        assertEquals(Arrays.asList("FB", "Inner", "Outer"), texts(items(child(content(), FloatMenuView.class)), 1));
    }

    @Test
    public void lastRequestBeforeIconsWinsAndFailedIconSkipped() throws Exception {
        SDKProxyHelper.initMenu(answer(2));
        // The menu is shown and then hidden before the icons arrive. Once loading finishes no logo
        // appears, because the last request (hide) wins.
        toggle(true);
        toggle(false);
        waitFor(() -> getStaticField(MenuWrapper.class, "loadFinish"));
        assertNull(logo());
        // The icons are already loaded, so the logo appears without waiting.
        toggle(true);
        logo().performClick();
        ViewGroup m = child(content(), FloatMenuView.class);
        // The FB icon got a 404, but the other icons still load, as Inner's yellow icon shows.
        assertEquals(YELLOW, px(item(m, "Inner").getCompoundDrawables()[1]));
    }

    @Test
    public void closeItemConfirms() throws Exception {
        loaded();
        tap("Close");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Until a lang is set, the dialog texts come from the packaged resources.
        assertEquals(act.getString(R.string.close_menu_title), shadowOf(d).getTitle());
        assertEquals(act.getString(R.string.close_menu_notify), shadowOf(d).getMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertNotNull(logo());
        // The lang keys close_menu_title and close_menu_notify override the dialog texts in the
        // next dialog.
        SDKProxyHelper.setLang("{\"message\":{\"map\":{\"close_menu_title\":\"T\",\"close_menu_notify\":\"N\"}}}");
        tap("Close");
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(d).getTitle());
        assertEquals("N", shadowOf(d).getMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming removes the logo for good; toggle(true) no longer shows it, and nothing is
        // sent to Unity.
        assertNull(logo());
        toggle(true);
        assertNull(logo());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // idleFor(0) runs the work the button click posted, without advancing the clock.
        idleFor(0);
    }

    void touch(View v, int action, float x, float y) {
        // The event has time 0, and each touch is followed by 20 ms of looper time so that posted
        // moves are applied.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idleFor(20);
    }

    MenuActivity arc(Intent i) {
        MenuActivity m = Robolectric.buildActivity(MenuActivity.class, i).setup().get();
        // The Robolectric controller does not give the activity window focus, so the focus change
        // is delivered here before idling 1 s of looper time.
        m.onWindowFocusChanged(true);
        idleFor(1000);
        return m;
    }

    TextView arcItem(MenuActivity m, String name) {
        return item(m.findViewById(R.id.arc_layout), name);
    }

    @Test
    public void arcMenuFromFloatingButton() throws Exception {
        SDKProxyHelper.initMenu(answer(-1));
        // Only loading is awaited; the floating logo is never toggled on in this test.
        waitFor(() -> getStaticField(MenuWrapper.class, "loadFinish"));
        File f = new File(act.getCacheDir(), "btn.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            // The button image is RED (pngs[2]), written to a file because attach takes a path.
            o.write(pngs[2]);
        }
        GtFloatingButton b = new GtFloatingButton(act);
        b.attach(act, f.getPath(), true);
        idleFor(100);
        assertSame(content(), b.getParent());
        assertEquals(RED, px(b.getDrawable()));
        // setShowable(false) is called off the main thread, so the change is only checked after
        // the main looper has idled.
        Thread t = new Thread(() -> b.setShowable(false));
        t.start();
        t.join();
        idleFor(600);
        assertEquals(View.INVISIBLE, b.getVisibility());
        b.setShowable(true);
        idleFor(600);
        float y = b.getY();
        touch(b, MotionEvent.ACTION_DOWN, 20, 200);
        // The move from (20,200) to (200,220) shifts the button down by 220-200 = 20, following
        // the pointer's y change.
        touch(b, MotionEvent.ACTION_MOVE, 200, 220);
        assertEquals(y + 20, b.getY(), 0.5);
        touch(b, MotionEvent.ACTION_UP, 200, 220);
        // On release, x snaps to the right edge (root width - button width - 1), while y keeps the
        // 20 gained from the drag.
        assertEquals(b.getRootView().getWidth() - b.getWidth() - 1, b.getX(), 0.5);
        assertEquals(y + 20, b.getY(), 0.5);
        Intent mi = tapOpens(b);
        assertEquals(View.INVISIBLE, b.getVisibility());
        MenuActivity m = arc(mi);
        assertEquals(View.VISIBLE, m.findViewById(R.id.arc_layout).getVisibility());
        // The arc menu orders its entries FB, Close, Inner, Outer, which differs from the floating
        // menu.
        assertEquals(Arrays.asList("FB", "Close", "Inner", "Outer"), texts(items(m.findViewById(R.id.arc_layout)), 0));
        // Each item finishes the arc activity, so a fresh one is built from the same intent before
        // the next item is tried.
        for (String n : new String[]{"FB", "Inner", "Outer"}) {
            arcItem(m, n).performClick();
            assertTrue(m.isFinishing());
            m = arc(mi);
        }
        assertEquals(OUT, shadowOf(act).getNextStartedActivity().getDataString());
        // A click on the empty arc layout closes the arc menu after a short delay, and the button
        // becomes visible again.
        m.findViewById(R.id.arc_layout).performClick();
        idleFor(200);
        assertTrue(m.isFinishing());
        assertEquals(View.VISIBLE, b.getVisibility());
        m = arc(tapOpens(b));
        arcItem(m, "Close").performClick();
        // Close only asks for confirmation. Confirming finishes the activity, detaches the button
        // and, unlike the floating menu's Close, sends OnMenuUserHide.
        assertFalse(m.isFinishing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(m.isFinishing());
        assertNull(b.getParent());
        assertEquals(Arrays.asList("obj.OnMenuResult(FB)", "obj.OnMenuResult(" + IN + ")", "obj.OnMenuResult(Outer)",
                "obj.OnMenuUserHide()"), UnityPlayer.sentMessages);
    }

    Intent tapOpens(GtFloatingButton b) {
        // A press and release at the same point, with no move between them, counts as a tap.
        touch(b, MotionEvent.ACTION_DOWN, 50, 50);
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        // The release is not followed by idling, so no activity has started yet; MenuActivity only
        // starts after 150 ms of looper time.
        assertNull(shadowOf(act).getNextStartedActivity());
        idleFor(150);
        Intent mi = shadowOf(act).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), mi.getComponent().getClassName());
        return mi;
    }
}
