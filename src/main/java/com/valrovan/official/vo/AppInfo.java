/*
 * Immutable holder for the game's setup values, filled once by the constructor without checks and
 * read only through getters.
 */
package com.valrovan.official.vo;

/**
 * 游戏接入参数
 */
public class AppInfo {
	private String appid;
	private String appkey;
	// HostList中的服务器组，如 cn
	private String host;
	/**
	 * language and source_language are kept as two separate values; neither is checked or
	 * normalized here.
	 */
	private String language;
	private String source_language;

	public AppInfo(String appid, String appkey, String host, String language, String source_language) {
		this.appid = appid;
		this.appkey = appkey;
		this.host = host;
		this.language = language;
		this.source_language = source_language;
	}

	public String getAppid() {
		return appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getHost() {
		return host;
	}

	public String getLanguage() {
		return language;
	}

	public String getSource_language() {
		return source_language;
	}
}
