/*
 * Central constants for the SDK: API paths, storage file and key names, and user-facing messages.
 * The messages and SDK_VERSION are mutable statics filled only by Message.init, which reads
 * localized strings through ResourcesUtil. They stay null until init runs, and they reflect the
 * locale active at that call. Api.getHosts picks the host list from HostList using
 * FusionSdkContext.host.
 */
package com.valrovan.sdk.common;

import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;

/**
 * 常量
 *
 */
public class Constant {

	/**
	 * SDK版本
	 */
	public static String SDK_VERSION;
	/**
	 * DEBUG
	 */
	public static boolean DEBUG = true;

	/**
	 * Paths without a host; getHosts supplies the base URLs they belong with.
	 */
	public static final class Api {

		public static final String INIT = "/sdk/app/initialize";

		public static final String ACTIVATE = "/sdk/app/logo";

		public static final String LOGIN = "/sdk/user/login";

		public static final String ONLINE_UPLOAD = "/sdk/user/online";

		public static final String VERIFY_QRCODE = "/pc/user/checkQrcode";

		public static final String ORDER = "/sdk/pay/request";

		public static final String CHECK_PAY = "/sdk/pay/check";

		public static final String CHECK_LOGIN = "/sdk/user/check";

		public static final String REPORT_BUG = "/sdk/report/bug";

		public static final String GOOGLE_PAY_CONSUME = "/sdk/google/notify";

		public static final String YSDK_PAY_NOTIFY = "/sdk/ysdk/notify";

		public static final String CHECK_UPDATE = "/sdk/check/update";

		public static final String CHECK_UPDATE_DIFF = "/sdk/check/diff";

		public static final String CHECK_UPDATE_COMPAT = "/sdk/check/compatupdate";

		public static final String REDIRECT_URL = "/sdk/user/redirect";

		public static final String COLLECT_ROLE = "/sdk/role/collect";

		/**
		 * Falls back to the "cn" list from HostList.getDefault when host is an unknown key: "fr",
		 * for example, returns the "cn" hosts. HashMap accepts containsKey(null), so a null host
		 * also falls back rather than throwing.
		 */
		public static List<HostList.Host> getHosts() {
			return HostList.HOSTS.containsKey(FusionSdkContext.host) ? HostList.HOSTS.get(FusionSdkContext.host)
					: HostList.getDefault();
		}
	}

	/**
	 * Storage file, key and folder names. Renaming one makes later reads look in a different
	 * place, so values saved under the old name are no longer found.
	 */
	public static final class Persistence {
		/**
		 * 配置文件
		 */
		public static final String PREFERENCE_ERROR_KEY = "fusion_error_msg";
		public static final String PREFERENCE_ERROR_FILE = "fusion_error_log";
		public static final String PREFERENCE_TIME_RECORD_FILE = "time_record";
		/**
		 * cache主目录名称
		 */
		public static final String CACHE_FOLDER = "valrovan";
		/**
		 * cache下存储device_id的文件以及键值
		 */
		public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";
		public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "fusion_ln_uuid";
	}

	/**
	 * Localized message texts. Each is a mutable static assigned in init rather than a final
	 * constant, so reading one before init yields null.
	 */
	public static final class Message {
		/**
		 * 下单失败
		 */
		public static String ORDER_FAIL;
		/**
		 * 未初始化成功
		 */
		public static String NOT_INIT;

		/**
		 * 平台初始化失败
		 */
		public static String PLATFORM_INIT_FAIL;
		/**
		 * 平台登录失败
		 */
		public static String PLATFORM_LOGIN_FAIL;
		/**
		 * 平台支付失败
		 */
		public static String PLATFORM_PAY_FAIL;
		/**
		 * 默认游戏名称
		 */
		public static String DEFAULT_APPNAME;
		/**
		 * 检测版本更新失败
		 */
		public static String UPDATE_CHECK_FAIL;

		/**
		 * 更新校验失败
		 */
		public static String UPDATE_VERIFY_FAIL;

		/**
		 * 版本合并中
		 */
		public static String UPDATE_PATCHING;

		/**
		 * 版本合并失败
		 */
		public static String UPDATE_PATCH_FAIL;

		/**
		 * 缺少接入QQ互联appsecret
		 */
		public static String INIT_NO_APPSECRET;
		/**
		 * qq互联appsecret配置如下：
		 */
		public static String INIT_NO_APPSECRET_TIPS;
		/**
		 * 缺少接入QQ互联appid
		 */
		public static String INIT_NO_APPID;
		/**
		 * qq互联appid配置如下：
		 */
		public static String INIT_NO_APPID_TIPS;
		/**
		 * 缺少广告id
		 */
		public static String INIT_NO_AD;
		/**
		 * 广告id配置如下：
		 */
		public static String INIT_NO_AD_TIPS;
		public static String INIT_NO_ADVERSION;
		public static String INIT_NO_ADVERSION_TIPS;

		/**
		 * 版本强制更新
		 */
		public static String FORCE_UPDATE;

