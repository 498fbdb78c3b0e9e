package com.ralnevan.android.cn.nativelogin.model;

import android.app.Activity;
import android.os.Build;

import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.Utils;

/**
 * The login check's query: the device and app fields, then LoginTask's own parameters.
 */
public class LoginTaskRequest {
    private static final String TAG = "LoginTaskRequest";

    private String mRequestStr;

    /**
     * @param url the address the request is meant for (only logged)
     * @param paramsStr LoginTask's parameters, each as "&key=value"
     */
    public LoginTaskRequest(Activity activity, String url, String paramsStr) {
        MLog.v(TAG, "login request for " + url);
        Platform platform = Platform.getInstance();
        mRequestStr = "sdk_version=" + Utility.urlEncode(platform.getSdkVersion())
                + "&app_version=" + platform.getAppVersion()
                + "&device_model=" + Utility.urlEncode(Build.MODEL)
                + "&os_version=" + Utility.urlEncode(Build.VERSION.RELEASE)
                + "&carrier=" + Utility.urlEncode(platform.getCarrier())
                + "&network=" + Utility.urlEncode(Utils.getNetworkState(activity))
                + "&region=" + GlobalVAR.REGION
                + "&affcode=" + Utility.urlEncode(GlobalVAR.affcode)
                + paramsStr;
    }

    public String getRequestStr() {
        return mRequestStr;
    }
}
