package com.ralnevan.android.cn.widget;

import com.ralnevan.android.Ralnevan;

public class CNSlideDialog {
    /** The server mode read by Ralnevan.getPlatformEnvironment. */
    public static Ralnevan.ServerMode serverMode = null;
}