		/**
		 * 全局通知
		 */
		public static String GLOBAL_NOTICE;
		/**
		 * 支付请求失败
		 */
		public static String PAY_REQUEST_FAIL;
		/**
		 * 自动登录失败
		 */
		public static String AUTO_LOGIN_FAIL;
		/**
		 * 当前没有支付方式
		 */
		public static String NO_PAYMENT;

		/**
		 * HTTP错误信息
		 */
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
		 * Set by init and used by every getLocalizedString call; it is null until init runs, so
		 * getLocalizedString only works after init has assigned it.
		 */
		private static Resources resources;

		/**
		 * 根据当前语言环境,获取配置文件中相应的字符串值
		 */
		public static void init() {
			// Each init call fetches the resources again and reassigns every message, so calling
			// it after a locale change reloads them all.
			resources = ResourcesUtil.get().getResources();

			// SDK_VERSION belongs to the outer class but is loaded here, so it too is null before
			// init.
			Constant.SDK_VERSION = getLocalizedString("lnfusion_version");
			ORDER_FAIL = getLocalizedString("lnfusion_order_fail");
			NOT_INIT = getLocalizedString("lnfusion_not_init");

			PLATFORM_INIT_FAIL = getLocalizedString("lnfusion_platform_init_fail");
			PLATFORM_LOGIN_FAIL = getLocalizedString("lnfusion_platform_login_fail");
			PLATFORM_PAY_FAIL = getLocalizedString("lnfusion_platform_pay_fail");
			DEFAULT_APPNAME = getLocalizedString("lnfusion_default_appname");
			UPDATE_CHECK_FAIL = getLocalizedString("lnfusion_update_check_fail");
			UPDATE_VERIFY_FAIL = getLocalizedString("lnfusion_update_verify_fail");
			UPDATE_PATCHING = getLocalizedString("lnfusion_update_patching");
			UPDATE_PATCH_FAIL = getLocalizedString("lnfusion_update_patch_fail");
			INIT_NO_APPSECRET = getLocalizedString("lnfusion_init_no_appsecret");
			INIT_NO_APPSECRET_TIPS = getLocalizedString("lnfusion_init_no_appsecret_tips");
			INIT_NO_APPID = getLocalizedString("lnfusion_init_no_appid");
			INIT_NO_APPID_TIPS = getLocalizedString("lnfusion_init_no_appid_tips");
			INIT_NO_AD = getLocalizedString("lnfusion_init_no_ad");
			INIT_NO_AD_TIPS = getLocalizedString("lnfusion_init_no_ad_tips");
			INIT_NO_ADVERSION = getLocalizedString("lnfusion_init_no_adversion");
			INIT_NO_ADVERSION_TIPS = getLocalizedString("lnfusion_init_no_adversion_tips");
			FORCE_UPDATE = getLocalizedString("lnfusion_force_update");
			GLOBAL_NOTICE = getLocalizedString("lnfusion_global_notice");
			PAY_REQUEST_FAIL = getLocalizedString("lnfusion_pay_request_fail");
			AUTO_LOGIN_FAIL = getLocalizedString("lnfusion_auto_login_fail");
			NO_PAYMENT = getLocalizedString("lnfusion_no_payment");

			// HTTP and crypto texts use lnsdk_ keys, while the entries above use lnfusion_ keys.
			HTTP_ERROR = getLocalizedString("lnsdk_http_error");
			HTTP_PARSE_ERROR = getLocalizedString("lnsdk_http_parse_error");
			HTTP_CANCEL = getLocalizedString("lnsdk_http_cancel");
			HTTP_JSON_ERROR = getLocalizedString("lnsdk_http_json_error");
			HTTP_UNKNOW_ERROR = getLocalizedString("lnsdk_http_unknow_error");
			HTTP_DOWNLOAD_ERROR = getLocalizedString("lnsdk_http_download_error");
			HTTP_STATUS_ERROR = getLocalizedString("lnsdk_http_status_error");
			HTTP_CONNECT_ERROR = getLocalizedString("lnsdk_http_connect_error");
			HTTP_SERVER_ERROR = getLocalizedString("lnsdk_http_server_error");
			HTTP_TIPS_TITLE = getLocalizedString("lnsdk_http_tips_title");
			HTTP_TIPS_MESSAGE = getLocalizedString("lnsdk_http_tips_message");
			HTTP_TIPS_RETRY = getLocalizedString("lnsdk_http_tips_retry");
			HTTP_TIPS_CANCEL = getLocalizedString("lnsdk_http_tips_cancel");

			MCRYPT_NULL_ERROR = getLocalizedString("lnsdk_mcrypt_null_error");
			MCRYPT_ENCRYPT_ERROR = getLocalizedString("lnsdk_mcrypt_encrypt_error");
			MCRYPT_DECRYPT_ERROR = getLocalizedString("lnsdk_mcrypt_decrypt_error");
		}

		private static String getLocalizedString(String key) {
			// Two-step lookup: ResourcesUtil turns the key name into a resource id, and Resources
			// returns the string for the current locale. An exception here stops init, and every
			// field after the failing one stays unset.
			return resources.getString(ResourcesUtil.get().getString(key));
		}
	}
}
