package com.ralnevan.android.cn.nativelogin.entity;

/**
 * The welcome_info block of a login answer. Nothing reads its content; the welcome toast uses the
 * user name.
 */
public class WelcomeInfo {
}
