/*
 * Holds the outcome of a real-name check: a force flag and a three-level status, both parsed from
 * server strings. It also has a static callback slot that certClose forwards the closing of the
 * check to. setCertCallback must run before certClose for a close to reach anyone; with no
 * callback set, certClose does nothing.
 */
package com.valrovan.official.vo;

/**
 * 实名认证返回结果
 *
 */
public class CertResult {
	private boolean isForce = false;
	private int force_cert_status = 0;
	/**
	 * 0 未认证，1 认证但未成年，2 成年
	 */
	public static final int NOT_AUTH = 0;
	public static final int AUTH_BUT_CHILD = 1;
	public static final int AUDLT = 2;

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	public int getForce_cert_status() {
		return force_cert_status;
	}

	public void setForce_cert_status(int force_cert_status) {
		this.force_cert_status = force_cert_status;
	}

	/**
	 * isForce is true only for exactly "1". Status "0" gives NOT_AUTH and "1" gives
	 * AUTH_BUT_CHILD; anything else, such as null, "" or "5", falls through to AUDLT.
	 */
	public static CertResult parseResult(String isForceCert, String force_cert_status) {
		CertResult ret = new CertResult();
		ret.isForce = "1".equals(isForceCert);
		if ("0".equals(force_cert_status)) {
			ret.force_cert_status = NOT_AUTH;
		} else if ("1".equals(force_cert_status)) {
			ret.force_cert_status = AUTH_BUT_CHILD;
		} else {
			ret.force_cert_status = AUDLT;
		}
		return ret;
	}

	/**
	 * A single process-wide listener; each setCertCallback call replaces the previous one.
	 */
	private static CertCallback certCallback;

	public static CertCallback getCertCallback() {
		return certCallback;
	}

	public static void setCertCallback(CertCallback certCallback) {
		CertResult.certCallback = certCallback;
	}

	/**
	 * certClose 实名认证退出关闭
	 * @param isSuccess 是否认证成功
	 * @param isForce
	 * @param isAllowOnline
	 * @param certMsg
	 */
	public static void certClose(boolean isSuccess, boolean isForce, boolean isAllowOnline, String certMsg) {
		if (null != certCallback) {
			certCallback.onClose(isSuccess, isForce, isAllowOnline, certMsg);
		}
	}

	public interface CertCallback {

		void onClose(boolean isSuccess, boolean isForce, boolean isAllowOnline, String certMsg);
	}
}
