package com.ralnevan.android.cn.nativelogin.model;

/**
 * Told by SDKHelper when the optional update dialog is done, so the login can go on.
 */
public interface NativeLoginCallback {
    public void onDialogCancelBtnClick();
}
