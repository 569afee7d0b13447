/*
 * Builds the request objects that the SDK's network layer sends to its backend, with one static
 * factory per endpoint. Each factory creates a DTO, sets the endpoint path and the app secret from
 * FusionSdkContext, stamps the current time in epoch milliseconds, then copies in its caller's
 * arguments or values read from FusionSdkContext and AndroidUtil. The two device-registration
 * factories (activate and initialize) gather hardware, identity and environment data, and both use
 * getDeviceOtherInfo for the "other" field. Every other factory reads the access token through
 * FusionSdkContext.initResult, so that field must already hold a result when they run. No state is
 * kept here between calls.
 */
package com.valrovan.sdk.oknet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valrovan.fix.LnPatchContext;
import com.valrovan.sdk.common.Constant;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.dto.CheckCompatUpdateRequest;
import com.valrovan.sdk.dto.CheckDiffUpdateRequest;
import com.valrovan.sdk.dto.CheckOpenRequest;
import com.valrovan.sdk.dto.CheckUpdateRequest;
import com.valrovan.sdk.dto.CollectRoleRequest;
import com.valrovan.sdk.dto.InitRequest;
import com.valrovan.sdk.dto.OrderRequest;
import com.valrovan.sdk.dto.RediretUrlRequest;
import com.valrovan.sdk.dto.ReportBugRequest;
import com.valrovan.sdk.dto.UploadOnlineRequest;
import com.valrovan.sdk.dto.VerifyQrCodeRequest;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.PreferencesHelper;
import com.valrovan.sdk.util.StringUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static factories; its only fields are constants.
 */
public class NetMsgHandler {

    private static final String TAG = NetMsgHandler.class.getSimpleName();

    /**
     * Value written to the device field of the activate, initialize and bug-report requests.
     */
    private static final String ANDROID_DEVICE = "1";

    /**
     * Fills the same device fields as createInitRequest, but targets the activate path and leaves
     * out the sub-package name. It reads no access token, so it can run before initResult is set.
     */
    public static BaseRequest createActivateRequest(Context context) {
        InitRequest request = new InitRequest();
        request.setApiUrl("/sdk/app/logo");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);

