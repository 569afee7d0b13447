/*
 * Converts text to and from single-line Base64 through its UTF-8 bytes. Decoding input that is not
 * Base64 throws IllegalArgumentException.
 */
package com.valrovan.sdk.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, on one line.
 */
public class Base64Coder {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encodeString(String text) {
		return Base64.encodeToString(text.getBytes(UTF_8), Base64.NO_WRAP);
	}

	public static String decodeString(String base64) {
		return new String(Base64.decode(base64, Base64.NO_WRAP), UTF_8);
	}
}
