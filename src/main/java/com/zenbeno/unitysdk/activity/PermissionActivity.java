package com.zenbeno.unitysdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenbeno.unitysdk.SDKProxyHelper;
import com.unity3d.player.UnityPlayer;

/**
 * Asks Android for the permission in the "permission" extra and reports the answer to Unity in
 * SDKProxyHelper.hasPermission's codes: 0 granted, 2 denied.
 */
public class PermissionActivity extends Activity {
	private static String UNITY_SEND_CALLBACK = "OnPermissionResult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestPermissions(new String[]{getIntent().getStringExtra("permission")}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		UnityPlayer.UnitySendMessage(SDKProxyHelper.SDK_PERMISSION_OBJ, UNITY_SEND_CALLBACK, granted ? "0" : "2");
		finish();
	}
}
