/*
 * Turns the server's initialization response into a flat set of typed settings. "1"-style flags
 * become booleans, numeric strings become ints, a skin number becomes a theme name, and the server
 * time in seconds becomes a Calendar. parse reads everything from initResponse.data, so data must
 * be non-null. Fields parse does not assign keep Java defaults (false, 0, null).
 */
package com.valrovan.official.vo;

import com.valrovan.official.dto.InitializeResponse;

import java.util.Calendar;

/**
 * SDK初始化结果实体对象
 *
 */
public class InitialResult {
	public String access_token;
	public String qq;
	public String weixin;
	public String phone;
	public boolean is_all_log;
	public boolean is_log;
	public boolean is_bbs;
	public boolean is_autologin;
	public String bbs_url;
	public boolean is_pay;
	public boolean is_share;
	public boolean is_update;
	public boolean is_red;
	public boolean is_customer;
	public String customer_url;
	public String login_notice;
	public int login_sec;
	public String pay_notice;
	public String notice;
	public String skin;
	public Calendar currentCalendar;
	public int pos;
	public String reg_type;
	public String barrage_content;
	public String appName;
	public boolean is_barrage;
	public boolean is_autoreg;
	public boolean is_float;
	public boolean is_user;
	public String user_url;
	public boolean is_login;
	public String protocalUrl;
	public boolean isFloatPointRed;
	public boolean isUCenterRed;
	public boolean isBbsRed;
	public boolean isMsgRed;
	public boolean isGiftRed;
	public boolean isShowGuestBind;
	public boolean isShowAccountBind;
	public int bind_sec;
	public boolean isValroVan;
	public boolean isHideAllValroVan;
	public boolean isGuest;
	public boolean isAntiAddiction;
	public String txt_qq;
	public String txt_weixin;
	public String txt_phone;

	/**
	 * String codes for reg_type; parse stores reg_type exactly as received and does not map it to
	 * these.
	 */
	public static final String ACCOUNT_REG = "1";
	public static final String EMAIL_REG = "2";
	public static final String MOBILE_REG = "3";

	public static InitialResult parse(InitializeResponse initResponse) {
		InitialResult initRsl = new InitialResult();
		initRsl.access_token = initResponse.data.access_token;
		initRsl.appName = initResponse.data.name;
		initRsl.barrage_content = initResponse.data.barrage_content;
		initRsl.bbs_url = initResponse.data.bbs_url;
		initRsl.customer_url = initResponse.data.customer_url;
		initRsl.is_autoreg = "1".equals(initResponse.data.is_autoreg);
		initRsl.is_barrage = "1".equals(initResponse.data.is_barrage);
		initRsl.is_bbs = "1".equals(initResponse.data.is_bbs);
		initRsl.is_customer = "1".equals(initResponse.data.is_customer);
		initRsl.is_float = "1".equals(initResponse.data.is_float);
		// is_log has three states: "1" turns on is_log only, "2" turns on both is_log and
		// is_all_log, and any other value leaves both false.
		initRsl.is_log = "1".equals(initResponse.data.is_log);
		if ("2".equals(initResponse.data.is_log)) {
			initRsl.is_log = true;
			initRsl.is_all_log = true;
		} else {
			initRsl.is_all_log = false;
		}
		// Skin numbers 1 to 4 each pick a theme resource name; 0, negatives and anything above 4
		// fall back to the common theme.
		if (initResponse.data.skin == 1) {
			initRsl.skin = "ln4_theme_green";
		} else if (initResponse.data.skin == 2) {
			initRsl.skin = "ln4_theme_dark";
		} else if (initResponse.data.skin == 3) {
			initRsl.skin = "ln4_theme_shine";
		} else if (initResponse.data.skin == 4) {
			initRsl.skin = "ln4_theme_simple";
		} else {
			initRsl.skin = "ln4_theme_common";
		}

		initRsl.is_login = "1".equals(initResponse.data.is_login);
		initRsl.is_pay = "1".equals(initResponse.data.is_pay);
		initRsl.is_share = "1".equals(initResponse.data.is_share);
		initRsl.is_update = "1".equals(initResponse.data.is_update);
		initRsl.is_user = "1".equals(initResponse.data.is_user);
		initRsl.is_autologin = "1".equals(initResponse.data.is_autologin);
		initRsl.login_notice = initResponse.data.login_notice;
		// The default of 3 survives only if parsing login_sec itself fails. The steps in the try
		// run in order, so one failure skips every later assignment in it: a bad bind_sec, for
		// example, leaves pos at 0 and all five red-dot flags false.
		initRsl.login_sec = 3;
		try {
			initRsl.login_sec = Integer.parseInt(initResponse.data.login_sec);
			initRsl.bind_sec = Integer.parseInt(initResponse.data.bind_sec);
			initRsl.pos = Integer.parseInt(initResponse.data.pos);
			// is_red 每一位对应一个红点开关
			initRsl.isFloatPointRed = "1".equals(initResponse.data.is_red.substring(0, 1));
			initRsl.isUCenterRed = "1".equals(initResponse.data.is_red.substring(1, 2));
			initRsl.isBbsRed = "1".equals(initResponse.data.is_red.substring(2, 3));
			initRsl.isMsgRed = "1".equals(initResponse.data.is_red.substring(3, 4));
			initRsl.isGiftRed = "1".equals(initResponse.data.is_red.substring(4, 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		initRsl.txt_qq = initResponse.data.txt_qq;
		initRsl.qq = initResponse.data.qq;
		initRsl.txt_weixin = initResponse.data.txt_weixin;
		initRsl.weixin = initResponse.data.weixin;
		initRsl.txt_phone = initResponse.data.txt_phone;
		initRsl.phone = initResponse.data.phone;
		initRsl.notice = initResponse.data.notice;
		initRsl.pay_notice = initResponse.data.pay_notice;
		initRsl.reg_type = initResponse.data.reg_type;
		initRsl.user_url = initResponse.data.user_url;
		initRsl.protocalUrl = initResponse.data.protocal_url;
		initRsl.isValroVan = "1".equals(initResponse.data.is_valrovan);
		// Always the inverse of isValroVan, so null or any value other than "1" sets it to true.
		initRsl.isHideAllValroVan = !"1".equals(initResponse.data.is_valrovan);
		initRsl.isGuest = "1".equals(initResponse.data.is_guest);
		// is_bind "1" shows guest binding only, "2" shows both guest and account binding, and any
		// other value shows neither.
		initRsl.isShowGuestBind = "1".equals(initResponse.data.is_bind);
		if ("2".equals(initResponse.data.is_bind)) {
			initRsl.isShowGuestBind = true;
			initRsl.isShowAccountBind = true;
		}
		Calendar cal = Calendar.getInstance();
		// current_time is in epoch seconds and is multiplied by 1000 to get milliseconds. It is
		// parsed outside the try, so a null or non-numeric value throws out of parse.
		cal.setTimeInMillis(Long.parseLong(initResponse.data.current_time) * 1000L);
		initRsl.currentCalendar = cal;
		return initRsl;
	}
}
