/*
 * Runs one login call. exe builds the request URL from the parameter map and queues it on
 * VolleyManager. The success callback parses the reply with LoginTaskParser and passes it to
 * doResponse, which branches on the SDK check type. On "login_complete" it stores the token and
 * user id, sends the collected startup data, shows a welcome toast, updates the credentials and,
 * in TW or CN, runs the advertisement. A network error, an unparsable reply or an unexpected type
 * brings up a dialog whose retry runs a new task. The callbacks set serverError and
 * sdkChkAndAuthResponse before doResponse reads them.
 */
package com.ralnevan.android.cn.nativelogin.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.denachina.advertise.RalnevanAdvertise;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.cn.CNLoginController;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.datacollect.DataCollectCenter;
import com.ralnevan.android.cn.nativelogin.model.BaseType;
import com.ralnevan.android.cn.nativelogin.model.LoginTaskRequest;
import com.ralnevan.android.cn.nativelogin.model.LoginTaskResponse;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.nativelogin.parsers.LoginTaskParser;
import com.ralnevan.android.cn.nativelogin.parsers.Parser;
import com.ralnevan.android.cn.nativelogin.weakaccount.WeakAccountActivity;
import com.ralnevan.android.cn.utils.RalnevanException;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.http.MbgStringRequest;
import com.ralnevan.android.http.VolleyManager;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.CustomBase64;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RalnevanConstant;
import com.ralnevan.android.utils.RalnevanTimingLogger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO登陆
 */
public class LoginTask {
    /**
     * Static and replaced on every exe call, so each callback adds its split to whichever logger
     * the field holds when the reply arrives.
     */
    public static RalnevanTimingLogger s_TimingLogger = null;
    /**
     * Reads "redirectUrl", "https" and "isSwitchingAccount"; every key except the first two is
     * sent on as a query parameter. The map is held by reference, and the retry path copies it.
     */
    private HashMap<String, String> paramsMap;

    public LoginTask(HashMap<String, String> map) {
        super();
        paramsMap = map;
    }

    private static final String TAG = "LoginTask";
    private LoginTaskResponse sdkChkAndAuthResponse = null;

    /**
     * True when redirectUrl is missing or the request failed; a parsed reply sets it back to false
     * before doResponse runs.
     */
    private Boolean serverError = false;
    /**
     * Picks API_SSL_SERVER or API_SERVER in fullUrl; an "https" value other than "true" or "false"
     * leaves it at false.
     */
    private Boolean usingHttps = false;
    /**
     * Suppresses the welcome toast and is carried into the retry task.
     */
    private boolean isAlliance = false;

    public void setAlliance(boolean alliance) {
        isAlliance = alliance;
    }

    private void setUserId(String userId) {
        Platform.getInstance().setUserId(userId);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick exit or retry. Retry builds a new task
     * from the same parameters and alliance flag.
     */
    public void showServerErrorDialog() {
        // With no current Activity no dialog appears, so neither exit nor retry is offered.
        Activity activity = ActivityStorage.getInstance().getCurrent();
        if (activity == null) {
            MLog.e(TAG, "showServerErrorDialog cannot display, because there is no current Activity.");
            return;
        }
        AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(activity);

        // exit closes the app, retry runs a fresh task with a copy of the parameters
        alert_dialog_builder.setCancelable(false).setNegativeButton(RalnevanResource.getInstance().getString("mbga_SdkChkAndAuthTask_Dialog_exit"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                System.exit(0);
            }
        }).setPositiveButton(RalnevanResource.getInstance().getString("mbga_SdkChkAndAuthTask_Dialog_retry"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
                HashMap<String, String> tmpParamsMap = new HashMap<String, String>();
                tmpParamsMap.putAll(paramsMap);
                LoginTask task = new LoginTask(tmpParamsMap);
                task.setAlliance(isAlliance);
                task.exe();

            }
        });

        AlertDialog alert_server_error = alert_dialog_builder.create();

        alert_server_error.setMessage(RalnevanResource.getInstance().getString("mbga_SdkChkAndAuthTask_Server_error"));
        // Shows only while the Activity is not finishing; an exception from show is printed and
        // swallowed.
        if (activity != null && !activity.isFinishing()) {
            try {
                alert_server_error.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            MLog.e(TAG, "showServerErrorDialog cannot display, because the Activity has already finished.");
        }
    }

