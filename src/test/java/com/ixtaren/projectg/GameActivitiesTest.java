/*
 * Robolectric tests that drive both game activities and NotificationReceiver and check what they
 * do through two shared recording lists: messages sent to the Unity player and calls made on the
 * ChannelManager instance. Both lists live across tests, so reset clears them before each test,
 * and start clears them again after an activity's setup so that only the test's own actions are
 * asserted. Activity methods that the declared types do not expose are invoked by name through
 * run. The helpers assertShot, shown, fire, crop and assertRestarted bundle the checks that repeat
 * for screenshot messages, notifications, alarms, crop intents and restarts. Most tests loop over
 * BOTH so that the two activities are held to the same behaviour.
 */
package com.ixtaren.projectg;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.ixtaren.eazychannellib.ChannelManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GameActivitiesTest {
    /**
     * W is the storage permission that the screenshot and photo tests grant or deny. DSM is the
     * receiver prefix that the expected device-status Unity messages begin with.
     */
    static final String W = Manifest.permission.WRITE_EXTERNAL_STORAGE, DSM = "DeviceStatusMonitor.";
    /**
     * The loop tests run once for each class in this list, so any behaviour asserted inside those
     * loops must hold for both activities.
     */
    static final List<Class<? extends Activity>> BOTH = asList(IxtaRenMainActivity.class, CustomIxtaRenActivity.class);
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * These fields point at the lists the code under test appends to, not at copies, so clearing
     * them here empties what later assertions read.
     */
    final List<String> msgs = UnityPlayer.sentMessages, calls = ChannelManager.instance().calls;

    @Before
    public void reset() {
        // The lists outlive a single test, so without this step entries left by an earlier test
        // would break equality checks such as the exact lifecycle sequence.
        msgs.clear();
        calls.clear();
    }

    <T extends Activity> T start(Class<T> c) {
        // setup() runs create, start and resume, so onCreate, onResume and any startup messages
        // are recorded; clearing right after leaves only what the test itself triggers.
        T a = Robolectric.buildActivity(c, new Intent(app, c)).setup().get();
        msgs.clear();
        calls.clear();
        return a;
    }

    /**
     * Invokes the named instance method by reflection, using each argument's runtime class as its
     * parameter type, except that Integer maps to int because the target methods take primitive
     * ints. Any other argument must match the declared type exactly, and a null argument fails at
     * getClass. For example, run(a, "JoinQQGroup", "Ab12") resolves JoinQQGroup(String), and its
     * boolean result comes back boxed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object run(Object a, String m, Object... v) {
        ClassParameter<?>[] p = new ClassParameter<?>[v.length];
        for (int i = 0; i < v.length; i++) {
            Class t = v[i] instanceof Integer ? int.class : v[i].getClass();
            p[i] = ClassParameter.from(t, v[i]);
        }
        return ReflectionHelpers.callInstanceMethod(a, m, p);
    }

    @Test
    public void launchStartsPlayerAndForwardsLifecycle() {
        // The activity here is built directly rather than through start, so the call list has to
        // be cleared by hand for each class.
        for (Class<? extends Activity> c : BOTH) {
            calls.clear();
            // The main activity is reached through the package's launch intent, which checks that
            // it is the launcher entry; the other activity gets an explicit intent.
            Intent i = c == IxtaRenMainActivity.class
                    ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()) : new Intent(app, c);
            assertEquals(c.getName(), i.getComponent().getClassName());
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c, i).setup();
            Activity a = ac.get();
            // The player field is read reflectively. The next three checks require that the
            // activity registers itself as the current activity, that the same player is handed to
            // ChannelManager, and that this player is the first child of the content view.
            UnityPlayer p = ReflectionHelpers.getField(a, "mUnityPlayer");
            assertSame(a, UnityPlayer.currentActivity);
            assertSame(p, ChannelManager.instance().player);
            assertSame(p, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
            // Pause, resume, new intent, an activity result and teardown are driven in a fixed
            // order, so the expected list can pin both the forwarding and the sequence.
            ac.pause().resume().newIntent(new Intent());
            shadowOf(a).callOnActivityResult(7, Activity.RESULT_OK, new Intent());
            ac.pause().stop().destroy();
            // The controller calls stop, yet no onStop entry is expected, so every step except
            // stop must be forwarded. The result entry carries its request code, 7.
            assertEquals(asList("onCreate", "onResume", "onPause", "onResume", "onNewIntent",
                    "onActivityResult 7", "onPause", "onDestroy"), calls);
        }
    }

    @Test
    public void payReachesChannelAndAnswersUnpaid() {
        // Only the product number 1001 appears in the recorded channel call, not the order string,
        // and Unity must receive an unpaid result at once.
        start(IxtaRenMainActivity.class).StartEazyPayTask(1001, "order-1");
        assertEquals(asList("StartEazyPayTask 1001"), calls);
        assertEquals(asList("EazyPayManager.OnEazyPayResult(unpaid)"), msgs);
    }

    @Test
    public void screenshotPathAndStoragePermission() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (Class<? extends Activity> c : BOTH) {
            // The permission is granted first so that the first screenshot request produces its
            // message without any permission round trip.
            shadowOf(app).grantPermissions(W);
            Activity a = start(c);
            run(a, "StartScreenShot");
            assertShot();
            shadowOf(app).denyPermissions(W);
            // With the permission denied, StartScreenShot sends nothing and requests W instead.
            // Granting it through onRequestPermissionsResult then yields the screenshot message.
            run(a, "StartScreenShot");
            assertTrue(msgs.isEmpty());
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[] {W}, r.requestedPermissions);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_GRANTED});
            assertShot();
            // A denial while the rationale may still be shown, and an empty result arrays pair,
            // must both stay silent. Only a denial with the rationale off sends the settings-panel
            // message that names W.
            pm.setShouldShowRequestPermissionRationale(W, true);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_DENIED});
            a.onRequestPermissionsResult(r.requestCode, new String[0], new int[0]);
            assertTrue(msgs.isEmpty());
            pm.setShouldShowRequestPermissionRationale(W, false);
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_DENIED});
            assertEquals(asList(DSM + "ShowAndroidPermissionSettingPanel(" + W + ")"), msgs);
            // The settings panel opens the app-details screen for the app's own package, with
            // request code 4.
            run(a, "ShowPermissionSettingPanel");
            IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(4, f.requestCode);
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, f.intent.getAction());
            assertEquals("package:com.drarinor.ssr", f.intent.getDataString());
        }
    }

    /**
     * Consumes exactly one message and checks that it asks for a capture into the DCIM directory
     * under the name IxtaRenScreenshot_ plus a timestamp and .png. Removing the message lets the
     * caller go on with an empty list.
     */
    void assertShot() throws Exception {
        assertEquals(1, msgs.size());
        String m = msgs.remove(0), pre = DSM + "DoCaptureScreenshotJob(" + Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/IxtaRenScreenshot_";
        assertTrue(m, m.startsWith(pre) && m.endsWith(".png)"));
        // Cutting 5 characters removes the trailing ".png)", which leaves only the timestamp text.
        String ts = m.substring(pre.length(), m.length() - 5);
        // The timestamp must be four digits followed by five groups of an underscore and two
        // digits, matching the yyyy_MM_dd_HH_mm_ss pattern parsed below.
        assertTrue(ts, ts.matches("\\d{4}(_\\d\\d){5}"));
        long t = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").parse(ts).getTime();
        // The parse uses the default time zone, so the 5-second window holds only if the activity
        // formats its timestamp in that same zone.
        assertTrue(ts, Math.abs(System.currentTimeMillis() - t) < 5000);
    }

    @Test
    public void obbDirectoryPathIsSent() {
        // Registering an external directory gives Robolectric a storage volume, so that getObbDir
        // returns a path ending in Android/obb/ followed by the package name.
        ShadowEnvironment.addExternalDir("sdcard");
        assertTrue(app.getObbDir().getPath().endsWith("/Android/obb/com.drarinor.ssr"));
        for (Class<? extends Activity> c : BOTH) {
            run(start(c), "GetOBBDirectoryPath");
            assertEquals(asList(DSM + "SetAndroidOBBDirectoryPath(" + app.getObbDir().getPath() + ")"), msgs);
        }
    }

    @Test
    public void joinQQGroupOpensLinkOrReturnsFalse() {
        for (Class<? extends Activity> c : BOTH) {
            Activity a = start(c);
            // The returned link wraps the URL-encoded group page, with the key "Ab12" appended as
            // its k parameter. A true result goes together with an activity having been started.
            assertEquals(true, run(a, "JoinQQGroup", "Ab12"));
            assertEquals("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp"
                    + "%26p%3Dandroid%26k%3DAb12", shadowOf(a).getNextStartedActivity().getDataString());
            // With activity checking on, starting an intent that no activity resolves throws. The
            // method must turn that into false without starting anything, because run would
            // otherwise rethrow.
            shadowOf(app).checkActivities(true);
            assertEquals(false, run(a, "JoinQQGroup", "Ab12"));
            assertNull(shadowOf(a).getNextStartedActivity());
            // This setting belongs to the application and lasts across loop turns, so it is
            // switched back off for the next activity class.
            shadowOf(app).checkActivities(false);
        }
    }

    @Test
    public void copyTextToClipboard() throws Exception {
        start(IxtaRenMainActivity.class).CopyTextToClipboard("q://t?x=1");
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        assertEquals("q://t?x=1", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Returns "title/text" for the notification posted under the given id, or null when none is
     * active. For example, id 5 after the first alarm gives "T1/C1".
     */
    String shown(int id) {
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/"
                + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /**
     * Checks that the next alarm is an elapsed-realtime wakeup at the expected time. It then fires
     * the alarm and runs the main looper so that the triggered receiver does its work. The clock
     * does not move between scheduling and this check, so elapsedRealtime() plus the delay equals
     * the trigger time that was set.
     */
    void fire(ShadowAlarmManager am, long at) {
        ScheduledAlarm s = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, s.type);
        assertEquals(at, s.triggerAtTime);
        am.fireAlarm(s);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localNotificationIsScheduledShownAndCleared() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        for (Class<? extends Activity> c : BOTH) {
            Activity a = start(c);
            // The arguments are the id, title, content and delay in milliseconds; the ints reach
            // int parameters through run.
            run(a, "onNotificationShowDelay", 5, "T1", "C1", 60000);
            fire(am, SystemClock.elapsedRealtime() + 60000);
            assertEquals("T1/C1", shown(5));
            Notification n = shadowOf(nm).getNotification(5);
            // Tapping the notification opens CustomIxtaRenActivity, whichever activity scheduled
            // it.
            assertEquals(CustomIxtaRenActivity.class.getName(),
                    shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            // Scheduling id 6 and then id 7 leaves only one pending alarm, at the later delay of
            // 2000 ms. When it fires, notification 7 appears and notification 6 never does.
            run(a, "onNotificationShowDelay", 6, "T2", "C2", 1000);
            run(a, "onNotificationShowDelay", 7, "T3", "C3", 2000);
            assertEquals(1, am.getScheduledAlarms().size());
            fire(am, SystemClock.elapsedRealtime() + 2000);
            assertNull(shown(6));
            assertEquals("T3/C3", shown(7));
            // Only the main activity is called with CancelNotificationById, which must remove id 5
            // and leave id 7 in place.
            if (a instanceof IxtaRenMainActivity) {
                run(a, "CancelNotificationById", 5);
                assertNull(shown(5));
                assertEquals("T3/C3", shown(7));
            }
            run(a, "onNotificationClear");
            assertEquals(0, nm.getActiveNotifications().length);
        }
    }

    @Test
    public void buglyReportsWithoutThrowing() {
        IxtaRenMainActivity a = start(IxtaRenMainActivity.class);
        // The test passes as long as nothing throws. The user id must be readable back from
        // CrashReport, and an exception report with null strings must be accepted.
        a.BuglyConfigInit("0123456789", "test", "1.0.0", "dev-1");
        a.SetBuglyUserID("u1");
        assertEquals("u1", CrashReport.getUserId());
        a.PosttBuglyException(4, "E", "boom", "at Game.Update()");
        a.PosttBuglyException(4, null, null, null);
    }

    /**
     * Checks that the next activity started for a result is a crop with request code 3 whose
     * output is small.jpg inside the avatar directory, and returns it so callers can inspect its
     * input.
     */
    IntentForResult crop(Activity a, File av) {
        IntentForResult f = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", f.intent.getAction());
        assertEquals(3, f.requestCode);
        Uri out = f.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(av, "small.jpg"), new File(out.getPath()));
        return f;
    }

    @Test
    public void avatarPhotoCameraGalleryCropAndCancel() throws Exception {
        for (Class<? extends Activity> c : BOTH) {
            // The permission is denied so that StartTakePhoto must ask for it before the camera
            // can open.
            shadowOf(app).denyPermissions(W);
            Activity a = start(c);
            File dir = new File(app.getCacheDir(), c.getSimpleName()), av = new File(dir, "UserAvatar");
            // The UserAvatar directory is created at once, even before the permission is granted.
            run(a, "StartTakePhoto", dir.getPath());
            assertTrue(av.isDirectory());
            // The first activity started for a result is the permission request and not the
            // camera.
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
            PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
            assertArrayEquals(new String[] {W}, r.requestedPermissions);
            // Granting the permission launches the camera with request code 1.
            a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {PERMISSION_GRANTED});
            IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
            assertEquals(1, cam.requestCode);
            // the camera writes its photo; the crop reads it through the crop intent's data
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(app.getFilesDir(), "temp/small.jpg"));
            // The camera result arrives with null data, yet the crop still starts, reading the
            // temp photo through a file-provider content URI.
            shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, null);
            Uri photo = crop(a, av).intent.getData();
            assertEquals("content://com.drarinor.ssr.fileprovider/temp/small.jpg", photo.toString());
            // This copies what the crop activity would write: the photo's bytes go into the crop
            // output file.
            try (InputStream in = app.getContentResolver().openInputStream(photo)) {
                Files.copy(in, new File(av, "small.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // The crop result, code 3, turns small.jpg into image.png of the same 8 by 6 size.
            shadowOf(a).callOnActivityResult(3, Activity.RESULT_OK, new Intent());
            BufferedImage png = ImageIO.read(new File(av, "image.png"));
            assertEquals(8, png.getWidth());
            assertEquals(6, png.getHeight());
            Uri pick = Uri.parse("content://media/external/images/media/9");
            // A gallery pick, code 2, sends the picked URI straight to the crop as its input.
            shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(pick));
            assertEquals(pick, crop(a, av).intent.getData());
            // Results for codes 3 and 2 reach the channel, but the camera result, code 1, does
            // not.
            assertEquals(asList("onActivityResult 3", "onActivityResult 2"), calls);
            calls.clear();
            // A cancelled result for each of codes 1 to 3 must start nothing and forward nothing.
            for (int rc = 1; rc <= 3; rc++)
                shadowOf(a).callOnActivityResult(rc, Activity.RESULT_CANCELED, new Intent().setData(pick));
            assertNull(shadowOf(a).getNextStartedActivityForResult());
            assertTrue(calls.isEmpty());
        }
    }

    @Test
    public void backKeyGoesToUnity() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The main activity always takes the back key and sends the back-call message.
        assertTrue(start(IxtaRenMainActivity.class).onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(asList(DSM + "OnAndroidDeviceBackCall()"), msgs);
        CustomIxtaRenActivity a = start(CustomIxtaRenActivity.class);
        // CustomIxtaRenActivity passes the key on by default. With a state of 0.5 it takes the
        // key, and with 0.4 it passes it on again. Only the taken press sends a message, since
        // start cleared the main activity's message.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        a.OnCustomBackStateSet(0.5f);
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        a.OnCustomBackStateSet(0.4f);
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(asList(DSM + "OnAndroidDeviceBackCall()"), msgs);
    }

    /**
     * Reads the next intent the application started. When a restart is expected, it must target
     * CustomIxtaRenActivity and carry FLAG_ACTIVITY_NEW_TASK, which a start from a non-activity
     * context needs.
     */
    void assertRestarted(boolean yes) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(yes, i != null);
        if (yes) {
            assertEquals(CustomIxtaRenActivity.class.getName(), i.getComponent().getClassName());
            assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void restartByAlarmAndPackageReplaced() {
        ShadowAlarmManager am = shadowOf(app.getSystemService(AlarmManager.class));
        for (Class<? extends Activity> c : BOTH) {
            // OnApplicationReStart sets an alarm 5000 ms ahead, and firing that alarm relaunches
            // the game.
            run(start(c), "OnApplicationReStart");
            fire(am, SystemClock.elapsedRealtime() + 5000);
            assertRestarted(true);
        }
        // The manifest must route PACKAGE_REPLACED to NotificationReceiver. It restarts the game
        // only when the replaced package is the app's own, and does nothing for another package.
        for (String pkg : new String[] {"com.drarinor.ssr", "com.other.app"}) {
            Intent i = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
            assertEquals(NotificationReceiver.class.getName(),
                    app.getPackageManager().queryBroadcastReceivers(i, 0).get(0).activityInfo.name);
            new NotificationReceiver().onReceive(app, i);
            assertRestarted(pkg.equals(app.getPackageName()));
        }
    }
}
