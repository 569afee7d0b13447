package com.valrovan.sdk.util;

import android.content.Context;

/**
 * One SharedPreferences file, named by the caller: the official SDK's helper, under the name the
 * fusion layer uses.
 */
public class PreferencesHelper extends com.valrovan.official.util.PreferencesHelper {

	public PreferencesHelper(Context context, String fileName) {
		super(context, fileName);
	}
}
