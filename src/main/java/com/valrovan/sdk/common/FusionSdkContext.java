/*
 * Process-wide static state shared across the SDK: the initialization result, session ids and
 * tokens, version strings, the server environment, device readings and the activity used at init.
 * isInitSucc counts init as successful whenever initResult is non-null. onCreate registers a
 * battery receiver that keeps batteryPercent and isCharge current, and onDestroy unregisters it,
 * so the two are paired on the same context.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.dto.CheckDiffUpdateResponse;
import com.valrovan.sdk.dto.CheckUpdateResponse;
import com.valrovan.sdk.vo.InitResult;

/**
 * fusion sdk上下文管理类
 *
 */
public class FusionSdkContext {

	public static InitResult initResult;
	/**
	 * 设备电量百分比
	 */
	public static int batteryPercent;
	/**
	 * 设备充电状态 Value可以为: True-正在充电, False-非充电状态
	 */
	public static boolean isCharge;

	public static CheckCompatUpdateResponse checkCompatUpdateRsp;

	@Deprecated
	public static CheckUpdateResponse checkUpdateRsp;

	@Deprecated
	public static CheckDiffUpdateResponse checkDiffUpdateRsp;

	public static long expireTime;
	/**
	 * 防沉迷提示: the cert_msg of the last online-time answer
	 */
	public static String certMsg;
	public static String source;

	public static String channel;
	public static String fusionVer;
	public static String fusionAdVer;
	public static String fusionAppId;
	public static String fusionAppKey;
	public static String curUserId;
	/**
	 * 当前用户Token
	 */
	public static String curToken;

	public static String lnSourceMd5;

	public static String lnVerPackageTime;

	public static String lnVerPatchTime;

	public static String lnVerOfficial;

	public static String lnVerGame;

	public static String lnVerFusion;

	public static String lnVerPush;

	public static String lnVerChannel;

	/**
	 * 设备三个方向的磁场强度 单位(uT)
	 */
	public static float magneticX;

	public static float magneticY;

	public static float magneticZ;
	/**
	 * 当前服务器环境
	 */
	public static String host;

	/**
	 * 语言类型
	 */
	public static String language;

	/**
	 * The activity captured at init; CallbackAgent passes it to AssistSdkManager on login and on
	 * logout.
	 */
	public static Activity initContext;

	/**
	 * Only one receiver reference is kept: a second onCreate replaces it, and onDestroy then
	 * unregisters only the latest receiver.
	 */
	private static BatteryReceiver mReceiver;

	public static boolean forceDefaultPlatformPay = false;

	/**
	 * 判断是否初始化完成
	 */
	public static boolean isInitSucc() {
		return initResult != null;
	}

	/**
	 * onCreate 起监听电池变化receive
	 *
	 * @param context
	 */
	public static void onCreate(Context context) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mReceiver = new BatteryReceiver();
		context.registerReceiver(mReceiver, intentFilter);
	}

	/**
	 * onDestory 注销监听电池变化receive
	 *
	 * @param context
	 */
	public static void onDestroy(Context context) {
		// Unregistering throws if onCreate never ran or the receiver is already unregistered. The
		// exception is caught and printed, so shutdown continues.
		try {
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 监听电量变化
	 *
	 */
	private static class BatteryReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int current = intent.getExtras().getInt("level");
			int total = intent.getExtras().getInt("scale");
			// Converts the level to a percentage with integer division: level 37 of scale 50 gives
			// 74, and 1 of 3 gives 33.
			int percent = current * 100 / total;
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			batteryPercent = percent;
			// Only the charging status sets isCharge; full, discharging and unknown all count as
			// not charging.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
				isCharge = true;
			} else {
				isCharge = false;
			}
		}
	}
}