        // The idfa and idfv fields are sent as empty strings on this platform rather than left
        // unset.
        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setOther(getDeviceOtherInfo(context));
        // The screen size is sent as width*height in pixels; for example, 1080 and 2340 give
        // "1080*2340".
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*"
                + AndroidUtil.getScreenPixHeight(context));
        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));

        // Produces a small JSON string such as {"device_type":"mobile","root":"false"}. If a put
        // throws, the catch only logs the error, and whatever keys were already added are still
        // serialized below.
        JSONObject jsonObj = new JSONObject();
        try {
            if (AndroidUtil.isEmulator(context)) {
                jsonObj.put("device_type", "emulator");
            } else {
                jsonObj.put("device_type", "mobile");
            }

            if (AndroidUtil.isDeviceRooted()) {
                jsonObj.put("root", "true");
            } else {
                jsonObj.put("root", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setSysteminfo(jsonObj.toString());

        // Request timestamps across this class are epoch milliseconds as decimal strings, for
        // example "1700000000000".
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setForeign_uuid(AndroidUtil.getOverSeaUniqueID(context));

        // Repeats the emulator check used for systeminfo, so the same result is also sent as a
        // flat "1"/"0" field.
        if (AndroidUtil.isEmulator(context)) {
            request.setIs_emulator("1");
        } else {
            request.setIs_emulator("0");
        }

        request.setVersion(AndroidUtil.getAndroidVersion(context));
        request.setUnique_device(AndroidUtil.getAndroid_ID(context));

        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);

        // The channel version is used only if it is non-empty and does not start with "null".
        // Values such as "null" or "null_2" fall back to lnVerOfficial. The compat update request
        // sends lnVerChannel without this fallback.
        if (!StringUtils.isEmpty(FusionSdkContext.lnVerChannel) && !FusionSdkContext.lnVerChannel.startsWith("null")) {
            request.setChannel_version(FusionSdkContext.lnVerChannel);
        } else {
            request.setChannel_version(FusionSdkContext.lnVerOfficial);
        }

        request.setPackage_name(context.getPackageName());
        // Reads the stored OAID from the "oaid" preferences under key "ln_oaid". It sends "" when
        // nothing has been saved.
        request.setOaid(new PreferencesHelper(context, "oaid").getString("ln_oaid", ""));

        return request;
    }

    /**
     * Same device payload as createActivateRequest, sent to the initialize path and with the
     * sub-package name added. Like activation, it does not touch initResult.
     */
    public static BaseRequest createInitRequest(Context context) {
        InitRequest request = new InitRequest();
        request.setApiUrl("/sdk/app/initialize");
        request.setAppid(FusionSdkContext.fusionAppId);
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setDevice(ANDROID_DEVICE);

        request.setIdfa("");
        request.setIdfv("");
        request.setImei(AndroidUtil.getIMEI(context));
        request.setImsi(AndroidUtil.getIMSI(context));
        request.setMac(AndroidUtil.getMacAddress(context));
        request.setModel(AndroidUtil.getDeviceName(context));
        request.setNetwork(AndroidUtil.getNetWorkType(context));
        request.setOther(getDeviceOtherInfo(context));
        request.setScreen(AndroidUtil.getScreenPixWidth(context) + "*"
                + AndroidUtil.getScreenPixHeight(context));

        request.setSdkver(Constant.SDK_VERSION);
        request.setSerial(AndroidUtil.getSerial(context));
        request.setSysname(AndroidUtil.getAndroidApiLevel(context));

        JSONObject jsonObj = new JSONObject();
        try {
            if (AndroidUtil.isEmulator(context)) {
                jsonObj.put("device_type", "emulator");
            } else {
                jsonObj.put("device_type", "mobile");
            }

            if (AndroidUtil.isDeviceRooted()) {
                jsonObj.put("root", "true");
            } else {
                jsonObj.put("root", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setSysteminfo(jsonObj.toString());

        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setUdid("");
        request.setUuid(AndroidUtil.getUniqueID(context));
        request.setForeign_uuid(AndroidUtil.getOverSeaUniqueID(context));

        if (AndroidUtil.isEmulator(context)) {
            request.setIs_emulator("1");
        } else {
            request.setIs_emulator("0");
        }

        request.setUnique_device(AndroidUtil.getAndroid_ID(context));
        request.setVersion(AndroidUtil.getAndroidVersion(context));

        request.setVer(FusionSdkContext.fusionVer);
        request.setAdver(FusionSdkContext.fusionAdVer);

        if (!StringUtils.isEmpty(FusionSdkContext.lnVerChannel) && !FusionSdkContext.lnVerChannel.startsWith("null")) {
            request.setChannel_version(FusionSdkContext.lnVerChannel);
        } else {
            request.setChannel_version(FusionSdkContext.lnVerOfficial);
        }

        request.setPackage_name(context.getPackageName());
        request.setOaid(new PreferencesHelper(context, "oaid").getString("ln_oaid", ""));
        // The sub-package name is the one field that only the initialize request carries.
        request.setSubpackage_name(AndroidUtil.getApkName(context));

        return request;
    }

    /**
     * Only the path differs from createPayCheckRequest; both send the app secret, access token and
     * time.
     */
    public static BaseRequest createLoginCheckRequest() {
        CheckOpenRequest request = new CheckOpenRequest();
        request.setApiUrl("/sdk/user/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Pay-open check, built the same way as the login check apart from its path.
     */
    public static BaseRequest createPayCheckRequest() {
        CheckOpenRequest request = new CheckOpenRequest();
        request.setApiUrl("/sdk/pay/check");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        return request;
    }

    /**
     * Reports online time for a role. The numeric arguments are turned into decimal strings, so
     * seconds 300 and type 1 are sent as "300" and "1". Unlike the other factories, it also
     * includes fusionVer.
     */
    public static BaseRequest createUploadOnlineRequest(String roleid,
                                                        String serverId, String channel, long seconds, int type) {

        UploadOnlineRequest request = new UploadOnlineRequest();

        request.setApiUrl("/sdk/user/online");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVer(FusionSdkContext.fusionVer);

        request.setRoleid(roleid);
        request.setServer_id(serverId);
        request.setSeconds(String.valueOf(seconds));
        request.setType(String.valueOf(type));
        request.setChannel(channel);

        return request;
    }
    /**
     * Sends the scanned QR token together with the SDK's current login token, curToken. The access
     * token goes through setAccessToken here, not setAccess_token as elsewhere.
     */
    public static BaseRequest createQrCodeVerifyRequest(String qrCodeToken,String cpExtension, JSONObject jsonObject) {
        VerifyQrCodeRequest request = new VerifyQrCodeRequest();
        request.setApiUrl("/pc/user/checkQrcode");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccessToken(FusionSdkContext.initResult.getAccessToken());
        request.setCpExtension(cpExtension);
        request.setQrCodeToken(qrCodeToken);
        request.setSdkLoginToken(FusionSdkContext.curToken);
        // A null jsonObject leaves the SDK extension unset instead of sending the text "null";
        // otherwise its JSON text is sent.
        if(jsonObject != null){
            request.setSdkExtension(jsonObject.toString());

        }
        return request;
    }

    /**
     * Every role attribute is passed through as a caller-supplied string without checks. partyName
     * goes into partyname and vipLevel into vip.
     */
    public static BaseRequest createCollectRoleRequest(String balance,
                                                       String channel, String level, String mount, String partyName,
                                                       String roleId, String roleName, String serverId, String sex,
                                                       String sword, String type, String vipLevel) {

        CollectRoleRequest request = new CollectRoleRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/role/collect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);

        request.setBalance(balance);
        request.setChannel(channel);
        request.setLevel(level);
        request.setMount(mount);
        request.setPartyname(partyName);
        request.setRoleid(roleId);
        request.setRolename(roleName);
        request.setServer_id(serverId);
        request.setSex(sex);
        request.setSword(sword);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setType(type);
        request.setVip(vipLevel);

        return request;
    }

    /**
     * Sends the given URL with the access token to the redirect endpoint. The URL is stored as
     * passed.
     */
    public static BaseRequest createRedirectUrlRequest(String url) {
        RediretUrlRequest request = new RediretUrlRequest();
        request.setApiUrl("/sdk/user/redirect");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setUrl(url);
        return request;
    }

    /**
     * Two timestamps are sent: accident_time is the caller's time of the error, while time is when
     * this request is built. The network type comes from the caller, not from AndroidUtil.
     */
    public static BaseRequest createReportBugRequest(Context context, String time,
                                                     String networkType, String errorInfo) {

        ReportBugRequest request = new ReportBugRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/report/bug");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAccident_time(time);
        request.setDevice(ANDROID_DEVICE);
        request.setContent(errorInfo);
        request.setNetwork(networkType);
        request.setSdkver(Constant.SDK_VERSION);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        return request;
    }

    /**
     * The version field here is filled from fusionAdVer, not from the package's versionCode.
     */
    @Deprecated
    public static BaseRequest createAppUpdateCheckRequest(Context context, String networkType) {

        CheckUpdateRequest request = new CheckUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/update");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setNetwork(networkType);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setVersion(FusionSdkContext.fusionAdVer);

        return request;
    }


    /**
     * Sends the installed package's versionCode as version_code.
     */
    @Deprecated
    public static BaseRequest createAppDiffUpdateCheckRequest(Context context) {

        CheckDiffUpdateRequest request = new CheckDiffUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/diff");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        // If the package lookup throws NameNotFoundException, version_code stays unset and the
        // request is still returned.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            request.setVersion_code(String.valueOf(pinfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Collects each known component version from FusionSdkContext, the patch version from
     * LnPatchContext, the package and patch times, and an MD5 of the app source. The server can
     * compare these to choose a compatible update.
     */
    public static BaseRequest createAppCompatUpdateCheckRequest(Context context, String networkType) {

        CheckCompatUpdateRequest request = new CheckCompatUpdateRequest();

        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/check/compatupdate");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setTime(String.valueOf(System.currentTimeMillis()));

        request.setGame_version(FusionSdkContext.lnVerGame);
        request.setFusion_version(FusionSdkContext.lnVerFusion);
        request.setOfficial_version(FusionSdkContext.lnVerOfficial);
        request.setPush_version(FusionSdkContext.lnVerPush);
        request.setChannel_version(FusionSdkContext.lnVerChannel);
        request.setPatch_version(LnPatchContext.getVersion());
        request.setPackage_time(FusionSdkContext.lnVerPackageTime);
        request.setPatch_time(FusionSdkContext.lnVerPatchTime);
        // The MD5 is lower-cased with the default locale, so "AB12" is sent as "ab12".
        request.setMd5(AndroidUtil.getSourceMd5(context, true).toLowerCase(Locale.getDefault()));
        request.setNetwork(networkType);

        // The version comes from versionCode. If the lookup fails, version stays unset while every
        // field above is still sent.
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

            request.setVersion(String.valueOf(pinfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Order for an external payment channel: is_lnpay is "0" and channel_adver is included. The
     * amount is written to both amount and total_fee.
     */
    public static OrderRequest createOrderRequest(String amount, String ext,
                                                  String level, String orderId, String goodsName, String roleId,
                                                  String roleName, String serverNo, String channel_adver,
                                                  String pay_callback, String flag) {
        OrderRequest request = new OrderRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAmount(amount);
        request.setExt(ext);
        request.setIs_lnpay("0");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        // total_fee repeats the same amount string, so both fields always match.
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);

        request.setRoleid(roleId);
        request.setChannel_adver(channel_adver);
        request.setPay_callback(pay_callback);
        request.setFlag(flag);
        return request;
    }

    /**
     * Same as createOrderRequest except that is_lnpay is "1" and no channel_adver is set.
     */
    public static OrderRequest createValroVanOrderRequest(String amount, String ext,
                                                       String level, String orderId, String goodsName, String roleId,
                                                       String roleName, String serverNo, String pay_callback, String flag) {
        OrderRequest request = new OrderRequest();
        request.setAccess_token(FusionSdkContext.initResult.getAccessToken());
        request.setApiUrl("/sdk/pay/request");
        request.setAppsecret(FusionSdkContext.fusionAppKey);
        request.setAmount(amount);
        request.setExt(ext);
        // lnpay
        request.setIs_lnpay("1");
        request.setLevel(level);
        request.setOrder_id(orderId);
        request.setOrder_name(goodsName);
        request.setRole(roleName);
        request.setServer(serverNo);
        request.setTime(String.valueOf(System.currentTimeMillis()));
        request.setTotal_fee(amount);
        request.setVer(FusionSdkContext.fusionVer);
        request.setRoleid(roleId);

        request.setPay_callback(pay_callback);
        request.setFlag(flag);
        return request;
    }

    /**
     * Returns JSON such as {"isCharge":...,"haveSim":true,"batteryPercent":...} built from
     * charging and battery values cached in FusionSdkContext plus a live SIM check. It returns ""
     * when a JSONException occurs, so the "other" field is then empty.
     */
    public static String getDeviceOtherInfo(Context context) {

        String other = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("isCharge", FusionSdkContext.isCharge);
            jsonObj.put("haveSim", AndroidUtil.isHaveSim(context));
            jsonObj.put("batteryPercent", FusionSdkContext.batteryPercent);
            other = jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return other;
    }

}
