/*
 * Singleton bridge between the Unity host activity and the SDK's native features. The activity's
 * lifecycle callbacks land in onCreate, onPause, onResume, onDestroy, onActivityResult and
 * onNewIntent. These pause and resume web view dialogs and cookie sync, deliver file chooser
 * results to the web view plugin and forward push intents. Calls from Unity use the other methods
 * to show dialogs, banners, menus and progress indicators, query or request permissions, and set
 * language strings, with UI work posted through runSafelyOnUiThread on
 * UnityPlayer.currentActivity. onCreate must run before onNotifyUnityWindowFocusChanged, which
 * uses the player that onCreate stores.
 */
package com.zenbeno.unitysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.zenbeno.unitysdk.activity.BannerActivity;
import com.zenbeno.unitysdk.activity.PermissionActivity;
import com.zenbeno.unitysdk.common.AppStatusManager;
import com.zenbeno.unitysdk.common.ScreenShot;
import com.zenbeno.unitysdk.common.i18n;
import com.zenbeno.unitysdk.menu.MenuWrapper;
import com.zenbeno.unitysdk.share.ShareDefine;
import com.zenbeno.unitysdk.ui.GtProgressDialog;
import com.zenbeno.unitysdk.utils.ActivityUtil;
import com.zenbeno.unitysdk.utils.StringUtils;
import com.zenbeno.unitysdk.utils.TaiyouProxyManager;
import com.zenbeno.unitysdk.utils.Trace;
import com.google.firebase.messaging.MessageForwardingService;
import com.onevcat.uniwebview.AndroidPlugin;
import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONObject;

public class SDKProxyHelper {
	/**
	 * Unity game object names set by the init methods below; they stay empty until those are
	 * called.
	 */
	public static String SDK_BANNER_MENU_OBJ = "";
	public static String SDK_CAPTURE_OBJ = "";
	public static String SDK_PERMISSION_OBJ = "";

	// Proxy Information
	private static final int 		PROXY_PORT	= 3128;
	private static final String		PROXY_HOST	= "203.0.113.35";

	private static SDKProxyHelper INSTANCE = null;
	private GtProgressDialog progressDialog = null;

	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static SDKProxyHelper instance() {
		if (INSTANCE == null)
			INSTANCE = new SDKProxyHelper();
		return INSTANCE;
	}
	
	public static Activity getActivity() {
		return UnityPlayer.currentActivity; 
	}

	private UnityPlayer mUnityPlayer = null;
	/**
	 * Called from the host activity's onCreate with its freshly created player; it also marks the
	 * app status as normal.
	 */
	public void onCreate(UnityPlayer unityPlayer) {
		Log.d( "ZenbeNoSDKPlugin", "onCreate Start");
		AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
		mUnityPlayer = unityPlayer;

		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		Log.d("ZenbeNoSDKPlugin", "onCreate get class name" + UnityPlayer.currentActivity.getClass().getName());

		// Exceptions from cookie setup or from reading the extras are only logged, so a failure
		// here does not stop activity creation.
		try {
			CookieSyncManager.createInstance(getActivity());
			Trace.debug("ZenbeNoSDKPlugin","start OK");
			String action = ActivityUtil.getExtraString(bundle, "action");				
			// The googleBilling action check only logs; no branch acts on it.
			if(action.compareTo("googleBilling")!=0){
				Trace.debug("ZenbeNoSDKPlugin", "ActivityUtil.getExtraString after  donothing");
			}
			Trace.debug("ZenbeNoSDKPlugin", "create OK");
		} catch (Exception e) {

			Trace.debug("ZenbeNoSDKPlugin", e.getMessage());
		}
	}

	public void onDestroy() {
		TaiyouProxyManager.clearProxy();
	}

	public void onPause() {
		Log.d("ZenbeNoSDKPlugin", "onPause");
		ShowAllWebViewDialogs(false);
		CookieSyncManager cookie = CookieSyncManager.getInstance();
    	if (cookie != null)
    	{
    		cookie.stopSync();
    	}
	}

