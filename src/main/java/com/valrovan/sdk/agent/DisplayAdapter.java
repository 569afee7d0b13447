package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * 刘海屏适配
 */
public class DisplayAdapter {

	/**
	 * Whether the screen has a cutout (a notch), which Android reports from 9 (API 28) on, once the
	 * activity's window is attached.
	 */
	public static boolean hasNotch(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return false;
		}
		WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
		return insets != null && insets.getDisplayCutout() != null;
	}
}
