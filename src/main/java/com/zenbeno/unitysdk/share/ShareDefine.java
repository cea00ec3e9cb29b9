package com.zenbeno.unitysdk.share;

public class ShareDefine {
	/**
	 * Unity object that receives the share result. It stays empty until set.
	 */
	public static String UNITY_SEND_GAMEOBJECT = "";
}
