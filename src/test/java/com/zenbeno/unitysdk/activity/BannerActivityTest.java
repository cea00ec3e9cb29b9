/*
 * Robolectric tests for BannerActivity: a banner list is loaded with SDKProxyHelper.initBanner,
 * and the activity is started through startBanner on SDKProxyActivity. Images come from a local
 * HttpServer, where the paths /10, /20 and /30 each return a PNG of that width, so a test can tell
 * which banner is on screen by its bitmap width. Every image response waits on the gate latch, so
 * a test can see the loading state first; await then opens the gate and polls until the banner
 * view shows or the activity finishes. When the sequence ends, the activity finishes and Unity
 * receives one Obj.OnBannerResult() message.
 */
package com.zenbeno.unitysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyActivity;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.common.i18n;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {
    private static final String URL = "http://127.0.0.1/page";
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;
    private SDKProxyActivity proxy;

    @Before
    public void setUp() throws Exception {
        UnityPlayer.sentMessages.clear();
        // The banner data is held in statics, so it is cleared to keep a list loaded in an earlier
        // test from showing up here.
        ReflectionHelpers.setStaticField(BannerActivity.class, "bannerJSON", null);
        ReflectionHelpers.setStaticField(BannerActivity.class, "banners", null);
        ReflectionHelpers.setStaticField(SDKProxyHelper.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(i18n.class, "INSTANCE", null);
        // Port 0 lets the system pick a free port, which banner reads back when it builds image
        // URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int w = 10; w <= 30; w += 10) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(w, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            byte[] png = out.toByteArray();
            // Each response blocks until the gate opens, or for at most 10 seconds, so the
            // progress view can be checked before any image arrives.
            server.createContext("/" + w, ex -> {
                try {
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                ex.close();
            });
        }
        server.start();
        proxy = Robolectric.buildActivity(SDKProxyActivity.class, new Intent()).setup().get();
        SDKProxyHelper.initBannerAndMenuObject("Obj");
    }

    @After
    public void tearDown() {
        // Opening the gate lets any handler still waiting return, so the server stop is not held
        // up.
        gate.countDown();
        server.stop(0);
    }

    private String banner(String id, int w, String click, boolean enable) {
        return "{\"bannerId\":\"" + id + "\",\"imageURL\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/" + w + "\",\"clickURL\":\"" + click + "\",\"enable\":" + enable + "}";
    }

    private void init(String... banners) {
        // A result of "0" marks the list as usable; the failure test uses "1".
        SDKProxyHelper.initBanner("{\"result\":\"0\",\"message\":[" + String.join(",", banners) + "]}");
    }

    private BannerActivity start() {
        SDKProxyHelper.instance().startBanner();
        Intent intent = shadowOf(proxy).getNextStartedActivity();
        assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
    }

    /**
     * Opens the gate and then runs the main looper every 20 ms, for up to 10 seconds, until the
     * activity is finishing or the main view is visible. The images arrive on other threads, so a
     * single idle would not be enough.
     */
    private void await(BannerActivity a) throws InterruptedException {
        gate.countDown();
        View main = a.findViewById(R.id.banner_main_view);
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && !a.isFinishing() && main.getVisibility() != View.VISIBLE; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown(BannerActivity a) {
        ImageView image = a.findViewById(R.id.banner_main_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private void click(BannerActivity a, boolean next) {
        // With next set to true, this clicks the second child of the parent of the not-today text,
        // which moves on; otherwise it clicks the text itself.
        View text = a.findViewById(R.id.not_show_today_text);
        (next ? ((ViewGroup) text.getParent()).getChildAt(1) : text).performClick();
        idle();
    }

    private void idle() {
        // Runs the main looper 400 ms ahead so that delayed transitions between banners have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void showsEnabledBannersInTurnThenEnds() throws Exception {
        // The disabled banner x is skipped, so the widths shown are 10 and then 20. The second
        // click ends the run: content alpha drops to 0, the activity finishes, and exactly one
        // result message is sent.
        init(banner("a", 10, "", true), banner("x", 30, "", false), banner("b", 20, "", true));
        BannerActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_progress_view).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.banner_main_view).getVisibility());
        await(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_main_view).getVisibility());
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.banner_progress_view).getVisibility());
        assertEquals(10, shown(a).getWidth());
        click(a, true);
        assertEquals(20, shown(a).getWidth());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        click(a, true);
        idle();
        assertEquals(0f, a.findViewById(android.R.id.content).getAlpha(), 0f);
        assertTrue(a.isFinishing());
        assertEquals(Collections.singletonList("Obj.OnBannerResult()"), UnityPlayer.sentMessages);
    }

    @Test
    public void tapOpensClickUrlOnlyWhenGiven() throws Exception {
        // Tapping a banner with a click URL opens it as ACTION_VIEW; a banner with an empty URL
        // starts nothing.
        init(banner("a", 10, URL, true), banner("b", 40, "", true));
        BannerActivity a = start();
        await(a);
        a.findViewById(R.id.banner_main_image).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        click(a, true);
        a.findViewById(R.id.banner_main_image).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void notTodaySkipsBannerOnLaterStartSameDay() throws Exception {
        // Marking banner a as not for today skips it on the second start that same day, so only
        // the 20-wide banner b is shown.
        init(banner("a", 10, "", true), banner("b", 20, "", true));
        BannerActivity a = start();
        await(a);
        click(a, false);
        assertEquals(20, shown(a).getWidth());
        click(a, true);
        idle();
        assertTrue(a.isFinishing());
        UnityPlayer.sentMessages.clear();
        a = start();
        await(a);
        assertEquals(20, shown(a).getWidth());
        click(a, true);
        idle();
        assertEquals(Collections.singletonList("Obj.OnBannerResult()"), UnityPlayer.sentMessages);
    }

    @Test
    public void failedAnswerOrEmptyListEndsAtOnce() throws Exception {
        // A failed result finishes the activity at once, before any image is loaded. An empty list
        // finishes after await. Each ending sends one result message.
        SDKProxyHelper.initBanner("{\"result\":\"1\",\"message\":[" + banner("a", 10, "", true) + "]}");
        BannerActivity a = start();
        assertTrue(a.isFinishing());
        init();
        BannerActivity b = start();
        await(b);
        assertTrue(b.isFinishing());
        assertEquals(Arrays.asList("Obj.OnBannerResult()", "Obj.OnBannerResult()"), UnityPlayer.sentMessages);
    }
}
