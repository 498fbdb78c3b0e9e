/*
 * Holds the login check's answer as plain strings, one field per key that LoginTaskParser reads.
 * Any field may be null when its key was absent or JSON null. The only derived value is
 * isModified, which is computed from change_flag.
 */
package com.ralnevan.android.cn.nativelogin.model;

/**
 * The login check's answer (see LoginTaskParser for the keys).
 */
public class LoginTaskResponse implements BaseType {
    private String sdkChkType;
    private String viewURL;
    private String userId;
    private String username;
    private String token;
    private String credentialsInfo;
    private String appInfo;
    /**
     * Kept as text, so callers have to parse it into a number themselves.
     */
    private String expires;
    /**
     * Has a setter but no getter; it is read only through isModified.
     */
    private String changeFlag;
    private String advertiseInfo;

    public String getSdkChkType() {
        return sdkChkType;
    }

    public void setSdkChkType(String sdkChkType) {
        this.sdkChkType = sdkChkType;
    }

    public String getViewURL() {
        return viewURL;
    }

    public void setViewURL(String viewURL) {
        this.viewURL = viewURL;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCredentialsInfo() {
        return credentialsInfo;
    }

    public void setCredentialsInfo(String credentialsInfo) {
        this.credentialsInfo = credentialsInfo;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(String appInfo) {
        this.appInfo = appInfo;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setChangeFlag(String changeFlag) {
        this.changeFlag = changeFlag;
    }

    public String getAdvertiseInfo() {
        return advertiseInfo;
    }

    public void setAdvertiseInfo(String advertiseInfo) {
        this.advertiseInfo = advertiseInfo;
    }

    /**
     * As LoginResponseEntity.isModified: false only when change_flag is "0".
     */
    public boolean isModified() {
        // For example: null gives true, " 0 " gives false because of the trim, while "1" and ""
        // both give true.
        return changeFlag == null || !"0".equals(changeFlag.trim());
    }

    @Override
    public String toString() {
        // Names only the check type, the user id and the view URL; the token and the credentials
        // are not part of this text.
        return "LoginTaskResponse{sdk_chk_type=" + sdkChkType + ", user_id=" + userId
                + ", view_url=" + viewURL + "}";
    }
}
