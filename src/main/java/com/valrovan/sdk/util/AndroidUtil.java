/*
 * Static helpers for an Android SDK. They read device and app identity (telephony IDs, ANDROID_ID,
 * build fields, the package signature and APK paths), classify the active network, measure the
 * screen, downsample bitmaps, schedule and cancel notification alarms, and guess whether the
 * device is an emulator or rooted. Persistent values live in preferences reached through
 * PreferencesHelper: getUniqueID and getOverSeaUniqueID cache a hashed ID under one shared key,
 * and getAndSaveOaid stores an OAID from a callback. Every notification method targets
 * AndroidNotificator with action UNITY_NOTIFICATOR, so cancelAlarmPush can match any of them by
 * request code. The date helpers produce the millisecond values the notification setters take, and
 * many lookups swallow exceptions and return an empty string, null, false or 0.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bun.miitmdid.core.JLibrary;
import com.valrovan.official.oaid.MiitHelper;
import com.valrovan.sdk.util.plugin.FileProvider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

public class AndroidUtil {

	private static FutureTask<String> sMd5Task = null;

	/**
	 * Return codes of getNetWork. A connected network whose type is neither WiFi nor mobile gives
	 * NETWORKTYPE_INVALID, the same as having no network.
	 */
	public static final int NETWORKTYPE_INVALID = 0;

	public static final int NETWORKTYPE_WIFI = 1;

	public static final int NETWORKTYPE_2G = 4;

	public static final int NETWORKTYPE_3G = 2;

	public static final int NETWORKTYPE_WAP = 4;

	/**
	 * Returns the telephony device ID, or the literal string "null" when there is no telephony
	 * service or the ID is null. If the lookup throws (for example a SecurityException without
	 * permission), id keeps its initial value and an empty string is returned.
	 */
	public static String getDeviceId(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null)
			return "null";
		String id = "";
		try {
			id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id != null) {
			LogUtil.i("devices-id", id);
		} else {
			LogUtil.i("devices-id", "null");
		}
		if (id == null)
			id = "null";
		return id;
	}

	/**
	 * Returns a per-install ID cached Base64-encoded under fusion_ln_uuid in the deviceId
	 * preferences, computing it only when nothing is stored. getOverSeaUniqueID reads and writes
	 * the same key, so whichever of the two runs first on a device fixes the value both return
	 * afterwards.
	 */
	public static String getUniqueID(Context ctx) {
		String keyUuid = "fusion_ln_uuid";
		PreferencesHelper pHelper = new PreferencesHelper(ctx, "deviceId");
		String uniqueID = "";
		uniqueID = pHelper.getString(keyUuid, "");
		if (!StringUtils.isBlank(uniqueID)) {
			uniqueID = Base64Coder.decodeString(uniqueID);
		} else {
			String deviceId = getDeviceId(ctx);
			// This is string concatenation, not addition: % binds first, then each length % 10 is
			// appended after "99" as one digit. The 13 fields give 15 characters; for example, a
			// 12-character BOARD contributes "2".
			String devIDShort = "99" + Build.BOARD.length() % 10
					+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
					+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
					+ Build.HOST.length() % 10 + Build.ID.length() % 10
					+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length()
					% 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length()
					% 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
			String androidID = android.provider.Settings.Secure.getString(
					ctx.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			uniqueID = "";
			try {
				// If hashing throws, uniqueID stays empty, and that empty value is still encoded
				// and stored.
				uniqueID = Md5Util.getMd5(deviceId + devIDShort + androidID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pHelper.setString(keyUuid, Base64Coder.encodeString(uniqueID));
		}
		return uniqueID;
	}

	/**
	 * Works like getUniqueID but leaves out the telephony ID, so the hash depends only on the
	 * build digits and ANDROID_ID.
	 */
	public static String getOverSeaUniqueID(Context ctx) {
		String keyUuid = "fusion_ln_uuid";
		PreferencesHelper pHelper = new PreferencesHelper(ctx, "deviceId");
		String uniqueID = "";
		uniqueID = pHelper.getString(keyUuid, "");
		if (!StringUtils.isBlank(uniqueID)) {
			uniqueID = Base64Coder.decodeString(uniqueID);
		} else {
			String deviceId = "";
			String devIDShort = "99" + Build.BOARD.length() % 10
					+ Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
					+ Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
					+ Build.HOST.length() % 10 + Build.ID.length() % 10
					+ Build.MANUFACTURER.length() % 10 + Build.MODEL.length()
					% 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length()
					% 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
			String androidID = android.provider.Settings.Secure.getString(
					ctx.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			uniqueID = "";
			try {
				uniqueID = Md5Util.getMd5(deviceId + devIDShort + androidID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pHelper.setString(keyUuid, Base64Coder.encodeString(uniqueID));
		}
		return uniqueID;
	}

	public static String getDeviceName(Context ctx) {
		return Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL;
	}

	public static String getDeviceProduct(Context ctx) {
		return Build.PRODUCT;
	}

	/**
	 * Returns the subscriber ID, or an empty string when it is null or the lookup throws. A
	 * missing TelephonyManager also ends in the catch, because the call on it throws
	 * NullPointerException inside the try.
	 */
	public static String getIMSI(Context mContext) {
		TelephonyManager telManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = "";
		try {
			imsi = telManager.getSubscriberId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == imsi) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * Returns ANDROID_ID after logging it. An exception from the lookup or from the log call
	 * leaves the empty default.
	 */
	public static String getAndroid_ID(Context mContext) {
		String androidId = "";
		try {
			androidId = android.provider.Settings.Secure.getString(
					mContext.getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			LogUtil.Info.i("androidId", androidId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return androidId;
	}

	/**
	 * Fetches the OAID only when none is cached and returns nothing; the callback writes the
	 * result to ln_oaid in the oaid preferences. An unsupported device stores an empty string, so
	 * it is queried again on the next call. Catching Throwable keeps errors as well as exceptions
	 * from InitEntry or the helper away from the caller.
	 */
	public static void getAndSaveOaid(Context ctx) {
		final PreferencesHelper pHelper = new PreferencesHelper(ctx, "oaid");
		String oaid = pHelper.getString("ln_oaid", "");
		if (oaid.isEmpty()) {
			try {
				JLibrary.InitEntry(ctx);
				MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
					@Override
					public void onIdsAvalid(boolean isSupport, String oaid, String vaid) {
						String oaidFinal = oaid;
						Log.d("pipa", "support:" + isSupport + ", oaid:" + oaidFinal);
						if (!isSupport) {
							oaidFinal = "";
						}
						pHelper.setString("ln_oaid", oaidFinal);
					}
				});
				miitHelper.getDeviceIds(ctx);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Unlike getDeviceId, a null ID is returned as is. A missing TelephonyManager throws inside
	 * the try and yields an empty string.
	 */
	public static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = "";
		try {
			id = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	public static String getSysversion() {
		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED, so a read-only mount
	 * counts as absent.
	 */
	public static boolean isExistSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Brings the home screen forward, then ends the process with System.exit(0), so nothing after
	 * a call to this method runs. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the
	 * home activity.
	 */
	public static void exitApp(final Context pContext) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pContext.startActivity(startMain);
		System.exit(0);
	}

	/**
	 * Schedules the app's own launch intent 200 ms ahead on the wall clock, then exits. The alarm
	 * must be set before exitApp because the process ends there; the system later delivers the
	 * one-shot intent and starts the app again.
	 */
	public static void restartSelf(final Context pContext) {
		Intent intent = pContext.getPackageManager()
				.getLaunchIntentForPackage(pContext.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(
				pContext.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pi);
		exitApp(pContext);
	}

	/**
	 * Resolves the APK path by reflection, trying ApplicationInfo.sourceDir, then publicSourceDir,
	 * then getPackageCodePath, each only when the previous attempt left null. Only a failure to
	 * find the classes or getApplicationInfo reaches the outer catch, which reads sourceDir
	 * directly. If all three inner attempts fail, null is returned.
	 */
	public static String getSourceDir(Context pContext) {
		String sourcePath = null;
		try {
			Class contextClass = Class.forName("android.content.Context");
			Class applicationInfoClass = Class
					.forName("android.content.pm.ApplicationInfo");
			Method getApplicationInfoMethod = contextClass
					.getMethod("getApplicationInfo");
			getApplicationInfoMethod.setAccessible(true);
			Object applicationInfo = getApplicationInfoMethod.invoke(pContext);
			try {
				Field sourceDirStringField = applicationInfoClass
						.getField("sourceDir");
				sourceDirStringField.setAccessible(true);
				sourcePath = (String) sourceDirStringField.get(applicationInfo);
			} catch (Exception e) {
			}
			if (sourcePath == null) {
				try {
					Field sourceDirStringField = applicationInfoClass
							.getField("publicSourceDir");
					sourceDirStringField.setAccessible(true);
					sourcePath = (String) sourceDirStringField
							.get(applicationInfo);
				} catch (Exception e) {
				}
			}
			if (sourcePath == null) {
				try {
					Method getPackageCodePathMethod = contextClass
							.getMethod("getPackageCodePath");
					getPackageCodePathMethod.setAccessible(true);
					sourcePath = (String) getPackageCodePathMethod
							.invoke(pContext);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			sourcePath = pContext.getApplicationInfo().sourceDir;
		}
		return sourcePath;
	}

	public static String getSourceMd5(final Context pContext, boolean md5Debug) {
		return "";
	}

	/**
	 * Returns the sourceDir of the named package, or null for an empty name or a package that is
	 * not installed.
	 */
	public static String getApkSource(Context pContext, String packageName) {

		String sourcePath = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				ApplicationInfo info = pContext.getPackageManager()
						.getApplicationInfo(packageName, 0);
				sourcePath = info.sourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return sourcePath;
	}

	/**
	 * Returns the app's display label, or an empty string if the lookup of its own package fails.
	 */
	public static String getApkName(Context pContext) {
		String packageName = "";
		try {
			PackageInfo info = pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), PackageManager.GET_SIGNATURES);
			packageName = info.applicationInfo.loadLabel(
					pContext.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Returns the MD5, via Md5Util, of the first signing certificate's bytes, or null when the
	 * package lookup fails.
	 */
	public static String getSourceSignature(final Context pContext) {
		String sig = null;
		try {
			PackageInfo info = pContext.getPackageManager().getPackageInfo(
					pContext.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signature = info.signatures[0];
			sig = Md5Util.getMd5(signature.toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return sig;
	}

	/**
	 * Any exception, including NameNotFoundException for an absent package, counts as not
	 * installed.
	 */
	public static boolean isInstalled(Context pContext, String packageName) {
		PackageManager pm = pContext.getPackageManager();
		boolean appExists = false;
		try {
			pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			appExists = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appExists;
	}

	/**
	 * Scans every installed package for an exact name match and returns null if none matches; a
	 * null name never matches, since equals(null) is false.
	 */
	public static PackageInfo getInstalledApkPackageInfo(Context pContext,
			String apkPkgName) {
		PackageManager pm = pContext.getPackageManager();
		List<PackageInfo> apps = pm
				.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo pInfo : apps) {
			String thisName = pInfo.packageName;
			if (thisName.equals(apkPkgName)) {
				return pInfo;
			}
		}
		return null;
	}

	// 安装Apk
	public static void installApk(Context context, String path) {
		File apk = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
			Uri apkUri = FileProvider.getUriForFile(context, FileProvider.getAuthorities(context), apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else{
			intent.setDataAndType(Uri.parse("file://" + path),"application/vnd.android.package-archive");
		}
		context.startActivity(intent);
	}


	/**
	 * String form of getNetWork. It returns "wifi"; "4g" for a fast mobile type and "2g"
	 * otherwise; "wap" when a default proxy host is set; an empty string for other connected
	 * types; and the literal "NETWORKTYPE_INVALID" when not connected.
	 */
	public static String getNetWorkType(Context ctx) {
		String netWorkType = "";
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				netWorkType = "wifi";
			} else if (type.equalsIgnoreCase("MOBILE")) {
				// A non-empty default proxy host marks the connection as WAP and takes precedence
				// over the speed check.
				String proxyHost = Proxy.getDefaultHost();
				netWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(ctx) ? "4g"
						: "2g") : "wap";
			}
		} else {
			netWorkType = "NETWORKTYPE_INVALID";
		}
		return netWorkType;
	}

	public static int getNetWork(Context ctx) {
		int netWorkType = NETWORKTYPE_INVALID;
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String type = networkInfo.getTypeName();
			if (type.equalsIgnoreCase("WIFI")) {
				netWorkType = NETWORKTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				netWorkType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(ctx) ? NETWORKTYPE_3G
						: NETWORKTYPE_2G)
						: NETWORKTYPE_WAP;
			}
		} else {
			netWorkType = NETWORKTYPE_INVALID;
		}
		return netWorkType;
	}

	/**
	 * Classifies the current mobile radio type. Types not listed, including unknown and newer
	 * ones, fall to default and count as slow.
	 */
	private static boolean isFastMobileNetwork(Context ctx) {
		boolean isFastNetwork = false;

		TelephonyManager telephonyManager = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);

		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
			isFastNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
			isFastNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
			isFastNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
			isFastNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
			isFastNetwork = true;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
			isFastNetwork = false;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
			isFastNetwork = true;
			break;
		default:
			break;
		}
		return isFastNetwork;
	}

	/**
	 * There are no null checks, so a missing WifiManager or connection info throws to the caller.
	 */
	public static String getMacAddress(Context ctx) {
		WifiManager wm = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * For an Activity with a window manager, the width comes from the default display's metrics.
	 * Otherwise, and when the window manager is null, it comes from the resources' display
	 * metrics.
	 */
	public static int getScreenPixWidth(Context pContext) {
		DisplayMetrics dm = new DisplayMetrics();
		if (pContext instanceof Activity) {
			WindowManager wm = ((Activity) pContext).getWindowManager();
			if (wm == null)
				return pContext.getResources().getDisplayMetrics().widthPixels;
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels;
		} else {
			return pContext.getResources().getDisplayMetrics().widthPixels;
		}
	}

	/**
	 * Chooses its source the same way as getScreenPixWidth, but returns the height.
	 */
	public static int getScreenPixHeight(Context pContext) {
		DisplayMetrics dm = new DisplayMetrics();
		if (pContext instanceof Activity) {
			WindowManager wm = ((Activity) pContext).getWindowManager();
			if (wm == null)
				return pContext.getResources().getDisplayMetrics().heightPixels;
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		} else {
			return pContext.getResources().getDisplayMetrics().heightPixels;
		}

	}

	/**
	 * 获取系统版本
	 */
	public static String getAndroidVersion(Context pContext) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取序列号
	 */
	public static String getSerial(Context pContext) {
		return Build.SERIAL;
	}

	/**
	 * 获取api level
	 */
	public static String getAndroidApiLevel(Context pContext) {
		// For example, SDK_INT 30 gives "Android_30".
		return "Android_" + Build.VERSION.SDK_INT;
	}

	/**
	 * True when at least one character lies between U+4E00 and U+9FA5; null, empty or
	 * whitespace-only input gives false. For "ab中" the loop stops at index 2.
	 */
	public static boolean isChinese(String pwd) {
		boolean HasChinese = false;
		if (pwd != null && !"".equals(pwd.trim())) {
			char[] ch = pwd.toCharArray();
			for (int i = 0; i < ch.length; i++) {
				char c = ch[i];
				String reg = "[\u4e00-\u9fa5]";
				if (Pattern.matches(reg, String.valueOf(c))) {
					HasChinese = true;
					break;
				}
			}
		}
		return HasChinese;
	}

	public static String string2Unicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			unicode.append("\\u" + Integer.toHexString(c));
		}
		return unicode.toString();
	}

	/**
	 * Reads the status_bar_height resource ID from the internal dimen class by reflection and
	 * converts it to pixels. Any failure returns 0.
	 */
	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int resourceId = 0, statusBarHeight = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	/**
	 * Decodes in two passes. The first pass, with inJustDecodeBounds, only fills outWidth and
	 * outHeight; the sample size is computed from them; the second pass decodes the reduced
	 * bitmap.
	 */
	public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth,
			int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * Re-encodes the bitmap as PNG and decodes it again with the computed sample size. The passed
	 * bitmap is recycled, so callers must use only the returned one. If encoding yields null, the
	 * original is returned without being recycled.
	 */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = calculateInSampleSize(bitmap.getWidth(),
				bitmap.getHeight(), reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		byte[] bitmap2Bytes = bitmap2Bytes(bitmap);// 将图片转换成二进制数组
		if (bitmap2Bytes != null) {
			bitmap.recycle();
			bitmap = BitmapFactory.decodeByteArray(bitmap2Bytes, 0,
					bitmap2Bytes.length, options);
		}
		return bitmap;
	}

	private static byte[] bitmap2Bytes(Bitmap bm) {
		byte[] byteArray = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byteArray = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	/**
	 * An empty array gives null, and a null array throws.
	 */
	private static Bitmap bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		return calculateInSampleSize(width, height, reqWidth, reqHeight);
	}

	/**
	 * Stays 1 when both dimensions fit. Otherwise it divides the shorter side by its requested
	 * size and rounds: 4000x3000 to 1000x1000 uses 3000/1000 and gives 3, and 1080x1920 to 540x960
	 * uses 1080/540 and gives 2. Rounding can give 0, which BitmapFactory treats as 1.
	 */
	private static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / reqHeight);
			} else {
				inSampleSize = Math.round((float) width / reqWidth);
			}

		}
		return inSampleSize;
	}

	/**
	 * False when the SIM serial is null, blank or unreadable; the exception path leaves the empty
	 * default, which counts as blank.
	 */
	public static boolean isHaveSim(Context pContext) {
		TelephonyManager tm = (TelephonyManager) pContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simSer = "";
		try {
			simSer = tm.getSimSerialNumber();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (simSer == null || simSer.trim().equals("")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 模拟器判断方法整理
	 *
	 */
	public static boolean isEmulator(Context pContext) {

		// Any one probe that reports missing hardware marks the device as an emulator, and
		// evaluation stops at the first true.
		if (isNotLightSensorManager(pContext) || isNotCall(pContext)
				|| isNotCamera(pContext) || isNotBlueTooth()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when both the light sensor and the proximity sensor are absent.
	 */
	public static Boolean isNotLightSensorManager(Context pContext) {
		SensorManager sensorManager = (SensorManager) pContext
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor lightSensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_LIGHT);
		Sensor proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (lightSensor == null && proximitySensor == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only asks the package manager whether an activity can handle ACTION_DIAL for a tel: URI;
	 * nothing is dialed.
	 */
	public static Boolean isNotCall(Context pContext) {
		String url = "tel:" + "123456";
		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.setAction(Intent.ACTION_DIAL);
		if (intent.resolveActivity(pContext.getPackageManager()) == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A null adapter or an empty adapter name means no Bluetooth. An exception while reading gives
	 * false, so the device is not flagged.
	 */
	public static Boolean isNotBlueTooth() {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter == null) {// model 模拟器
				return true;
			} else {
				String name = adapter.getName();
				return TextUtils.isEmpty(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * True when no activity resolves the image capture intent.
	 */
	public static Boolean isNotCamera(Context pContext) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(pContext.getPackageManager()) == null) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 设置每隔一定时间推送 startTime和endTime的时间一般包含年月日，如： String startDateStr = "yyyy-MM-dd";
	 * String startTimeStr = "HH:mm";
	 *
	 */
	public static void setNotification(Context pContext, String title,
			String content, long startTime, long endTime, long pushTime)
					throws IllegalArgumentException {
		// changeDataToMs returns 0 on a parse error, so a bad date string passed straight through
		// ends here as an IllegalArgumentException.
		if (startTime <= 0 || endTime <= 0) {
			throw new IllegalArgumentException(
					"传入时间错误，startTime或endTime <= 0");
		}

		// Counts whole days between the bounds plus one, so the end day is included: a start at D
		// 00:00 and an end at D+2 12:00 give 2 + 1 = 3 days. The day length, 86,400,000, fits in
		// int.
		int totalDay = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24)) + 1; // 总共推送天数
		LogUtil.Info.i("推送定时任务", "总天数有：" + totalDay);
		for (int i = 0; i < totalDay; i++) {
			// The request code is the push time truncated to its low 32 bits, so each day's alarm
			// gets its own PendingIntent instead of replacing the previous day's. With no update flag, a
			// later call with the same time reuses the existing PendingIntent, and its old extras
			// are kept.
			long day = i * (1000L * 60 * 60 * 24); // 每一次推送的日期
			long nowTime = System.currentTimeMillis();

			// pushTime is an offset added to each day. With 30,600,000 (08:30 from changeTimeToMs)
			// and a midnight startTime, alarms land at 08:30 on each day, and times already past
			// are skipped.
			long nextPushTime = startTime + pushTime + day; // 下次推送时间

			if (nextPushTime > nowTime) {
				final long finalPushTime = nextPushTime;

				Intent intent = new Intent(pContext, AndroidNotificator.class);
				intent.putExtra("appname", pContext.getPackageName());
				intent.putExtra("title", title);
				intent.putExtra("content", content);
				// This extra is always 1 here, so it does not tell the days apart; only the
				// PendingIntent request code below does.
				intent.putExtra("requestCode", 1);
				intent.setAction("UNITY_NOTIFICATOR");

				// 此处的requestCode不能写死，需要根据finalPushTime(推送时间)来做唯一判断
				PendingIntent sender = PendingIntent.getBroadcast(pContext,
						(int) finalPushTime, intent, PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarm = (AlarmManager) pContext
						.getSystemService(Context.ALARM_SERVICE);
				// API 23 and later use setExactAndAllowWhileIdle, so the alarm fires even in Doze.
				// API 19 to 22 use setExact, because plain set became inexact in 19. Older
				// releases use set, which is exact there.
				if (android.os.Build.VERSION.SDK_INT >= 23) {
					alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
							finalPushTime, sender);

				} else{
					if (android.os.Build.VERSION.SDK_INT >= 19) {
						alarm.setExact(AlarmManager.RTC_WAKEUP, finalPushTime, sender);
					}
					else {
						alarm.set(AlarmManager.RTC_WAKEUP, finalPushTime, sender);
					}
				}
				
				

				LogUtil.Info.i("推送定时任务", "设置了一个定时推送："
						+ changeMsToTime(finalPushTime, "yyyy-MM-dd HH:mm"));
				LogUtil.Info.i("推送定时任务",
						"时间 long - int 输出查看：finalPushTime(long)：" + finalPushTime
								+ " ---finalPushTime(int)："
								+ (int) finalPushTime);
			}

		}

	}

	/**
	 * 单次推送
	 */
	public static void setOneTimeNotification(Context pContext, String pTitle,
			String pContent, long startTime, int requestCode)
					throws IllegalArgumentException {
		// The only check is a positive time; a time already in the past makes the alarm fire right
		// away.
		if (startTime <= 0) {
			throw new IllegalArgumentException("The param: pDelaySecond < 0");
		}

		Intent intent = new Intent(pContext, AndroidNotificator.class);
		intent.putExtra("appname", pContext.getPackageName());
		intent.putExtra("title", pTitle);
		intent.putExtra("content", pContent);
		intent.putExtra("requestCode", requestCode);
		intent.setAction("UNITY_NOTIFICATOR");

		// The caller's requestCode is both the extra and the PendingIntent request code.
		// cancelAlarmPush with the same code cancels this alarm, and setting an alarm again with
		// that code replaces the earlier one.
		PendingIntent sender = PendingIntent.getBroadcast(pContext, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarm = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
					 startTime, sender);
		}
		else{
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				alarm.setExact(AlarmManager.RTC_WAKEUP,  startTime,
						sender);
			} else {
				alarm.set(AlarmManager.RTC_WAKEUP, startTime, sender);
			}
		}
	}

	/**
	 * 设置间隔时间推送
	 */
	public static void setRepeatNotification(Context pContext, String pTitle,
			String pContent, long startTime, long intervalTime, int requestCode)
					throws IllegalArgumentException {
		if (startTime <= 0 || intervalTime < 0) {
			throw new IllegalArgumentException("The param: pDelaySecond < 0");
		}

		Intent intent = new Intent(pContext, AndroidNotificator.class);
		intent.putExtra("appname", pContext.getPackageName());
		intent.putExtra("title", pTitle);
		intent.putExtra("content", pContent);
		intent.putExtra("requestCode", requestCode);
		intent.setAction("UNITY_NOTIFICATOR");

		PendingIntent sender = PendingIntent.getBroadcast(pContext, requestCode, intent,
				PendingIntent.FLAG_IMMUTABLE);

		AlarmManager alarm = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		// From API 19 repeating alarms are inexact, so deliveries may shift. cancelAlarmPush with
		// the same request code stops all repeats.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, startTime, intervalTime,
				sender);
	}

	public static void cancelAlarmPush(Context pContext, int requestCode) {
		Intent intent = new Intent(pContext, AndroidNotificator.class);
		intent.setAction("UNITY_NOTIFICATOR");
		// Intent matching ignores extras, so only the component, action and request code must
		// agree: the request code the push was set with cancels it.
		PendingIntent sender = PendingIntent.getBroadcast(pContext,
				requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) pContext
				.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(sender);
	}

	/**
	 * Parses in the default time zone and locale. On a parse error it returns 0 instead of
	 * throwing, and the notification setters reject that value.
	 */
	public static long changeDataToMs(String time, String timeKind) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(timeKind);
		try {
			date = simpleDateFormat.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		return date.getTime();
	}

	/**
	 * Turns "HH:mm" into milliseconds since midnight: "08:30" gives (8*3600 + 30*60)*1000 =
	 * 30,600,000. A string without a colon, or with a non-numeric part, throws.
	 */
	public static long changeTimeToMs(String time) {
		String[] ct = time.split(":");
		int hour = Integer.parseInt(ct[0]);
		int min = Integer.parseInt(ct[1]);

		return (hour * 3600 + min * 60) * 1000;
	}

	// 毫秒数按timeKind格式转换为时间字符串
	public static String changeMsToTime(long time, String timeKind) {

		// Formats in the default time zone, the same one changeDataToMs parses in.
		SimpleDateFormat formatter = new SimpleDateFormat(timeKind);
		return formatter.format(time);
	}

	public static boolean isDeviceRooted() {
		// The probes short-circuit from the cheapest: a build tag check, then file existence
		// checks, then running a process.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}

	private static boolean checkRootMethod1() {
		String buildTags = android.os.Build.TAGS;
		// Builds signed with test keys carry test-keys in TAGS.
		return buildTags != null && buildTags.contains("test-keys");
	}

	private static boolean checkRootMethod2() {
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su",
				"/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su", "/su/bin/su" };
		// Any one existing su or Superuser path is enough.
		for (String path : paths) {
			if (new File(path).exists())
				return true;
		}
		return false;
	}

	/**
	 * Runs "which su", and any output line means su was found on the path. A missing which binary
	 * or any other failure gives false, and the finally block destroys the process whenever it was
	 * started.
	 */
	private static boolean checkRootMethod3() {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(
					new String[] { "/system/xbin/which", "su" });
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			return in.readLine() != null;
		} catch (Throwable t) {
			return false;
		} finally {
			if (process != null)
				process.destroy();
		}
	}
}
