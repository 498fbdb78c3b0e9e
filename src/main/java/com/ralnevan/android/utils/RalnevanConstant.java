package com.ralnevan.android.utils;

public class RalnevanConstant {
    /** Set by GlobalVAR.initServerVariable from the API server. */
    public static String CRASH_COLLECT_URL = null;

    public static final String LOGIN_CONSUMING_TIME = "login consuming time";
}
