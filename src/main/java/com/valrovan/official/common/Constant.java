/*
 * Holds the SDK's shared configuration: API paths with host selection, localized message strings,
 * and storage names. Api.getHosts picks an endpoint list from HostList by the ValroVanContext.host
 * key. The Message fields and SDK_VERSION stay null until Message.init() runs, so init must be
 * called before any of them is read. Persistence only names the database, preference files and
 * preference keys that other classes open.
 */
package com.valrovan.official.common;

import android.content.res.Resources;

import com.valrovan.official.util.ResourcesUtil;

import java.util.List;

public class Constant {

	/**
	 * Public and mutable, so any caller can change it at runtime; it starts as true.
	 */
	public static boolean DEBUG = true;
    /**
     * Null until Message.init() fills it from the "ln4_version" string resource.
     */
    public static String SDK_VERSION;

	public static final class Api{

		/**
		 * Looks up the current ValroVanContext.host key and falls back to the "cn" list when the
		 * key is absent. For example, "zh-tw" returns the zh-tw list and "fr" returns the cn list.
		 * The stored list itself is returned, so changes made to it are seen by every later
		 * caller.
		 */
		public static List<HostList.Host> getHosts() {
			if(HostList.HOSTS.containsKey(ValroVanContext.host)) {
				return HostList.HOSTS.get(ValroVanContext.host);
			}
			return HostList.getDefault();
		}


		// 登入
		public static final String LOGIN = "/v4/user/login";
		// 初始化
		public static final String INIT = "/v4/app/initialize";
		// 自动登入
		public static final String AUTO_LOGIN = "/v4/user/autologin";
		//快速登录
		public static final String GUEST_LOGIN = "/v4/user/guest";

		//绑定手机号码
		public static final String BIND_PHONE = "/v4/user/bind/mobile";

		//正常账号注册
		public static final String ACCOUNT_REG = "/V4/user/register_account";

		// 手机注册
		public static final String MOBILE_REG = "/V4/user/register_mobile";
		// 发送短信
		public static final String SEND_SMS = "/V4/sms/send";

		// E-mail注册
		public static final String EMAIL_REG = "/V4/user/register_email";
		// 忘记密码
		public static final String FOTGOT_PSW = "/V4/user/forget";
		// 实名，未成年
		public static final String CERTIFICATION = "/V4/user/certification";

		// 支付
		public static final String SDK_PAY = "/V4/order/sdkpay";
		//web支付
		public static final String WEB_PAY = "/V4/order/webpay";
		// 上报角色
		public static final String COLLECT_ROLE = "/V4/role/collect";

		/**
		 * Like the other entries here, this is a path relative to a host, not a full address.
		 */
		public static final String REPORT_BUG= "/V4/report/bug";

		public static final String ORDER_LIST = "/V4/order/lists";

		public static final String PAY_CHANNEL_LIST = "/V4/order/payment";
		/**
		 * Unlike the other path constants, AGREEMENT_URL below is a complete absolute address.
		 */
		public static final String IS_BIND_MOBILE = "/V4/user/isbind";

		/**
		 * 用户协议
		 */
		public static final String AGREEMENT_URL = "http://www.gamesdk.example/page/16";
	}

	/**
	 * 码表
	 */
	public static final class Message {
		/**
		 * Each field below is null until init() assigns it from the string resource named in init.
		 */
		public static String PAY_AMOUNT_NEGATIVE;
		public static String PAY_AMOUNT_INVALID;
		public static String USER_ACCOUNT_FORMAT;
		public static String USER_ACCOUNT_OVERLONG;
		public static String USER_PSW_FORMAT;
		public static String USER_PSW_INVALID;
		public static String USER_MOBILE_NULL;
		public static String USER_MOBILE_INVALID;
		public static String USER_AUTHCODE_INVALID;
		public static String USER_EMAIL_NULL;
		public static String USER_EMAIL_INVALID;
		public static String USER_CHECK_OK;
		public static String USER_CERT_FAIL;
		public static String USER_BAN_LONGIN;
		public static String USER_BAN_LOGIN2;
		public static String INIT_NOT_INIT;
		public static String INIT_NULL;
		public static String LOGIN_DISABLE_TITLE;
		public static String LOGIN_DISABLE_MESSAGE;
		public static String LOGIN_INIT_FAIL;
		public static String PAY_DISABLE_TITLE;
		public static String PAY_DISABLE_MESSAGE;
		public static String BULLETIN;
		public static String HTTP_ERROR;
		public static String HTTP_PARSE_ERROR;
		public static String HTTP_CANCEL;
		public static String HTTP_JSON_ERROR;
		public static String HTTP_UNKNOW_ERROR;
		public static String HTTP_DOWNLOAD_ERROR;
		public static String HTTP_STATUS_ERROR;
		public static String HTTP_CONNECT_ERROR;
		public static String HTTP_SERVER_ERROR;
		public static String HTTP_TIPS_TITLE;
		public static String HTTP_TIPS_MESSAGE;
		public static String HTTP_TIPS_RETRY;
		public static String HTTP_TIPS_CANCEL;
		public static String MCRYPT_NULL_ERROR;
		public static String MCRYPT_ENCRYPT_ERROR;
		public static String MCRYPT_DECRYPT_ERROR;

