/*
 * Immutable holder for one role report, filled once by the constructor. Every value, including
 * level and server_id, is kept as a string, so callers format numbers before building it.
 */
package com.valrovan.official.vo;

/**
 * 游戏角色信息，上报到服务器
 */
public class GameRoleBean {
	private String roleid;
	private String rolename;
	private String level;
	private String server_id;
	// 上报类型
	private String type;
	private String ext;

	public GameRoleBean(String roleid, String rolename, String level, String server_id, String type, String ext) {
		this.roleid = roleid;
		this.rolename = rolename;
		this.level = level;
		this.server_id = server_id;
		this.type = type;
		this.ext = ext;
	}

	public String getRoleid() {
		return roleid;
	}

	public String getRolename() {
		return rolename;
	}

	public String getLevel() {
		return level;
	}

	public String getServer_id() {
		return server_id;
	}

	public String getType() {
		return type;
	}

	public String getExt() {
		return ext;
	}
}
