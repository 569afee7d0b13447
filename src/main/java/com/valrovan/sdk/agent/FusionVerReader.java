package com.valrovan.sdk.agent;

import android.content.Context;

import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.StringUtils;

import java.io.StringReader;
import java.util.Properties;
import java.util.zip.ZipFile;

/**
 * 融合版本号: the channel packer stamps ln_fusion_ver into the APK's zip comment, as properties text
 * ("ln_fusion_ver=..."), without signing the APK again. A package with no such stamp keeps the
 * version of its assets.
 */
public class FusionVerReader {

	private static final String TAG = "FusionVerReader";

	public static String getFusionVerFromComment(Context context, String defaultVer) {
		String ver = null;
		try {
			ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
			String comment = apk.getComment();
			apk.close();
			if (comment != null) {
				Properties stamp = new Properties();
				stamp.load(new StringReader(comment));
				ver = stamp.getProperty("ln_fusion_ver");
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "no comment: " + e);
		}
		return StringUtils.isBlank(ver) ? defaultVer : ver.trim();
	}
}