		/**
		 * Cached by init() and read by getResString; calling getResString before init fails on
		 * these nulls.
		 */
		private static ResourcesUtil resourcesUtil;
		private static Resources resources;
		/**
		 * The locale is set up first and Resources is fetched afterwards, so every lookup below
		 * uses the object obtained after that setup. Calling init again reassigns every field,
		 * including Constant.SDK_VERSION, from the Resources current at that moment.
		 */
		public static void init() {
			resourcesUtil = ResourcesUtil.get();
			resourcesUtil.setupLocale();
			resources = resourcesUtil.getResources();

			Constant.SDK_VERSION = getResString("ln4_version");
			PAY_AMOUNT_NEGATIVE = getResString("ln4_py_amount_negative");
			PAY_AMOUNT_INVALID = getResString("ln4_py_amount_invalid");
			USER_ACCOUNT_FORMAT = getResString("ln4_user_account_format");
			USER_ACCOUNT_OVERLONG = getResString("ln4_user_account_overlong");
			USER_PSW_FORMAT = getResString("ln4_user_psw_format");
			USER_PSW_INVALID = getResString("ln4_user_psw_invalid");
			USER_MOBILE_NULL = getResString("ln4_user_mobile_null");
			USER_MOBILE_INVALID = getResString("ln4_user_mobile_invalid");
			USER_AUTHCODE_INVALID = getResString("ln4_user_authcode_invalid");
			USER_EMAIL_NULL = getResString("ln4_user_email_null");
			USER_EMAIL_INVALID = getResString("ln4_user_email_invalid");
			USER_CHECK_OK = getResString("ln4_user_check_ok");
			USER_CERT_FAIL = getResString("ln4_user_cert_fail");
			USER_BAN_LONGIN = getResString("ln4_user_ban_login");
			USER_BAN_LOGIN2 = getResString("ln4_user_ban_login2");
			INIT_NOT_INIT = getResString("ln4_init_not_init");
			INIT_NULL = getResString("ln4_init_null");
			LOGIN_DISABLE_TITLE = getResString("ln4_login_disable_title");
			LOGIN_DISABLE_MESSAGE = getResString("ln4_login_disable_message");
			LOGIN_INIT_FAIL = getResString("ln4_login_init_fail");
			PAY_DISABLE_TITLE = getResString("ln4_py_disable_title");
			PAY_DISABLE_MESSAGE = getResString("ln4_py_disable_message");
			BULLETIN = getResString("ln4_bulletin");
			HTTP_ERROR = getResString("lnsdk_http_error");
			HTTP_PARSE_ERROR = getResString("lnsdk_http_parse_error");
			HTTP_CANCEL = getResString("lnsdk_http_cancel");
			HTTP_JSON_ERROR = getResString("lnsdk_http_json_error");
			HTTP_UNKNOW_ERROR = getResString("lnsdk_http_unknow_error");
			HTTP_DOWNLOAD_ERROR = getResString("lnsdk_http_download_error");
			HTTP_STATUS_ERROR = getResString("lnsdk_http_status_error");
			HTTP_CONNECT_ERROR = getResString("lnsdk_http_connect_error");
			HTTP_SERVER_ERROR = getResString("lnsdk_http_server_error");
			HTTP_TIPS_TITLE = getResString("lnsdk_http_tips_title");
			HTTP_TIPS_MESSAGE = getResString("lnsdk_http_tips_message");
			HTTP_TIPS_RETRY = getResString("lnsdk_http_tips_retry");
			HTTP_TIPS_CANCEL = getResString("lnsdk_http_tips_cancel");
			MCRYPT_NULL_ERROR = getResString("lnsdk_mcrypt_null_error");
			MCRYPT_ENCRYPT_ERROR = getResString("lnsdk_mcrypt_encrypt_error");
			MCRYPT_DECRYPT_ERROR = getResString("lnsdk_mcrypt_decrypt_error");
		}
		/**
		 * Works in two steps: ResourcesUtil turns the resource name into an id, and Resources
		 * turns that id into the text.
		 */
		private static String getResString(String id) {
			return resources.getString(resourcesUtil.getString(id));
		}
	}

	//本地存储
	public static final class Persistence{

		/**
		 * File names and keys are paired: for example, the "oaid" preference file stores its value
		 * under the "ln_oaid" key.
		 */
		public static final String DATA_BASE = "valrovan.db";//数据库名
		public static final String DATA_PREFERENCE = "valrovan";
		public static final String DATA_PREFERENCE_AUTH = "ln4_auth";
		public static final String DATA_PREFERENCE_AUTO_LOGIN = "autologin";
		public static final String DATA_PREFERENCE_OAID = "oaid";
		public static final String DATA_PREFERENCE_OAID_KEY = "ln_oaid";
		public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
		public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "ln4_uuid_key";
		public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL = "login_channel";
		public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL_KEY = "lc";

		public static final String PROTOCOL = "protocol";
		public static final String IS_LOGOUT = "is_logout"; //是否退出的用户
		/**
		 * LoginPresenter opens a preference file by this name to keep its "guest" flag.
		 */
		public static final String OTHER_DATA = "other_data";

	    /**
	     * Prefix for the cache directory, unlike the preference and database names above.
	     */
	    public static final String CACHE_FOLDER = "valrovan";//缓存目录前缀

	    public static final String PREFERENCE_ERROR_FILE = "error_log";
	    
	}
}
