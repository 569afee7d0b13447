/*
 * Gives resources for the language set in FusionSdkContext.language, building a localized copy
 * from the init context on each call. The singleton holds no state of its own.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valrovan.sdk.common.FusionSdkContext;

import java.util.Locale;

/**
 * Resources of FusionSdkContext.initContext, in the language named by ln_lang
 * (FusionSdkContext.language) when it is set, else in the device's.
 */
public class ResourcesUtil {

	private static ResourcesUtil sInstance;

	public static synchronized ResourcesUtil get() {
		if (sInstance == null) {
			sInstance = new ResourcesUtil();
		}
		return sInstance;
	}

	public Resources getResources() {
		Context context = FusionSdkContext.initContext;
		// A null or whitespace-only language uses the context's own resources.
		if (StringUtils.isBlank(FusionSdkContext.language)) {
			return context.getResources();
		}
		// The configuration is copied so the shared one of initContext stays unchanged. For
		// example, " ja " is trimmed to "ja", and resources for that locale are returned.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(Locale.forLanguageTag(FusionSdkContext.language.trim()));
		return context.createConfigurationContext(config).getResources();
	}

	/**
	 * Looks the id up in the default resources, which is enough because an id is the same in every
	 * locale; 0 means there is no such string.
	 */
	public int getString(String name) {
		Context context = FusionSdkContext.initContext;
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