	public void onResume() {
		Log.d("ZenbeNoSDKPlugin", "onResume");
		ShowAllWebViewDialogs(false);
		// Dialogs are hidden first and brought back to the foreground 200 ms later on a Handler of
		// the calling thread, which is the main thread when called from the activity.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ShowAllWebViewDialogs(true);
			}
		}, 200);

		CookieSyncManager cookie = CookieSyncManager.getInstance();
    	if (cookie != null)
    	{
    		cookie.startSync();
    	}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ZenbeNoSDKPlugin", "onActivityResult");
		Log.d("ZenbeNoSDKPlugin", Integer.toString(requestCode));
		// file chooser result of the web view
		if (requestCode == 19238467) {
			// Both forms start null, so a cancelled pick or an empty result delivers null to
			// whichever callback is waiting. For example, RESULT_OK with a data string gives a
			// one-element array and the same Uri as single, while RESULT_OK with no data uses the
			// camera photo path if one was recorded.
			Uri[] results = null;
			Uri single = null;
			// Check that the response is a good one
	        if (resultCode == Activity.RESULT_OK) {
	            if (data == null) {
	                // If there is not data, then we may have taken a photo
	            	if (AndroidPlugin._cameraPhotoPath != null) {
	            		single = Uri.parse(AndroidPlugin._cameraPhotoPath);
	            		results = new Uri[]{single};
	            	}
	            }
	            else
	            {
		            String dataString = data.getDataString();
		            if (dataString != null) {
		                single = Uri.parse(dataString);
		                results = new Uri[]{single};
		            }
	            }
	        }
	        
	        // Each callback is cleared after use so a chooser request is answered once, and the
	        // camera path is reset for the next request.
	        if (AndroidPlugin._uploadCallback != null) {
	        	AndroidPlugin._uploadCallback.onReceiveValue(results);
	        	AndroidPlugin._uploadCallback = null;
	        }
			if (AndroidPlugin._uploadMessages != null) {
				AndroidPlugin._uploadMessages.onReceiveValue(single);
				AndroidPlugin._uploadMessages = null;
			}
			AndroidPlugin._cameraPhotoPath = null;
		} else if (requestCode == 10002) {
			// For request 10002 only result code 10003 acts: the returned intent is started and
			// Unity gets OnSocialWorkerResult with "0". Other results are ignored.
			if (resultCode == 10003) {
				Log.d("ZenbeNoSDKPlugin", "share result on Main: ");
				UnityPlayer.currentActivity.startActivity(data);
				UnityPlayer.UnitySendMessage(ShareDefine.UNITY_SEND_GAMEOBJECT, "OnSocialWorkerResult", "0");
			}
		}
	}

	protected void ShowAllWebViewDialogs(boolean show)
	{
		// Only dialogs the manager reports as showing are moved; show true brings each to the
		// foreground, and false sends it to the background.
		ArrayList<UniWebViewDialog> dialogs = UniWebViewManager.Instance().getShowingWebViewDialogs();
		Trace.debug("ZenbeNoSDKPlugin","size is" + dialogs.size());
		for (UniWebViewDialog dialog : dialogs){
			if (show) {
				Log.d("ZenbeNoSDKPlugin", dialog + "goForeGround");
				dialog.goForeGround();
			} else {
				Log.d("ZenbeNoSDKPlugin", dialog + "goBackGround");
				dialog.goBackGround();
			}
		}
	}
	
	protected static void runSafelyOnUiThread(final Runnable action) {
		// Posts the action to the activity's UI thread and logs any exception it throws, so such
		// failures never reach the caller, which has already returned.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					action.run();
				} catch (Exception e ) {
					Log.d("ZenbeNoSDKPlugin", "IAP should run on UI thread: " + e.getMessage());
				}
			}
		});
	}
	
	public void showMsg(String title, String body) {
		// An empty cancel label means msgDialog adds no negative button, leaving a single confirm
		// button.
		msgDialog(title, body, "確定", "", null, null);
	}
	
	public void showMsg(String title, String body,
			DialogInterface.OnClickListener OkListener) {
		msgDialog(title, body, "確定", "", OkListener, null);
	}
	
	public void msgDialog(final String title, final String msg, final String ok, final String cancel,
			final DialogInterface.OnClickListener okListener,
			final DialogInterface.OnClickListener cancelListener) {
		try {
			runSafelyOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Skips the dialog when the activity is already finishing.
					if (getActivity().isFinishing()) return;
					
					// Not cancelable, so the dialog closes only through its buttons; a null
					// listener still closes it with no further action.
					AlertDialog.Builder builder = new AlertDialog.Builder(SDKProxyHelper.getActivity())
							.setTitle(title)
							.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton(ok, okListener);

					if (!StringUtils.isEmptyString(cancel)) {
						builder.setNegativeButton(cancel,cancelListener);
					}

					builder.show();
				}
			});
		} catch (Exception e) {
			// Only errors raised while posting are caught here; errors inside the dialog code are
			// handled in runSafelyOnUiThread.
			Trace.printStackTrace(e);
		}
	}

	public static void initBannerAndMenuObject(String gameObj){
		SDK_BANNER_MENU_OBJ = gameObj;
	}

	public static void initCaptureObject(String gameObject)
	{
		SDK_CAPTURE_OBJ = gameObject;
	}

	public static void startScreenShot(String gameObject, String methodName) {
		ScreenShot screenShot = new ScreenShot();
		screenShot.startAccountScreenShot(gameObject, methodName);
	}

	public static void initPermissionObject(String gameObj){
		SDK_PERMISSION_OBJ = gameObj;
	}

	public static void initBanner(String value) {
		BannerActivity.initBanner(value);
	}
	public void startBanner() {
		// The menu flag is set before BannerActivity starts.
		MenuWrapper.canOpenMenu = true;
		Intent intent = new Intent();
		intent.setClass(getActivity(), BannerActivity.class);
		getActivity().startActivity(intent);
	}

	public static void initMenu(String value) {
		MenuWrapper.initMenu(value);
	}
	public void toggleMenu(final boolean show) {
		Log.d("ZenbeNoSDKPlugin", "toggleMenu: " + show);
		runSafelyOnUiThread(new Runnable() {
			@Override
			public void run() {
				MenuWrapper.setMainBtnVisibility(show);
			}
		});
	}

	public static void setLang(String value)
	{
		try {
			Log.d("ZenbeNoSDKPlugin", "setLang: " + value);
			// Expects JSON like {"message":{"map":{...}}}. A missing map passes null to i18n,
			// while a missing message or malformed JSON throws and is only logged.
			JSONObject jsonObj=new JSONObject(value);
			JSONObject contentValueJson=jsonObj.getJSONObject("message").optJSONObject("map");
			i18n.getIns().init(getActivity(), contentValueJson);
		} catch (Exception e) {
			Log.d("ZenbeNoSDKPlugin", "setLang: " + e.getMessage());
		}
	}
	
	public int hasPermission(String permission)
	{
		// Returns 0 when granted, 2 when denied and 3 for any other check result. Below API 23 it
		// returns 0 without checking, and 1 is never returned.
		int result = 0;
		if (Build.VERSION.SDK_INT >= 23)
		{
			int permissionCheck = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission);
			if (permissionCheck == PackageManager.PERMISSION_GRANTED)
			{
				// can work
				result = 0;
			}
			else if (permissionCheck == PackageManager.PERMISSION_DENIED)
			{
				// can't work
				result = 2;
			}
			else
			{
				// unknown
				result = 3;
			}
		}
		return result;
	}
	
	public void askPermission(String value)
	{
		Intent intent = new Intent();
		intent.setClass(UnityPlayer.currentActivity, PermissionActivity.class);
		// PermissionActivity receives the requested permission string under the permission extra.
		intent.putExtra("permission", value);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	public void onNewIntent(Intent intent) {
		Log.d("ZenbeNoSDKPlugin", "onNewIntent ");

		// Copies the new intent's extras and data into a RECEIVE intent for the Firebase
		// MessageForwardingService, so the push data it carries is handed to Firebase messaging.
		Intent newIntent = new Intent(UnityPlayer.currentActivity, MessageForwardingService.class);
		newIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
		newIntent.putExtras(intent);
		newIntent.setData(intent.getData());

		UnityPlayer.currentActivity.startService(newIntent);
	}
	
	public void showProgressDialog(final String titleid)
    {
        runSafelyOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An open dialog is reused with a new title, so repeated calls show one dialog;
                // the field is read and written only on the UI thread.
                if (progressDialog!=null)
                {
                	progressDialog.SetTitle(titleid);
                }
                else
                {
                	progressDialog = GtProgressDialog.create(SDKProxyHelper.getActivity(), titleid);
                	progressDialog.show();
                }
            }
        });
    }
	
	public void dismissProgressDialog()
	{
	    runSafelyOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            if (progressDialog!=null)
	            {
	            	progressDialog.dismiss();
	            	// Clearing the field lets the next showProgressDialog create and show a new
	            	// dialog.
	            	progressDialog = null;
	            }
	        }
	    });
	}

	public void onNotifyUnityWindowFocusChanged(final boolean hasFocus) {
		// Uses the player stored by onCreate; before onCreate runs, that field is null.
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
}
