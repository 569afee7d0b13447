/*
 * Mutable record of one user. Only account, password, login_token and type have setters; the
 * remaining fields have getters only, and the numeric ones read 0 until filled.
 */
package com.valrovan.official.vo;

/**
 * 用户信息，登录接口返回，也是本地保存的登录记录
 */
public class UserBean {
	/** 账号或手机登录 */
	public static final int TYPE_ACCOUNT = 11;

	private String account;
	private String password;
	private String login_token;
	private String union_uid;
	/**
	 * Holds a login type code; TYPE_ACCOUNT (11) is the only value this class names.
	 */
	private int type;
	private int is_bind;
	// 实名认证状态，见CertResult.parseResult
	private String is_force_cert;
	private String force_cert_status;
	private String cert_msg;
	// 服务器时间与未认证账号可试玩的截止时间，单位秒
	private long current_time;
	private long expire_time;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLogin_token() {
		return login_token;
	}

	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	public String getUnion_uid() {
		return union_uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Only an is_bind value of exactly 1 counts as bound; 0, the default, or any other number
	 * gives false.
	 */
	public boolean isBind() {
		return is_bind == 1;
	}

	public String getIs_force_cert() {
		return is_force_cert;
	}

	public String getForce_cert_status() {
		return force_cert_status;
	}

	public String getCert_msg() {
		return cert_msg;
	}

	public long getCurrent_time() {
		return current_time;
	}

	public long getExpire_time() {
		return expire_time;
	}
}
