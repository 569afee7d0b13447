/*
 * Three log gates: the outer i writes only while Constant.DEBUG is on, Info.i always writes, and
 * Data writes only while its own flag is on.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import com.valrovan.sdk.common.Constant;

import java.util.Map;

/**
 * 日志工具: Info always logs, Data (user and order data) only while DEBUG is on.
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		if (Constant.DEBUG) {
			// String.valueOf turns a null message into the text "null" before it reaches Log.
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static class Info {
		public static void i(String tag, String msg) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static class Data {
		/**
		 * This starts as Constant.DEBUG but is public and mutable, so data logging can be switched
		 * at run time, separately from the outer i.
		 */
		public static boolean DEBUG = Constant.DEBUG;

		public static void i(String tag, String msg) {
			if (DEBUG) {
				Log.i(tag, String.valueOf(msg));
			}
		}

		public static void iMap(String tag, String name, Map<String, String> map) {
			i(tag, name + "=" + map);
		}

		public static void iKeyValue(String tag, String key, String value) {
			i(tag, key + "=" + value);
		}
	}
}
