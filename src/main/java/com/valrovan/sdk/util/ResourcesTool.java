package com.valrovan.sdk.util;

import android.content.Context;

/**
 * Looks resources up by name in the application's resources (the patched ones when a patch is
 * installed, see CompatApplication.getResources).
 */
public class ResourcesTool {

	private static ResourcesTool sInstance;
	private final Context mContext;

	private ResourcesTool(Context context) {
		mContext = context;
	}

	public static synchronized ResourcesTool getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ResourcesTool(context.getApplicationContext());
		}
		return sInstance;
	}

	public int getLayout(String name) {
		return getIdentifier(name, "layout");
	}

	public int getDrawable(String name) {
		return getIdentifier(name, "drawable");
	}

	public int getId(String name) {
		return getIdentifier(name, "id");
	}

	private int getIdentifier(String name, String type) {
		return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
	}
}
