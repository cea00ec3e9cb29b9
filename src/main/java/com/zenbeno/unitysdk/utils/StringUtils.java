/*
 * True for null or a zero-length string; whitespace counts as content.
 */
package com.zenbeno.unitysdk.utils;

public class StringUtils {
	public static boolean isEmptyString(String value) {
		return value == null || value.length() == 0;
	}
}
