package com.zenbeno.unitysdk.common;

/**
 * Keys of the texts that setLang may give; each is also the name of a string resource.
 */
public class TextId {
	public static final String not_show_today = "not_show_today";
	public static final String gt_sign_in = "gt_sign_in";
	public static final String cancel = "cancel";
	public static final String gt_sign_in_google_why = "gt_sign_in_google_why";
	public static final String signin_other_error = "signin_other_error";
	public static final String ok = "ok";
	public static final String close_menu_title = "close_menu_title";
	public static final String close_menu_notify = "close_menu_notify";
}
