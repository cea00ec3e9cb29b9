/*
 * Signs the player in to Google Play Games through one static GoogleApiClient that outlives each
 * screen. start reads a flag from the calling activity's preferences and skips both a disabled
 * sign-in and an already connected client; otherwise it opens this screen, whose onCreate calls
 * connect at once. A successful connection reaches onConnected and closes the screen. A
 * sign-in-type failure on the first automatic attempt or after a click starts a resolution
 * activity, whose result returns through onActivityResult. Other failures, like the cancel button,
 * store false in the flag so later start calls return early; stop signs out and disconnects.
 */
package com.zenbeno.unitysdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenbeno.unitysdk.R;
import com.zenbeno.unitysdk.common.TextId;
import com.zenbeno.unitysdk.common.i18n;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

public class GoogleActivity extends FullScreenAcivity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The resolution activity and the Play services error dialog both use this request code, which
	 * onActivityResult matches.
	 */
	private static int RC_SIGN_IN = 9001;
	private static String USE_GOOGLE_PLAY_SIGNIN = "UseGooglePlaySignIn";
	/**
	 * Static, so start and stop see the same connection that any screen instance built.
	 */
	private static GoogleApiClient apiClient;
	/**
	 * Set by start before the screen launches; connect builds the client from it and the
	 * preference reads and writes use its preferences.
	 */
	private static Activity parentActivity;
	private boolean resolving = false;
	/**
	 * The first failure after the screen opens may start a resolution without a click; after one
	 * attempt only clickSignIn can enable another.
	 */
	private boolean autoSignIn = true;
	private boolean clickSignIn = false;

	public static void start(Activity activity) {
		Log.d("ZenbeNoSDKPlugin", "GoogleActivity start");
		parentActivity = activity;

		// The default of true keeps sign-in attempts going until the cancel button or a failure
		// that can't be resolved stores false.
		if (!parentActivity.getPreferences(MODE_PRIVATE)
				.getBoolean(USE_GOOGLE_PLAY_SIGNIN, true)) {
			Log.d("ZenbeNoSDKPlugin", "GoogleActivity start - no use google sign in return.");
			return;
		}

		if (apiClient != null && apiClient.isConnected()) {
			Log.d("ZenbeNoSDKPlugin", "GoogleActivity start - already connect return");
			return;
		}
		Log.d("ZenbeNoSDKPlugin", "GoogleActivity start - start activity");
		Intent intent = new Intent();
		intent.setClass(parentActivity, GoogleActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Returns quietly when no client was ever built; the client object is kept, so a later connect
	 * reuses it.
	 */
	public static void stop() {
		Log.d("ZenbeNoSDKPlugin", "GoogleGameActivity stop");
		if (apiClient == null) {
			return;
		}

		if (apiClient.isConnected()) {
			Log.d("ZenbeNoSDKPlugin", "GoogleGameActivity logout");
			Games.signOut(apiClient);
			apiClient.disconnect();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!checkStatus(getLocalClassName())) {
			return;
		}

		setContentView(R.layout.google_sign);

		// The sign-in bar stays hidden until a failure needs the user.
		toggleSignUI(false);

		final Button btn_signin = (Button) findViewById(R.id.google_sign_in_button);
		btn_signin.setOnClickListener(this);
		String signIn = i18n.get(this, TextId.gt_sign_in);
		// An empty translation leaves the layout's own button text.
		if (!signIn.isEmpty()) {
			btn_signin.setText(signIn);
		}

		final Button btn_cancel = (Button) findViewById(R.id.google_close_button);
		btn_cancel.setOnClickListener(this);
		String cancel = i18n.get(this, TextId.cancel);
		if (!cancel.isEmpty()) {
			btn_cancel.setText(cancel);
		}

		String signWhy = i18n.get(this, TextId.gt_sign_in_google_why);
		if (!signWhy.isEmpty()) {
			((TextView) findViewById(R.id.sign_reason)).setText(signWhy);
		}
		// Connecting straight away lets a silent sign-in finish without the user seeing the bar.
		connect();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// result came from the sign-in resolution started in resolveConnectionFailure
		if (requestCode == RC_SIGN_IN) {
			// This screen is still registered on the client from connect, so the new attempt
			// reports back here.
			if (resultCode == RESULT_OK) {
				// try connecting again
				apiClient.connect();
			} else {
				showActivityResultError(this, requestCode, resultCode);
			}
			return;
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.google_sign_in_button) {
			// Re-arms the resolution path in onConnectionFailed for this attempt.
			clickSignIn = true;
			connect();
		} else if (v.getId() == R.id.google_close_button) {
			// Stores false so later start calls return before opening the screen.
			parentActivity.getPreferences(MODE_PRIVATE).edit()
					.putBoolean(USE_GOOGLE_PLAY_SIGNIN, false).apply();
			end();
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		// A null player is only logged; the sign-in still counts as done and the screen closes.
		Player p = Games.Players.getCurrentPlayer(apiClient);
		if (p == null) {
			Log.w("ZenbeNoSDKPlugin", "GoogleActivity onConnected getCurrentPlayer() is NULL!");
		}
		toggleSignUI(false);

		end();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d("ZenbeNoSDKPlugin", "GoogleActivity onConnectionSuspended(): attempting to connect");
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.i("ZenbeNoSDKPlugin",
				"onConnectionFailed result code is : " + connectionResult.getErrorCode());

		// For example, SIGN_IN_REQUIRED on the automatic first attempt clears both flags and
		// starts a resolution. The same code again without a click fails this test and reaches the
		// last branch, which turns Google sign-in off.
		if ((clickSignIn || autoSignIn) &&
				(connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
						connectionResult.getErrorCode() == ConnectionResult.INVALID_ACCOUNT ||
						connectionResult.getErrorCode() == ConnectionResult.TIMEOUT ||
						connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_FAILED ||
						connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED
				)) {
			autoSignIn = false;
			clickSignIn = false;
			resolving = true;

			// Attempt to resolve the connection failure; if it can't be resolved,
			// an error dialog or a generic sign-in error alert is shown.
			if (!resolveConnectionFailure(connectionResult)) {
				resolving = false;
			}
		} else if (connectionResult.getErrorCode() == ConnectionResult.SUCCESS) {
			// A SUCCESS code arriving in the failure callback only brings the bar back.
			toggleSignUI(true);
		} else {
			Log.d("ZenbeNoSDKPlugin", "onConnectionFailed");
			toggleSignUI(false);
			// Any other code, SERVICE_MISSING for example, turns off future start calls and closes
			// the screen.
			parentActivity.getPreferences(MODE_PRIVATE).edit()
					.putBoolean(USE_GOOGLE_PLAY_SIGNIN, false).apply();

			end();
		}

	}

	private void connect() {
		Log.d("ZenbeNoSDKPlugin", "GoogleGameActivity connect");

		if (apiClient == null) {
			// The client is built from parentActivity, not from this screen, and later screens
			// reuse it.
			apiClient = new GoogleApiClient.Builder(parentActivity)
					.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		}

		// Each connect registers the current screen; end and onDestroy remove it again.
		apiClient.registerConnectionCallbacks(this);
		apiClient.registerConnectionFailedListener(this);

		// An already connected client is not connected again.
		if (apiClient.isConnected()) {
			toggleSignUI(false);
			return;
		}
		Log.d("ZenbeNoSDKPlugin", "GoogleGameActivity apiClient connect");
		toggleSignUI(false);
		apiClient.connect();
	}

	/**
	 * A screen left by back never reaches end, so its callbacks are unregistered here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (apiClient != null) {
			apiClient.unregisterConnectionCallbacks(this);
			apiClient.unregisterConnectionFailedListener(this);
		}
	}

	private void end() {
		// Unregistering before finish keeps callbacks from the shared client off a closing screen.
		apiClient.unregisterConnectionCallbacks(this);
		apiClient.unregisterConnectionFailedListener(this);
		finish();
	}

	/**
	 * Returns true only when the resolution activity was launched, in which case the flow
	 * continues in onActivityResult. A send failure reconnects and returns false; a failure with
	 * no resolution shows the Play services error dialog, or this screen's alert when no dialog is
	 * given.
	 */
	private boolean resolveConnectionFailure(ConnectionResult result) {
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, RC_SIGN_IN);
				return true;
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent.  Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				apiClient.connect();
				return false;
			}
		} else {
			// not resolvable... so show an error message
			int errorCode = result.getErrorCode();
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN);
			if (dialog != null) {
				dialog.show();
			} else {
				showAlert(parentActivity, TextId.signin_other_error);
			}
			// The bar is shown so the user can retry by click or cancel.
			toggleSignUI(true);
			return false;
		}
	}

	/**
	 * With no activity, the screen simply ends. Otherwise each known result code is only logged,
	 * and the default case logs the Play services availability code before the bar comes back for
	 * a retry.
	 */
	private void showActivityResultError(Activity activity, int requestCode, int actResp) {
		if (activity == null) {
			Log.e("ZenbeNoSDKPlugin", "GoogleActivity showActivityResultError No Activity. Can't show failure dialog!");
			end();
			return;
		}

		switch (actResp) {
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
				Log.e("ZenbeNoSDKPlugin",
						"Google showActivityResultError Code[RESULT_APP_MISCONFIGURED]");
				break;
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
				Log.e("ZenbeNoSDKPlugin",
						"Google showActivityResultError Code[RESULT_SIGN_IN_FAILED]");
				break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
				Log.e("ZenbeNoSDKPlugin",
						"Google showActivityResultError Code[RESULT_LICENSE_FAILED]");
				break;
			default:
				// unknown error
				Log.e("ZenbeNoSDKPlugin",
						"Google showActivityResultError Code[" +
								GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) + "]");
				break;
		}
		resolving = false;
		toggleSignUI(true);
	}

	private void toggleSignUI(boolean show) {
		if (show) {
			findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the bar's space in the layout, unlike INVISIBLE.
			findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
		}
	}

	/**
	 * The neutral button has no listener, so it only dismisses the alert.
	 */
	private void showAlert(Context context, String messageKey) {
		String message = i18n.get(context, messageKey);
		String okText = i18n.get(context, TextId.ok);

		new AlertDialog.Builder(context)
				.setMessage(message)
				.setNeutralButton(okText, null)
				.create()
				.show();
	}
}
