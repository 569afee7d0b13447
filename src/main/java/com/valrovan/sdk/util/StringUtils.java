/*
 * Null-tolerant string tests: "" is both empty and blank, "  " is blank but not empty, and null is
 * both.
 */
package com.valrovan.sdk.util;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
}
