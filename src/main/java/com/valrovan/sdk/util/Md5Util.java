/*
 * Hashes text, taken as UTF-8, or raw bytes with MD5 and writes the 16-byte digest as 32
 * lower-case hex digits.
 */
package com.valrovan.sdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class Md5Util {

	public static String getMd5(String text) {
		return getMd5(text.getBytes(Charset.forName("UTF-8")));
	}

	public static String getMd5(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				// The mask gives 0 to 255 and %02x pads to two digits, so byte 0x0a becomes "0a"
				// and byte -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is reported as an unchecked error.
			throw new IllegalStateException(e);
		}
	}
}
