/*
 * Carries the fields of a login reply: SDK check type, user identity and tokens, change flags,
 * Facebook data, SMS values, app info, a URL and the nested welcome and credentials objects.
 * Setters store values as given and getters return them unchanged. The one derived value is
 * isModified, which reads only the string change_flag and ignores the int chg_flg. The user and
 * token fields are declared at the end of the class but are used by the accessors like any other
 * field.
 */
package com.ralnevan.android.cn.nativelogin.entity;

public class LoginResponseEntity {

	private String sdk_chk_type;
	/**
	 * Read by isModified; a string flag kept apart from the int chg_flg, which no method here
	 * derives anything from.
	 */
	private String change_flag;
	private int chg_flg;
	private int resume_pop_flag;
	/**
	 * An int flag rather than a boolean, so it reads 0 until a setter stores something else.
	 */
	private int isfacebook;
	private String facebook_token;
	private WelcomeInfo welcome_info;
	private CredentialsInfo credentialsInfo;
	private String sms_sp;
	private String sms_cnt;
	private String app_info;

	private String wts_url;
	public void setSdk_chk_type(String sdk_chk_type) {
		this.sdk_chk_type = sdk_chk_type;
	}
	public String getSdk_chk_type() {
		return sdk_chk_type;
	}
	
	
	public void setWts_url(String wts_url) {
		this.wts_url = wts_url;
	}
	public String getWts_url() {
		return wts_url;
	}
	public void setSms_sp(String sms_sp) {
		this.sms_sp = sms_sp;
	}

	public String getSms_sp() {
		return sms_sp;
	}

	public void setSms_cnt(String sms_cnt) {
		this.sms_cnt = sms_cnt;
	}

	public String getSms_cnt() {
		return sms_cnt;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setRalnevan_token(String ralnevan_token) {
		this.ralnevan_token = ralnevan_token;
	}

	public String getRalnevan_token() {
		return ralnevan_token;
	}

	public void setApp_info(String app_info) {
		this.app_info = app_info;
	}

	public String getApp_info() {
		return app_info;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setChange_flag(String change_flag) {
		this.change_flag = change_flag;
	}

	public String getChange_flag() {
		return change_flag;
	}

	public void setChg_flg(int chg_flg) {
		this.chg_flg = chg_flg;
	}

	public int getChg_flg() {
		return chg_flg;
	}

	public void setResume_pop_flag(int resume_pop_flag) {
		this.resume_pop_flag = resume_pop_flag;
	}

	public int getResume_pop_flag() {
		return resume_pop_flag;
	}

	public void setCredentialsInfo(CredentialsInfo credentialsInfo) {
		this.credentialsInfo = credentialsInfo;
	}

	public CredentialsInfo getCredentialsInfo() {
		return credentialsInfo;
	}

	public void setWelcome_info(WelcomeInfo welcome_info) {
		this.welcome_info = welcome_info;
	}

	public WelcomeInfo getWelcome_info() {
		return welcome_info;
	}

	public void setFacebook_token(String facebook_token) {
		this.facebook_token = facebook_token;
	}

	public String getFacebook_token() {
		return facebook_token;
	}

	public void setIsfacebook(int isfacebook) {
		this.isfacebook = isfacebook;
	}

	public int getIsfacebook() {
		return isfacebook;
	}

	/**
	 * Defaults to true and turns false only for the trimmed text "0". So null gives true, " 0 "
	 * gives false, and "1" or "" give true.
	 */
	public boolean isModified() {
		boolean isModified = true;
		// Without this null check the trim call would throw whenever the reply carried no
		// change_flag.
		if (change_flag != null) {
			if ("0".equals(change_flag.trim())) {
				isModified = false;
			}
		}
		return isModified;
	}

	/**
	 * Referenced by the accessors above; Java allows fields to be declared after the methods that
	 * use them.
	 */
	private String user_id;
	private String user_name;
	private String ralnevan_token;
	private String token;
}
