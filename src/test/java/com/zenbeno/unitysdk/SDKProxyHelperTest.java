/*
 * Robolectric tests for SDKProxyActivity and the SDKProxyHelper singleton, covering its dialogs,
 * activity results, permission flow, language texts, screenshots and progress dialog. setUp drops
 * the four singletons' INSTANCE fields, clears recorded Unity messages and the camera photo path,
 * and builds the activity the helper works through. Result tests go through result, which records
 * a start-for-result so that the reply reaches onActivityResult with its request code. chooser
 * installs recorders for AndroidPlugin's upload callbacks. alert runs the main looper before
 * reading the latest dialog, so that any dialog work queued there has been done.
 */
package com.zenbeno.unitysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.google.firebase.messaging.MessageForwardingService;
import com.onevcat.uniwebview.AndroidPlugin;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;
import com.zenbeno.unitysdk.activity.PermissionActivity;
import com.zenbeno.unitysdk.common.AppStatusManager;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.menu.GtMenuButtonCloseMenu;
import com.zenbeno.unitysdk.share.ShareDefine;
import com.zenbeno.unitysdk.ui.GtProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SDKProxyHelperTest {
    private ActivityController<SDKProxyActivity> ctl;
    private SDKProxyActivity act;

    @Before
    public void setUp() {
        UnityPlayer.sentMessages.clear();
        // Nulling INSTANCE makes each singleton be rebuilt on its next use, so language maps,
        // activity references and app status from an earlier test cannot leak in.
        for (Class<?> c : new Class<?>[]{SDKProxyHelper.class, i18n.class, UniWebViewManager.class, AppStatusManager.class})
            ReflectionHelpers.setStaticField(c, "INSTANCE", null);
        AndroidPlugin._cameraPhotoPath = null;
        ctl = Robolectric.buildActivity(SDKProxyActivity.class, new Intent()).setup();
        act = ctl.get();
    }

    private static SDKProxyHelper h() {
        return SDKProxyHelper.instance();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog alert() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertSent(String... calls) {
        assertEquals(Arrays.asList(calls), UnityPlayer.sentMessages);
    }

    @Test
    public void lifecycle() {
        // After setup, the app status must be 2 and a CookieSyncManager must exist.
        assertEquals(2, AppStatusManager.getInstance().getAppStatus());
        assertNotNull(CookieSyncManager.getInstance());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // setup's own resume
        UniWebViewDialog web = new UniWebViewDialog(act);
        web.show();
        ctl.pause();
        assertFalse(web.isShowing());
        ctl.resume();
        // A web dialog hidden on pause is shown again exactly 200 ms after resume: it is still
        // hidden at 199 ms and showing at 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertFalse(web.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(web.isShowing());
        // System properties are global to the JVM and destroy clears the proxy hosts, so a clone
        // is restored afterwards to keep other tests unaffected.
        Properties saved = (Properties) System.getProperties().clone();
        try {
            assertNotNull(System.getProperty("https.proxyHost"));
            ctl.pause().stop().destroy();
            assertNull(System.getProperty("http.proxyHost"));
            assertNull(System.getProperty("https.proxyHost"));
        } finally {
            System.setProperties(saved);
        }
    }

    /**
     * startActivityForResult records the request code that receiveResult looks up for the matching
     * intent. Popping the started intent means later checks see only what onActivityResult itself
     * starts.
     */
    private void result(int request, int code, Intent data) {
        Intent asked = new Intent("ask" + request);
        act.startActivityForResult(asked, request);
        shadowOf(act).getNextStartedActivity();
        shadowOf(act).receiveResult(asked, code, data);
    }

    /**
     * Points both upload callbacks at one list, so that the array form and the single-URI form are
     * recorded in call order, and sets the camera photo path.
     */
    private List<Object> chooser(String photo) {
        List<Object> got = new ArrayList<>();
        AndroidPlugin._uploadCallback = got::add;
        AndroidPlugin._uploadMessages = got::add;
        AndroidPlugin._cameraPhotoPath = photo;
        return got;
    }

    @Test
    public void fileChooserResult() {
        Uri uri = Uri.parse("content://files/1"), photo = Uri.parse("file:///photo.jpg");
        List<Object> got = chooser(null);
        // Request 19238467 is the file chooser. With data, the array callback gets [uri], the
        // single callback gets uri, and both callbacks are then cleared.
        result(19238467, Activity.RESULT_OK, new Intent().setData(uri));
        assertArrayEquals(new Uri[]{uri}, (Uri[]) got.get(0));
        assertEquals(uri, got.get(1));
        assertNull(AndroidPlugin._uploadCallback);
        assertNull(AndroidPlugin._uploadMessages);

        got = chooser(photo.toString());
        // With no data, the camera photo path becomes the result, and the path is cleared
        // afterwards.
        result(19238467, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, (Uri[]) got.get(0));
        assertEquals(photo, got.get(1));
        assertNull(AndroidPlugin._cameraPhotoPath);

        got = chooser(photo.toString());
        // A cancel passes null to both callbacks.
        result(19238467, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null), got);
    }

    @Test
    public void shareResult() {
        ShareDefine.UNITY_SEND_GAMEOBJECT = "Share";
        Intent shared = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/post"));
        // For share request 10002, RESULT_OK does nothing. Result code 10003 starts the returned
        // intent again and reports 0 to the Share object.
        result(10002, Activity.RESULT_OK, shared);
        assertNull(shadowOf(act).getNextStartedActivity());
        assertSent();
        result(10002, 10003, shared);
        assertTrue(shared.filterEquals(shadowOf(act).getNextStartedActivity()));
        assertSent("Share.OnSocialWorkerResult(0)");
    }

    @Test
    public void newIntentForwardsMessage() {
        Uri data = Uri.parse("app://msg/7");
        // An intent that carries google.message_id is forwarded as a RECEIVE action to
        // MessageForwardingService, keeping its extra and data.
        ctl.newIntent(new Intent().putExtra("google.message_id", "m7").setData(data));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), sent.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", sent.getAction());
        assertEquals("m7", sent.getStringExtra("google.message_id"));
        assertEquals(data, sent.getData());
    }

    @Test
    public void msgDialogs() {
        h().showMsg("Title", "Body");
        // showMsg gives a dialog that cannot be cancelled, with a fixed positive label and the
        // negative button hidden.
        AlertDialog d = alert();
        assertTrue(d.isShowing());
        assertFalse(shadowOf(d).isCancelable());
        assertEquals("Title", shadowOf(d).getTitle());
        assertEquals("Body", shadowOf(d).getMessage());
        assertEquals("確定", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, d.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        List<String> clicks = new ArrayList<>();
        // Each msgDialog call builds a new dialog. Clicking the negative button runs only its
        // listener and dismisses the dialog.
        h().msgDialog("T2", "B2", "Yes", "No", (x, w) -> clicks.add("ok"), (x, w) -> clicks.add("no"));
        AlertDialog d2 = alert();
        assertNotSame(d, d2);
        assertEquals("No", d2.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d2.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("no"), clicks);
        assertFalse(d2.isShowing());

        // Once the activity is finishing, showMsg shows nothing new, so the latest dialog is still
        // d2.
        act.finish();
        h().showMsg("Late", "Body");
        assertSame(d2, alert());
    }

    @Test
    public void alertMessageReportsButtons() {
        // Init names the Unity receiver. The neutral and YES buttons report true and NO reports
        // false; in the custom dialog, OK reports true and CANCEL reports false, and either click
        // closes it.
        AlertMessage m = new AlertMessage();
        m.Init("Alert");
        m.ShowMessage("Hello", "Fine");
        AlertDialog d = alert();
        assertEquals("Hello", shadowOf(d).getMessage());
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        m.ShowMessageYESNO("Sure?", "Y", "N");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        m.ShowMessageYESNO("Sure?", "Y", "N");
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        for (int id : new int[]{R.id.alertBtnOK, R.id.alertBtnCANCEL}) {
            m.ShowAlertDialog("T", "C", "Y", "N");
            Dialog g = ShadowDialog.getLatestDialog();
            assertEquals("T", ((TextView) g.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals("C", ((TextView) g.findViewById(R.id.alertContent)).getText().toString());
            g.findViewById(id).performClick();
            assertFalse(g.isShowing());
        }
        assertSent("Alert.OnAlertMessageResult(true)", "Alert.OnAlertMessageResult(true)",
                "Alert.OnAlertMessageResult(false)", "Alert.OnAlertMessageResult(true)",
                "Alert.OnAlertMessageResult(false)");
    }

    @Test
    public void setLangChangesTexts() {
        // The second, malformed payload is ignored, so the first map stays in force. A key missing
        // from the map falls back to its default text, as with "Cancel", and an unknown key gives
        // an empty string.
        SDKProxyHelper.setLang("{\"message\":{\"map\":{\"ok\":\"好\",\"close_menu_title\":\"關閉\"}}}");
        SDKProxyHelper.setLang("{not json");
        assertEquals("好", i18n.get(act, "ok"));
        assertEquals("Cancel", i18n.get(act, "cancel"));
        assertEquals("", i18n.get(act, "no_such_text"));
        // The close-menu dialog takes its title and button text from the loaded map.
        GtMenuButtonCloseMenu.CliclCloseMenu(act);
        AlertDialog d = alert();
        assertEquals("關閉", shadowOf(d).getTitle());
        assertEquals("好", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void permissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission.RECORD_AUDIO);
        // hasPermission gives 0 for granted and 2 for denied.
        assertEquals(0, h().hasPermission(permission.CAMERA));
        assertEquals(2, h().hasPermission(permission.RECORD_AUDIO));
        SDKProxyHelper.initPermissionObject("Perm");
        // askPermission starts PermissionActivity, which requests the permission, reports the
        // answer and finishes. An empty answer array is reported as 2, the same as a denial.
        for (int[] answer : new int[][]{{PackageManager.PERMISSION_GRANTED}, {PackageManager.PERMISSION_DENIED}, {}}) {
            h().askPermission(permission.CAMERA);
            Intent i = shadowOf(act).getNextStartedActivity();
            assertEquals(PermissionActivity.class.getName(), i.getComponent().getClassName());
            PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
            ShadowActivity.PermissionsRequest r = shadowOf(p).getLastRequestedPermission();
            assertArrayEquals(new String[]{permission.CAMERA}, r.requestedPermissions);
            p.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, answer);
            assertTrue(p.isFinishing());
        }
        assertSent("Perm.OnPermissionResult(0)", "Perm.OnPermissionResult(2)", "Perm.OnPermissionResult(2)");
    }

    @Test
    public void screenShotSavesPng() {
        // startScreenShot replies with an absolute file path, and the PNG at that path has the
        // decor view's width and height.
        SDKProxyHelper.startScreenShot("Account", "OnShot");
        idle();
        String sent = UnityPlayer.sentMessages.get(0);
        assertTrue(sent, sent.startsWith("Account.OnShot(/"));
        String path = sent.substring("Account.OnShot(".length(), sent.length() - 1);
        assertTrue(new File(path).isFile());
        Bitmap png = BitmapFactory.decodeFile(path);
        View screen = act.getWindow().getDecorView();
        assertTrue(screen.getWidth() > 0);
        assertEquals(screen.getWidth(), png.getWidth());
        assertEquals(screen.getHeight(), png.getHeight());
    }

    @Test
    public void progressDialog() {
        // While the progress dialog is showing, a second call reuses it and only changes its
        // title; after a dismiss, the next call builds a new dialog.
        h().showProgressDialog("Loading");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof GtProgressDialog && d.isShowing());
        h().showProgressDialog("Saving");
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals("Saving", ((TextView) ReflectionHelpers.getField(d, "title")).getText().toString());
        h().dismissProgressDialog();
        assertFalse(d.isShowing());
        h().showProgressDialog("Again");
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(d, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void windowFocusReachesPlayer() {
        // The focus change is checked through the line the player writes to standard output, so
        // that stream is captured and then restored even if the call throws.
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            h().onNotifyUnityWindowFocusChanged(false);
        } finally {
            System.setOut(out);
        }
        assertTrue(seen.toString().contains("UnityPlayer windowFocusChanged false"));
    }
}
