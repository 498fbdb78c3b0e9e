/*
 * Holds the update block of a notice as plain values. Only the release note has a setter here. The
 * other fields are read through getters, and this class never sets them.
 */
package com.ralnevan.android.cn.nativelogin.entity;

/**
 * 公告中的更新资讯 (update_infor)
 */
public class UpdateInfo {

	// 1 有更新
	private int update;

	// 0 可取消, 其他为强制更新
	private int force_flag;

	// 2 转到商店
	private int market_flag;

	private String version;

	private String dl_url;

	private String md5;

	private String release_note;

	public int getUpdate() {
		return update;
	}

	public int getForce_flag() {
		return force_flag;
	}

	public int getMarket_flag() {
		return market_flag;
	}

	public String getVersion() {
		return version;
	}

	public String getDl_url() {
		return dl_url;
	}

	public String getMd5() {
		return md5;
	}

	public void setRelease_note(String release_note) {
		this.release_note = release_note;
	}

	public String getRelease_note() {
		return release_note;
	}
}