    public void exe() {
        final Context context = Ralnevan.getCurrentActivity();

        MLog.v(TAG, "into LoginTask");

        s_TimingLogger = new RalnevanTimingLogger("ralnevan", "Login");
        String url = "";
        String _paramsUrl = "";
        String mRedirectUrl = paramsMap.get("redirectUrl");
        // A missing or empty redirectUrl sets serverError and returns without any request or
        // dialog.
        if (null == mRedirectUrl || mRedirectUrl.equals("")) {
            serverError = true;
        } else {
            String https = paramsMap.get("https");
            if (https != null) {
                if (https.equals("true")) {
                    usingHttps = true;
                } else if (https.equals("false")) {
                    usingHttps = false;
                }
            }

            // Appends each remaining key as "&key=value" with the value as given, in HashMap
            // iteration order. For example, {redirectUrl:"a", uid:"5"} gives "&uid=5".
            Iterator it = paramsMap.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                if (!key.equals("redirectUrl") && !key.equals("https")) {
                    _paramsUrl = _paramsUrl + "&" + key + "=" + paramsMap.get(key);
                }
            }

            // If getSslWebUrl throws, url stays "" and LoginTaskRequest is still built with it.
            try {
                url = ServerConfig.getInstance().getSslWebUrl() + "/" + mRedirectUrl;
            } catch (SDKException e1) {
                MLog.e(TAG, e1.toString());
            }
            LoginTaskRequest mRequest = new LoginTaskRequest(ActivityStorage.getInstance().getCurrent(), url, _paramsUrl);

            // The URL actually requested is fullUrl plus "?" plus the request string; the
            // getSslWebUrl URL is used only to build mRequest.
            url = fullUrl(mRedirectUrl, usingHttps) + "?" + mRequest.getRequestStr();
            MLog.d(TAG, "login task url: " + url);

            // Boolean.valueOf returns true only for "true" in any case, so a missing key gives
            // false.
            final boolean isSwitchingAccount = Boolean.valueOf(paramsMap.get("isSwitchingAccount"));
            MbgStringRequest stringRequest = new MbgStringRequest(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MLog.d(TAG, "loginTask response received");

                    // Cookies are saved before parsing, so they are kept even when the reply
                    // cannot be parsed.
                    VolleyManager.getInstance(context).saveCookie();
                    Parser<? extends BaseType> parser = new LoginTaskParser();
                    try {
                        // A parse failure only prints the trace and leaves the field as it was,
                        // null for a new task, which leads to the error dialog below.
                        sdkChkAndAuthResponse = (LoginTaskResponse) JSONUtils.consume(parser, response);
                    } catch (RalnevanException e) {
                        e.printStackTrace();
                    }

                    s_TimingLogger.addSplit(RalnevanConstant.LOGIN_CONSUMING_TIME);

                    if (sdkChkAndAuthResponse == null) {
                        showServerErrorDialog();
                    } else {
                        // Cleared so that doResponse does not take its error branch.
                        serverError = false;
                        doResponse();
                    }
                    // The switching-account flag is cleared on both success and error, whatever
                    // the result.
                    if (isSwitchingAccount) {
                        Platform.getInstance().setmIsSwitchingAccount(false);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MLog.e(TAG, "Failed to do login task");
                    serverError = true;

                    System.out.println(error);
                    showServerErrorDialog();
                    s_TimingLogger.addSplit(RalnevanConstant.LOGIN_CONSUMING_TIME);
                    if (isSwitchingAccount) {
                        Platform.getInstance().setmIsSwitchingAccount(false);
                    }
                }

            });
            // The request is only queued, so exe returns at once and the callbacks run later.
            VolleyManager.getInstance(context).onRunHttp(stringRequest);
        }

    }

    protected void doResponse() {
        DataCollectCenter dc = DataCollectCenter.getInstance();
        dc.getApiPerformance();
        // When serverError is set, the dialog is skipped if GlobalVAR.isShortCut is true.
        if (serverError) {
            if (!GlobalVAR.isShortCut) {
                showServerErrorDialog();
            }
        } else {
            if (sdkChkAndAuthResponse == null) {
                MLog.e(TAG, "sdk chk and auth response is null!");
            } else {
                MLog.e(TAG, "response: " + sdkChkAndAuthResponse.toString());
                // "please_login_view" opens WeakAccountActivity with the reply's view URL;
                // "please_regist" and any other type show the error dialog.
                if ("please_login_view".equals(sdkChkAndAuthResponse.getSdkChkType())) {
                    String url = sdkChkAndAuthResponse.getViewURL();
                    WeakAccountActivity.actionWeakAccount(ActivityStorage.getInstance().getCurrent().getApplicationContext(), url);
                } else if ("login_complete".equals(sdkChkAndAuthResponse.getSdkChkType())) {
                    MLog.v(TAG, "updating credentials info...");
                    MLog.v(TAG, sdkChkAndAuthResponse.getUsername());
                    MLog.v(TAG, sdkChkAndAuthResponse.getUserId());
                    // The token is written only when it is neither null nor the literal text
                    // "null".
                    if (sdkChkAndAuthResponse.getToken() != null && !"null".equals(sdkChkAndAuthResponse.getToken())) {
                        Sso sso = new Sso(sdkChkAndAuthResponse.getToken(), sdkChkAndAuthResponse.getUserId(), sdkChkAndAuthResponse.getUsername());
                        Utility.writeToken(sso);
                    }

                    String tmpCredentialsInfo = null;
                    String tmpAppInfo = null;
                    String tmpUserId = null;
                    tmpCredentialsInfo = sdkChkAndAuthResponse.getCredentialsInfo();
                    tmpAppInfo = sdkChkAndAuthResponse.getAppInfo();
                    tmpUserId = sdkChkAndAuthResponse.getUserId();
                    // Platform gets the user id only when it is non-null, but GlobalVAR.userid is
                    // assigned even when it is null.
                    if (tmpUserId != null) {
                        setUserId(tmpUserId);
                    }
                    GlobalVAR.userid = tmpUserId;
                    dc.getCommonInfo();
                    String info = dc.extractInfo();

                    String reportStartUpMsg = "";
                    // Collected info is sent Base64-encoded only when non-empty; if encoding
                    // throws, the message stays "" and is still sent.
                    if (info != null && !"".equals(info)) {
                        try {
                            reportStartUpMsg = CustomBase64.encode(info);
                        } catch (UnsupportedEncodingException e) {
                            MLog.e(TAG, e.toString());
                        }
                        dc.sendDataInfo(reportStartUpMsg, new HttpUtils.ResponseListener() {
                            @Override
                            public void onSuccess(String reponse) {
                                String startUpMessage = null;

                                try {
                                    // clearInfo runs only when the reply parses as JSON; otherwise
                                    // startUpMessage stays null in the log.
                                    JSONObject docData = new JSONObject(reponse);
                                    startUpMessage = docData.optString("ex", "");
                                    DataCollectCenter.getInstance().clearInfo();
                                } catch (JSONException e) {
                                    MLog.e(TAG, e.toString());
                                }
                                MLog.d(TAG, "decode startup message is: " + startUpMessage);
                                MLog.d(TAG, "send startup info successfully ");
                            }

                            @Override
                            public void onFail(String reponse) {
                                MLog.d(TAG, "send startup info Fail ");
                            }

                            @Override
                            public void onSuccess(InputStream inputstream) {

                            }

                        });
                    }

                    MLog.d(TAG, "Utility.toastWelcome userId: " + sdkChkAndAuthResponse.getUserId());

                    if (!isAlliance) {
                        // The welcome toast uses isModified, which is true unless change_flag is
                        // "0".
                        Utility.toastWelcome(ActivityStorage.getInstance().getCurrent(), sdkChkAndAuthResponse.getUsername(), sdkChkAndAuthResponse.isModified());
                    }
                    // Falls back to 3600 when the parse throws or gives a value of zero or less.
                    // For example, null or "abc" give 3600, "-5" gives 3600, and "7200" gives
                    // 7200.
                    int expires = 3600;
                    try {
                        expires = Integer.parseInt(sdkChkAndAuthResponse.getExpires());
                        if (expires <= 0) {
                            expires = 3600;
                        }
                    } catch (Exception e) {
                    }

                    try {
                        // The waiting flag is set before the credentials update; an SDKException
                        // from either call is only logged.
                        CNLoginController.getInstance().setIsWaitingLoginComplete(true);
                        ((CNLoginController) CNLoginController.getInstance()).updatingCredentialsInfo(tmpCredentialsInfo, tmpAppInfo, expires);
                    } catch (SDKException e) {
                        MLog.e(TAG, e.toString());
                    }
                    if(GlobalVAR.REGION == Ralnevan.Region.TW || GlobalVAR.REGION == Ralnevan.Region.CN){
	                    // 显示广告
	                    RalnevanAdvertise.getInstance().execute(Ralnevan.getCurrentActivity(),
	                    		sdkChkAndAuthResponse.getAdvertiseInfo());
                    }
                } else if ("please_regist".equals(sdkChkAndAuthResponse.getSdkChkType())) {
                    showServerErrorDialog();
                } else {
                    showServerErrorDialog();
                }

            }
        }

    }

    /**
     * Joins the base and the path with no separator, unlike the "/" added after getSslWebUrl in
     * exe; the first assignment is overwritten in both branches.
     */
    private String fullUrl(String url, boolean isSsl) {

        String baseUrl = GlobalVAR.API_SSL_SERVER;

        if (isSsl) {
            baseUrl = GlobalVAR.API_SSL_SERVER;
        } else {
            baseUrl = GlobalVAR.API_SERVER;
        }
        return baseUrl + url;
    }

}
