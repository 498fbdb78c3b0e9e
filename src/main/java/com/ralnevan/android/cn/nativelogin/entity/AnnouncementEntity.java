/*
 * Holds announcement data as a mutable bean: string flags for update, channel, alliance type,
 * advertisement text, redirect and view URLs and the SDK check type, two integer flags, and a
 * nested UpdateInfo. Every field has a plain getter and setter with no checks, so each value is
 * whatever the caller last set: null for objects and 0 for ints until then.
 */
package com.ralnevan.android.cn.nativelogin.entity;

/**
 * 公告对象实体
 * 
 */

public class AnnouncementEntity {

	// 更新标志
	private String update;

	private String strong_channel;

	// 联盟
	private String alliance_type;

	// 广告
	private String advertiseString;

	private String redirect_url;

	/**
	 * An int rather than a string like the other flags, so an announcement that never sets it
	 * reads as 0.
	 */
	private int force_flag;

	private String naked_flag;

	private String view_url;

	private String sdk_chk_type;

	/**
	 * Also an int, defaulting to 0 when never set; LoginResponseEntity keeps an int field of the
	 * same name.
	 */
	private int resume_pop_flag;
	public void setSdk_chk_type(String sdk_chk_type) {
		this.sdk_chk_type = sdk_chk_type;
	}
	public String getSdk_chk_type() {
		return sdk_chk_type;
	}
	public void setView_url(String view_url) {
		this.view_url = view_url;
	}
	public String getView_url() {
		return view_url;
	}
	

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdate() {
		return update;
	}

	public void setAdvertiseString(String advertiseString) {
		this.advertiseString = advertiseString;
	}

	public String getAdvertiseString() {
		return advertiseString;
	}

	public void setAlliance_type(String alliance_type) {
		this.alliance_type = alliance_type;
	}

	public String getAlliance_type() {
		return alliance_type;
	}

	public void setStrong_channel(String strong_channel) {
		this.strong_channel = strong_channel;
	}

	public String getStrong_channel() {
		return strong_channel;
	}

	public void setRedirect_url(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public String getRedirect_url() {
		return redirect_url;
	}

	public void setForce_flag(int force_flag) {
		this.force_flag = force_flag;
	}

	public int getForce_flag() {
		return force_flag;
	}

	public void setResume_pop_flag(int resume_pop_flag) {
		this.resume_pop_flag = resume_pop_flag;
	}

	public int getResume_pop_flag() {
		return resume_pop_flag;
	}

	public void setNaked_flag(String naked_flag) {
		this.naked_flag = naked_flag;
	}

	public String getNaked_flag() {
		return naked_flag;
	}

	/**
	 * Declared after the other accessors but holds the same kind of state; stays null until
	 * setUpdate_infor is called.
	 */
	private UpdateInfo update_infor;

	public void setUpdate_infor(UpdateInfo update_infor) {
		this.update_infor = update_infor;
	}

	public UpdateInfo getUpdate_infor() {
		return update_infor;
	}
}
