/*
 * Robolectric tests of GoogleActivity, the screen that runs a Google sign-in resolution (request
 * code 9001) for the proxy activity and shows a sign-in bar, with sign-in and close buttons, when
 * that resolution is cancelled. setUp clears the static state of GoogleActivity, SDKProxyHelper,
 * i18n and the stubbed client so that each test starts from nothing. start() launches the screen
 * through GoogleActivity.start(proxy), and assertResolution() checks that a new resolution is
 * pending. result() feeds a result back to the screen. The tests check which outcomes finish the
 * screen and make later GoogleActivity.start calls launch nothing until GoogleActivity.stop().
 */
package com.zenbeno.unitysdk.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.SDKProxyActivity;
import com.zenbeno.unitysdk.SDKProxyHelper;
import com.zenbeno.unitysdk.common.AppStatusManager;
import com.zenbeno.unitysdk.common.i18n;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class GoogleActivityTest {
    private SDKProxyActivity proxy;
    private ActivityController<GoogleActivity> screen;

    @Before
    public void setUp() {
        // These static fields outlive a single test, so state left by an earlier test could carry
        // over into this one unless it is cleared here.
        ReflectionHelpers.setStaticField(GoogleActivity.class, "apiClient", null);
        ReflectionHelpers.setStaticField(GoogleActivity.class, "parentActivity", null);
        ReflectionHelpers.setStaticField(SDKProxyHelper.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(i18n.class, "INSTANCE", null);
        // The stub's signed-in flag is static as well; false makes every connect() fail with
        // SIGN_IN_REQUIRED, so start() always sees a resolution.
        GoogleApiClient.setSignedIn(false);
        proxy = Robolectric.buildActivity(SDKProxyActivity.class, new Intent()).setup().get();
    }

    private GoogleActivity start() {
        GoogleActivity.start(proxy);
        // The intent is read and taken off the queue, so later getNextStartedActivity checks only
        // see launches made after this one.
        Intent intent = shadowOf(proxy).getNextStartedActivity();
        assertEquals(GoogleActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(GoogleActivity.class, intent);
        GoogleActivity g = screen.setup().get();
        // With null as previous, the not-same check passes for any request that exists, so only
        // the first resolution itself is checked.
        assertResolution(g, null);
        return g;
    }

    private IntentSenderRequest assertResolution(GoogleActivity g, IntentSenderRequest previous) {
        // The stub posts connect() to the main looper, so the failure and its resolution only
        // arrive after idling.
        shadowOf(Looper.getMainLooper()).idle();
        IntentSenderRequest request = shadowOf(g).getLastIntentSenderRequest();
        assertNotSame(previous, request);
        assertEquals(9001, request.requestCode);
        // Reading the sign-in intent here also takes it off the queue, so the later assertNull
        // checks on the proxy are not fooled by it.
        assertEquals("com.google.android.gms.SIGN_IN", shadowOf(proxy).getNextStartedActivity().getAction());
        assertEquals(View.GONE, g.findViewById(R.id.sign_in_bar).getVisibility());
        return request;
    }

    private void result(GoogleActivity g, int code) {
        // onActivityResult is protected, so it is called by reflection with the same code 9001 the
        // resolution used.
        ReflectionHelpers.callInstanceMethod(g, "onActivityResult", ClassParameter.from(int.class, 9001),
                ClassParameter.from(int.class, code), ClassParameter.from(Intent.class, null));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(GoogleActivity g, int id) {
        return ((TextView) g.findViewById(id)).getText().toString();
    }

    @Test
    public void cancelledResolutionShowsSignInBar() {
        // The lang map overrides only gt_sign_in, so the sign-in button shows "Connect" while the
        // close button keeps the packaged cancel string.
        SDKProxyHelper.setLang("{\"message\":{\"map\":{\"gt_sign_in\":\"Connect\"}}}");
        GoogleActivity g = start();
        result(g, Activity.RESULT_CANCELED);
        assertEquals(View.VISIBLE, g.findViewById(R.id.sign_in_bar).getVisibility());
        assertEquals("Connect", text(g, R.id.google_sign_in_button));
        assertEquals(g.getString(R.string.cancel), text(g, R.id.google_close_button));
        assertFalse(g.isFinishing());
    }

    @Test
    public void signInRetriesAndCloseIsRemembered() {
        GoogleActivity g = start();
        // The first request is kept so that the retry must produce a different request object.
        IntentSenderRequest first = shadowOf(g).getLastIntentSenderRequest();
        result(g, Activity.RESULT_CANCELED);
        g.findViewById(R.id.google_sign_in_button).performClick();
        assertResolution(g, first);
        result(g, Activity.RESULT_CANCELED);
        // Closing after a cancelled retry finishes the screen, and the following
        // GoogleActivity.start launches nothing.
        g.findViewById(R.id.google_close_button).performClick();
        assertTrue(g.isFinishing());
        GoogleActivity.start(proxy);
        assertNull(shadowOf(proxy).getNextStartedActivity());
    }

    @Test
    public void connectedScreenEndsUntilStop() {
        GoogleActivity g = start();
        // The account is signed in before RESULT_OK, so the reconnect succeeds. The final start()
        // still expects a full resolution, which shows that stop() undoes the block even with the
        // account signed in.
        GoogleApiClient.setSignedIn(true);
        result(g, Activity.RESULT_OK);
        assertTrue(g.isFinishing());
        GoogleActivity.start(proxy);
        assertNull(shadowOf(proxy).getNextStartedActivity());
        GoogleActivity.stop();
        start();
    }

    @Test
    public void screenLeftByBackLeavesNextSignInAlone() {
        start();
        // The screen is torn down through its lifecycle with no result or button press. Both the
        // next start() and a further GoogleActivity.start still launch.
        screen.pause().stop().destroy();
        start();
        GoogleActivity.start(proxy);
        assertNotNull(shadowOf(proxy).getNextStartedActivity());
    }

    @Test
    public void failedRetryEndsAndIsRemembered() {
        GoogleActivity g = start();
        // RESULT_OK while no account is signed in makes the reconnect fail. The screen finishes
        // without starting another resolution, and later starts are blocked.
        result(g, Activity.RESULT_OK);
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getNextStartedActivity());
        GoogleActivity.start(proxy);
        assertNull(shadowOf(proxy).getNextStartedActivity());
    }

    @Test
    public void screenRestoredWithoutPluginStartFinishes() {
        // Marking the app as force-killed and building the screen without the plugin's intent acts
        // like a restore; the screen must finish without starting any resolution.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_FORCE_KILLED);
        GoogleActivity g = Robolectric.buildActivity(GoogleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(g.isFinishing());
        assertNull(shadowOf(g).getLastIntentSenderRequest());
    }
}
