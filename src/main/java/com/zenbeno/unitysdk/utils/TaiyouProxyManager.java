package com.zenbeno.unitysdk.utils;

/**
 * The process's HTTP proxy settings.
 */
public class TaiyouProxyManager {
	/**
	 * Connections made after this go direct, with no HTTP or HTTPS proxy.
	 */
	public static void clearProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}
}
