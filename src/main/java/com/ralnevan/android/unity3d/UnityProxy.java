/*
 * Connects the game engine to the Ralnevan SDK. initialization parses the app keys and posts
 * initalization to the UI thread, which initializes the SDK once and registers the platform and
 * remote-notification listeners; from then on, login, logout, dashboard and account-switch events
 * are relayed to the engine. The other entry points each forward one request: user and friend
 * lookups, blacklist checks, debit transactions, item lookups, balance, push sending and settings,
 * local notification scheduling and menubar control. Each SDK callback becomes a message whose
 * method name comes from the constant table. Two static fields are shared: activity, the context
 * many methods need set beforehand, and menubarInited, which stops a second login from building
 * the menubar again until a logout.
 */
package com.ralnevan.android.unity3d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.C2DMBaseReceiver;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Ralnevan.MarketCode;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.Ralnevan.ServerMode;
import com.ralnevan.android.bank.Account;
import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.Debit.BillingItem;
import com.ralnevan.android.bank.Debit.Transaction;
import com.ralnevan.android.bank.Inventory;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.cn.LaunchDashBoardItem;
import com.ralnevan.android.cn.localnotification.RalnevanLocalNotification;
import com.ralnevan.android.cn.localnotification.RalnevanLocalNotificationManager;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.User.Field;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Balance;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.RemoteNotification;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.social.common.RemoteNotificationResponse;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.MLog;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the Unity player and the Ralnevan SDK. The static methods take plain strings from
 * the Unity side. Most answer asynchronously through UnitySendMessage to the object named by
 * kRALNEVAN_CALLBACK rather than by return value. Many requests use a flat "key::value" format read
 * with getSubString, not JSON.
 */
public class UnityProxy extends Activity
{
    private static final String TAG = "UnityProxy";
    /**
     * Shared by all callers: onLoginComplete builds the menubar only while this is false and then
     * sets it, and onLogoutComplete clears it. Nothing else resets it, so it keeps its value for
     * the life of the process.
     */
    public static boolean menubarInited;
    /**
     * Context for the JSON notification methods, removeAllNotification, setExtraData, quitSdk and
     * both toolbar methods. No method here assigns it, so it must be set before any of those run,
     * or they fail with a NullPointerException. Several methods declare a local or parameter with
     * the same name that hides it, and the methods that use ActivityStorage or
     * Ralnevan.getCurrentActivity never read it.
     */
    public static Activity activity;
    public enum SOCIAL_TYPE {
        wechat,
        facebook
    }

    /**
     * Method names called on the engine object kRALNEVAN_CALLBACK. The engine finds each handler
     * by name, so every string here must match a handler there, and renaming one on either side
     * breaks only that callback path.
     */
    private static final String kRALNEVAN_LOGIN_OK = "addLoginListenerComp";
    private static final String kRALNEVAN_LOGIN_NG = "addLoginListenerError";
    private static final String kRALNEVAN_LOGIN_Cancel = "addLoginListenerCancel";
    private static final String kRALNEVAN_LOGIN_REQ = "addLoginListenerRequied";
    private static final String kRALNEVAN_LOGOUT_OK = "LogoutComp";
    private static final String kRALNEVAN_LOGOUT_CANCEL = "LogoutCancel";
    private static final String kRALNEVAN_GET_CURRENT_USER_SUCCESS = "OnGetCurrentUserSuccess";
    private static final String kRALNEVAN_GET_CURRENT_USER_ERROR = "OnGetCurrentUserError";
    private static final String kRALNEVAN_GETUSR_OK = "OnGetUserCompleteSuccess";
    private static final String kRALNEVAN_GETUSR_NG = "OnGetUserCompleteError";
    private static final String kRALNEVAN_GETUSRS_OK = "OnGetUsersCompleteSuccess";
    private static final String kRALNEVAN_GETUSRS_NG = "OnGetUsersCompleteError";
    private static final String kRALNEVAN_BALANCE_OK = "OnGetBalanceCompleteSuccess";
    private static final String kRALNEVAN_BALANCE_NG = "OnGetBalanceCompleteError";
    private static final String kRALNEVAN_AUTH_OK = "AuthorizeTokenSuccess";
    private static final String kRALNEVAN_AUTH_NG = "AuthorizeTokenError";
    private static final String kRALNEVAN_BLKLIST_OK = "OnCheckBlacklistCompleteSuccess";
    private static final String kRALNEVAN_BLKLIST_NG = "OnCheckBlacklistCompleteError";
    /**
     * TRNS_OK and TRNS_NG serve cancel, get, pending, open and close, whose callbacks have no
     * cancel case; the TRNSDLG trio serves create and continue, whose callbacks can also report a
     * cancel.
     */
    private static final String kRALNEVAN_TRNS_OK = "TransactionCompleteSuccess";
    private static final String kRALNEVAN_TRNS_NG = "TransactionCompleteError";
    private static final String kRALNEVAN_TRNSDLG_OK = "TransactionWithDialogCompleteSuccess";
    private static final String kRALNEVAN_TRNSDLG_NG = "TransactionWithDialogCompleteError";
    private static final String kRALNEVAN_TRNSDLG_DIS = "TransactionWithDialogCompleteCancel";
    private static final String kRALNEVAN_GETITEM_OK = "GetItemCompleteSuccess";
    private static final String kRALNEVAN_GETITEM_NG = "GetItemCompleteError";
    /**
     * Shared by LaunchPortalApp and showBankUi; only the payload text tells the two dismissals
     * apart.
     */
    private static final String kRALNEVAN_DIALOG = "OnDialogComplete";
    private static final String kRALNEVAN_DASHBOARD_CLOSE = "OnDashBoardComplete";
    private static final String kRALNEVAN_LOGOUT_PROXY_LOGOUT_COMPLETE = "onLogoutProxyLogoutComplete";
    /**
     * Target object name for every UnitySendMessage in this class, including SwitchAccount, which
     * is not in this table. The running scene needs an object with exactly this name, or no result
     * reaches the game.
     */
    private static final String kRALNEVAN_CALLBACK = "RalnevanCallback";
    private static final String kRALNEVAN_GETMARKETCODE ="GetMarketCode";
    private static final String kRALNEVAN_SEND_OK = "OnPushSendCompleteSuccess";
    private static final String kRALNEVAN_SEND_NG = "OnPushSendCompleteError";
    private static final String kRALNEVAN_SETREMOTENOTIFICATIONSENABLED_OK = "OnPushSetEnableCompleteSuccess";
    private static final String kRALNEVAN_SETREMOTENOTIFICATIONSENABLED_NG = "OnPushSetEnableCompleteError";
    private static final String kRALNEVAN_GETREMOTENOTIFICATIONSENABLED_OK = "OnPushGetEnableCompleteSuccess";
    private static final String kRALNEVAN_GETREMOTENOTIFICATIONSENABLED_NG = "OnPushGetEnableCompleteError";
    private static final String kRALNEVAN_GETMOBAGEVENDORID_OK = "OnGetRalnevanVendorIdComplete";

    /**
     * Uses the activity held by ActivityStorage rather than the static field and passes it for
     * both parameters. It runs on the caller's thread, unlike Logout and showBankUi, which post to
     * the main looper.
     */
    public static void launchDashboardWithHomePage()
    {
    	Activity mainActivity = ActivityStorage.getInstance().getCurrent();
        LaunchDashBoardItem.launchDashboardWithHomePage(mainActivity, mainActivity);
    }

    /**
     * Expects {"requestCode": n, "notify": {...}}, where notify is read with Gson into a
     * RalnevanLocalNotification. Only hour, minute, title and text are copied into a fresh
     * notification. Any failure, including a missing key, is rethrown as RuntimeException, and the
     * static activity field must already be set.
     */
    public static boolean setOnce(String json) {
        try {
            Log.e(TAG, "setOnce(), json:"+ json);
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(json).getAsJsonObject();
            Log.e(TAG, "jo:"+ jo.toString());

            // getAsInt also accepts a numeric string, so "7" and 7 give the same request code.
            int requestCode = jo.get("requestCode").getAsInt();
            RalnevanLocalNotification notify = new Gson().fromJson(jo.get("notify"), RalnevanLocalNotification.class);
            Log.e(TAG, "hour:"+ notify.getHour());
            Log.e(TAG, "minute:"+ notify.getMinute());
            Log.e(TAG, "title: " + notify.getTitle());
            Log.e(TAG, "text: " + notify.getText());

            RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
            localNotification.setStartTime(notify.getHour(), notify.getMinute());
            localNotification.setNotification(notify.getTitle(), notify.getText());

            // Returns the manager's boolean as is; this is one of the few entry points that
            // answers by return value instead of by message.
            return RalnevanLocalNotificationManager.setOnce(activity, requestCode, localNotification);
        } catch (Exception e) {
            // The RuntimeException carries only a fixed message; the original exception is visible
            // only in the stack trace printed here.
            e.printStackTrace();
            throw new RuntimeException("setOnce Native code error");
        }
    }

    /**
     * Takes the same {"requestCode": n, "notify": {...}} shape as setOnce, copies the same four
     * fields and fails the same way; only the manager method that receives the notification
     * differs.
     */
    public static boolean setRepeatingEveryDay(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(json).getAsJsonObject();
            Log.e(TAG, "setRED jo:"+ jo.toString());

            int requestCode = jo.get("requestCode").getAsInt();
            RalnevanLocalNotification notify = new Gson().fromJson(jo.get("notify"), RalnevanLocalNotification.class);
            Log.e(TAG, "hour:"+ notify.getHour());
            Log.e(TAG, "minute:"+ notify.getMinute());
            Log.e(TAG, "title: " + notify.getTitle());
            Log.e(TAG, "text: " + notify.getText());

            RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
            localNotification.setStartTime(notify.getHour(), notify.getMinute());
            localNotification.setNotification(notify.getTitle(), notify.getText());

            return RalnevanLocalNotificationManager.setRepeatingEveryDay(activity, requestCode, localNotification);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("setRepeatingEveryDay Native code error");
        }
    }

    /**
     * Adds an integer delayDay key to the setRepeatingEveryDay shape, e.g. {"requestCode": 4,
     * "delayDay": 2, "notify": {...}}, and passes it as the manager's last argument. delayDay is
     * read right after notify, so a missing delayDay still fails the whole call even when notify
     * is valid.
     */
    public static boolean setRepeatingEveryDay2(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(json).getAsJsonObject();
            Log.e(TAG, "setRED2 jo:"+ jo.toString());

            int requestCode = jo.get("requestCode").getAsInt();
            RalnevanLocalNotification notify = new Gson().fromJson(jo.get("notify"), RalnevanLocalNotification.class);
            int delayDay = jo.get("delayDay").getAsInt();
            Log.e(TAG, "hour:"+ notify.getHour());
            Log.e(TAG, "minute:"+ notify.getMinute());
            Log.e(TAG, "title: " + notify.getTitle());
            Log.e(TAG, "text: " + notify.getText());

            RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
            localNotification.setStartTime(notify.getHour(), notify.getMinute());
            localNotification.setNotification(notify.getTitle(), notify.getText());

            return RalnevanLocalNotificationManager.setRepeatingEveryDay(activity, requestCode, localNotification, delayDay);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("setRepeatingEveryDay2 Native code error");
        }
    }

    /**
     * Also needs an integer dayOfWeek at the top level, next to requestCode and not inside notify.
     * The value goes to the manager unchecked, so its valid range is whatever
     * setRepeatingDayOfWeek accepts.
     */
    public static boolean setRepeatingDayOfWeek(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(json).getAsJsonObject();
            Log.e(TAG, "setRDOW jo:"+ jo.toString());

            int requestCode = jo.get("requestCode").getAsInt();
            int dayOfWeek = jo.get("dayOfWeek").getAsInt();
            RalnevanLocalNotification notify = new Gson().fromJson(jo.get("notify"), RalnevanLocalNotification.class);
            Log.e(TAG, "hour:"+ notify.getHour());
            Log.e(TAG, "minute:"+ notify.getMinute());
            Log.e(TAG, "title: " + notify.getTitle());
            Log.e(TAG, "text: " + notify.getText());

            RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
            localNotification.setStartTime(notify.getHour(), notify.getMinute());
            localNotification.setNotification(notify.getTitle(), notify.getText());

            return RalnevanLocalNotificationManager.setRepeatingDayOfWeek(activity, requestCode, dayOfWeek, localNotification);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("setRepeatingDayOfWeek Native code error");
        }
    }

    /**
     * Needs only requestCode, and any other keys are ignored. {"requestCode": 4} asks the manager
     * to remove what was registered under 4, the same code the set methods take.
     */
    public static boolean removeLocalNotification(String json) {
        try {
            JsonParser parser = new JsonParser();
            JsonObject jo = parser.parse(json).getAsJsonObject();
            Log.e(TAG, "rLN jo:"+ jo.toString());

            int requestCode = jo.get("requestCode").getAsInt();

            return RalnevanLocalNotificationManager.removeLocalNotification(activity, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("removeLocalNotification Native code error");
        }
    }

    /**
     * Runs on the caller's thread with the static activity and returns the manager's int as is;
     * removeAllLocalNotification posts the same call instead.
     */
    public static int removeAllNotification() {
        return RalnevanLocalNotificationManager.removeAllNotification(activity);
    }

    /**
     * Answers synchronously by return value, straight from Service.
     */
    public static boolean hasCustomerService()
    {
        return Service.hasCustomerService();
    }

    public static boolean hasForum()
    {
        return false;
    }

    public static void showForum()
    {
    }

    /**
     * The string is passed through unparsed together with the static activity. It is also written
     * to the debug log in full, so anything placed in it shows up there.
     */
    public static void setExtraData(String ext)
    {
        PLog.debug(TAG, "setExtraData()");
        PLog.debug(TAG, "ext:" + ext);
        Ralnevan.setExtData(activity, ext);
    }

    /**
     * Answers by return value: the ServerMode read from the app's ralnevan_init xml, as the int
     * from toInt. It reads the activity held by ActivityStorage, not the static field. Any
     * exception, including a null current activity, becomes a RuntimeException, so the caller gets
     * no fallback mode.
     */
    public static int GetServerModeFromConfig()
    {
        int ralnevan_init;
        Ralnevan.ServerMode sm;

        try
        {
            Activity activity = ActivityStorage.getInstance().getCurrent();

            Resources res = activity.getResources();
            // ralnevan_init is looked up by name at run time, and getIdentifier returns 0 when no
            // such xml resource exists.
            ralnevan_init = res.getIdentifier("ralnevan_init", "xml", activity.getPackageName());

            sm = Ralnevan.getPlatformEnvironment(activity, ralnevan_init);
        }
        catch (Exception e)
        {
            PLog.error(TAG, "GetServerModeFromConfig() catch exception");
            e.printStackTrace();

            PLog.error(TAG, "post to unity");
            throw new RuntimeException("GetServerModeFromConfig() catch exception");
        }

        // Every failure path above throws, so sm is always assigned by the time this runs; a null
        // returned by getPlatformEnvironment would still fail here with a NullPointerException.
        return sm.toInt();
    }

    /**
     * Returns the SDK value as is and, like hasCustomerService, answers synchronously.
     */
    public static String getAffcode()
    {
        return Service.getAffcode();
    }

    /**
     * Nothing is sent back to the engine when the page opens or closes.
     */
    public static void openAccountRechargePage()
    {
        PLog.debug(TAG, "openAccountRechargePage()");
        Service.openAccountRechargePage();
    }

    public static void openCustomerServicePage()
    {
        PLog.debug(TAG, "openCustomerServicePage()");
        Service.openCustomerServicePage();
    }

    /**
     * finish only requests that the activity close, while System.exit(0) ends the process at once.
     * Any SDK callback still pending therefore never reaches the engine, and the activity's own
     * teardown may not run.
     */
    public static void quitSdk()
    {
        PLog.debug(TAG, "quitSdk()");
        activity.finish();
        System.exit(0);
    }

    /**
     * Expects a JSON object with numeric region and serverMode and string consumerKey,
     * consumerSecret and appId. When Gson reads into Map<String,Object>, every JSON number becomes
     * a Double, hence the casts to double and then int: serverMode 1 arrives as 1.0 and becomes
     * ServerMode.fromInt(1). A missing or non-numeric region or serverMode fails its cast here on
     * the caller's thread, while a missing string key just yields null.
     */
    public static void initialization(String keys) {
        PLog.debug(TAG, "initialization");
        // The raw keys contain the consumer secret, so they are not logged.
        PLog.debug(TAG, "Key: <hidden>");
        Map<String, Object> map = new Gson().fromJson(keys, new TypeToken<Map<String, Object>>() {}.getType());
        double region = (double)map.get("region");
        double serverMode = (double)map.get("serverMode");
        String consumerKey = (String)map.get("consumerKey");
        String consumerSecret = (String)map.get("consumerSecret");
        String appId = (String)map.get("appId");
        // Built only for the verbose log: the secret is masked with *** while the other settings
        // are shown in full.
        String summary = "";
        summary += "region:" + region + "\n";
        summary += "serverMode:" + serverMode + "\n";
        summary += "consumerKey:" + consumerKey + "\n";
        summary += "consumerSecret:" + "***" + "\n";
        summary += "appId:" + appId;
        PLog.verbose(TAG, "Parsing: " + summary);
        // The enum conversions run before the post, so the Runnable captures ready values. The
        // three strings are captured too, which Java allows because they are never reassigned.
        final ServerMode mode = ServerMode.fromInt((int)serverMode);
        final Region _region = Region.fromInt((int)region);

        // This local hides the static activity field and is not stored in it; the SDK, its
        // listeners and the menubar all get the ActivityStorage activity.
        final Activity activity = ActivityStorage.getInstance().getCurrent();

        // The post makes this method return before the SDK is initialized. An exception thrown by
        // initalization therefore surfaces on the UI thread, not in the engine's call, and other
        // entry points cannot assume initialization has finished just because this returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initalization(_region, mode, consumerKey, consumerSecret, appId, activity);
            }
        });
    }

    /**
     * Only starts the check. Whatever the SDK then reports arrives through the platform listener
     * registered in initalization, so initialization must have run first for the engine to hear
     * anything.
     */
    public static void checkLoginStatus()
    {
        PLog.debug(TAG, "checkLoginStatus");
        
        Ralnevan.checkLoginStatus();
    }


    /**
     * Guarded by Ralnevan.isInitialized, so a second call does nothing at all, not even
     * registering the listeners again. On the first call it initializes the SDK, then adds the
     * platform listener, then sets the remote notification listener. If initialize throws, neither
     * listener is registered and the RuntimeException ends the call. The listeners capture the
     * activity parameter, not the static field.
     */
    public static void
        initalization(Region _region, ServerMode _serverMode, String consumerKey,
            String consumerSecret, String appId, final Activity activity)
    {
            if (!Ralnevan.isInitialized())
            {
                try
                {
                    Ralnevan.initialize(_region, _serverMode, consumerKey, consumerSecret, appId, activity);
                } 
                catch (Exception e)
                {
                    PLog.error(TAG, "initialization() catch exception");
                    e.printStackTrace();

                    PLog.error(TAG, "throw and crash game");
                    throw new RuntimeException("Fatal in UnityProxy initialization");
                }

                // Turns SDK platform events into engine messages or activity finishes. Within this
                // class it is the only caller of LoginProxyLoginComplete, LoginProxyLoginRequired,
                // LoginProxyLoginError, onDashboardClose and onLogoutProxyLogoutComplete, so
                // replacing it silences all of those.
                Ralnevan.addPlatformListener(new Ralnevan.PlatformListener()
                {
                    // Flags for the splash-and-login pair. They are never reset, not even on
                    // logout, so once both are true each later login or splash event calls
                    // onCompleted again.
                    boolean mSplashCompleted = false;
                    boolean mLoginCompleted = false;

                    boolean checkComplete()
                    {
                        return mSplashCompleted && mLoginCompleted;
                    }

                    // Reached from whichever of onLoginComplete and onSplashComplete sets the
                    // second flag.
                    void onCompleted()
                    {
                        Ralnevan.hideSplashScreen();
                    }

                    // Order: hide the splash, register the tick, send the user id to the engine,
                    // build the menubar if needed, then set the login flag. The engine message is
                    // therefore queued before initializeMenubar runs.
                    @Override
                    public void onLoginComplete(String userId)
                    {
                        Log.i(TAG,"Login completed:" + userId);
                        Ralnevan.hideSplashScreen();
                        Ralnevan.registerTick();
                        // Push RalnevanCallback for OK.
                        LoginProxyLoginComplete(userId);
                        if (!menubarInited)
                            Ralnevan.initializeMenubar(activity);
                        menubarInited = true;

                        mLoginCompleted = true;
                        if (checkComplete())
                            onCompleted();
                    }
                    @Override
                    public void onLoginRequired()
                    {
                        Log.i(TAG,"Login required.");
                        // Push RalnevanCallback for Login required.
                        LoginProxyLoginRequired();
                    }
                    // Reports the error as toString text, not toJson as most other error paths
                    // here do. It then starts a fresh login status check, so the engine receives
                    // the error before anything the check produces.
                    @Override
                    public void onLoginError(com.ralnevan.android.Error error)
                    {
                        Log.e(TAG,"Login failed.  " + error.toString());
                        //Login error
                        LoginProxyLoginError(error);
                        Ralnevan.checkLoginStatus();
                    }

                    // Only records the flag; the engine gets no message for the splash itself.
                    @Override
                    public void onSplashComplete()
                    {
                        Log.e(TAG,"splash complete!.");

                        mSplashCompleted = true;
                        if (checkComplete())
                            onCompleted();
                    }

                    // No engine message is sent on cancel. The activity captured at initialization
                    // is finished instead, as in onUserFreeze and onQuitComplete.
                    @Override
                    public void onLoginCancel()
                    {
                        activity.finish();
                    }

                    @Override
                    public void onDashboardClose()
                    {
                        UnityProxy.onDashboardClose();
                    }
                    
                    // Finishes the captured activity without telling the engine.
                    @Override
                    public void onUserFreeze()
                    {
                        activity.finish();
                    }

                    @Override
                    public void onLogoutComplete()
                    {
                        // the logout removed the menubar: the next login adds it again
                        menubarInited = false;
                        UnityProxy.onLogoutProxyLogoutComplete();
                    }

                    @Override
                    public void onQuitComplete()
                    {
                        activity.finish();
                    }
                    
					// Sends {"success":true} or {"success":false} to the method SwitchAccount, a
					// name written as a literal rather than kept in the constant table. A
					// JSONException from put is only printed, and then the engine gets no message
					// at all.
					@Override
					public void onSwitchAccount(boolean success) {          
						JSONObject jo = new JSONObject();
						try {
							jo.put("success", success);  
							UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, "SwitchAccount", jo.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

                // Handle received remote notifications.
                RemoteNotification.setListener(new RemoteNotification.RemoteNotificationListener()
                {
                    // Shows the status bar notification before any parsing, so it appears even if
                    // the message is malformed. The NOTIFICATION_MESSAGE extra must then be a JSON
                    // object with string style, iconUrl and message and an extras value that
                    // parses as a JSON object, e.g.
                    // {"style":"s","iconUrl":"i","message":"m","extras":"{\"k\":\"v\"}"}. Any
                    // JSONException is printed and ends the handling.
                    @Override
                    public void handleReceive(Context context, Intent intent)
                    {
                        MLog.e(TAG, "handleReceive");

                        // display notify in status bar
                        C2DMBaseReceiver.displayStatusBarNotification(context, intent);

                        // Retrieve received information from intent
                        String message = intent.getExtras().getString("NOTIFICATION_MESSAGE");

                        // create a json object from message json string
                        try {
                            JSONObject messageJson = new JSONObject(message);

                            // required fields; a missing one throws JSONException
                            messageJson.getString("style");
                            messageJson.getString("iconUrl");
                            messageJson.getString("message");

                            Map<String, String> extras = new HashMap<String, String>();
                            JSONObject extrasJson = new JSONObject(messageJson.getString("extras"));
                            // Copies every extras key with optString, which turns non-string
                            // values into text, e.g. a number 5 becomes "5".
                            Iterator<String> iter = extrasJson.keys();
                            while (iter.hasNext())
                            {
                                String key = iter.next();
                                String val = extrasJson.optString(key);
                                if (null != val)
                                {
                                    extras.put(key, val);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }});
        }
    }

    //============================================================================
    // Event Callbcak Functions.
    //============================================================================
    public static void LoginProxyLoginComplete(String userId)
    {
    	// The user id is sent raw as the whole payload, not wrapped in JSON.
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_LOGIN_OK, userId);
    }

    public static void LoginProxyLoginRequired()
    {
    	// Payload is empty: the method name alone carries the event, as in the cancel,
    	// dashboard-close and logout messages below.
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_LOGIN_REQ, "");
    }

    public static void LoginProxyLoginError(com.ralnevan.android.Error error)
    {
    	// Uses error.toString() rather than error.toJson(), so the engine handler for this name
    	// gets plain text, unlike most other error messages in this class.
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_LOGIN_NG, error.toString());
    }

    public static void LoginProxyLoginCancel()
    {
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_LOGIN_Cancel, "");
    }
    public static void onDashboardClose()
    {
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_DASHBOARD_CLOSE, "");
    }

    public static void onLogoutProxyLogoutComplete()
    {
    	UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_LOGOUT_PROXY_LOGOUT_COMPLETE, "");
    }
    //============================================================================
    // End Event Callbcak Functions.
    //============================================================================

    public static void GetCurrentUser(String jsonString)
    {
        // jsonString only chooses which user fields to request, and no user id is read from it. If
        // no field name is found, userField stays null and the SDK receives null.
        User.Field userField[] = null;
        int userFieldNum = 0;

        // The count sizes the array that EncUserField fills, so both helpers must test the same
        // names in the same order. Otherwise the array is too short and EncUserField throws, or it
        // is too long and ends in nulls.
        userFieldNum = CntUserFieldNum(jsonString);
        if (userFieldNum > 0)
        {
            userField = EncUserField(jsonString, userFieldNum);
        }

    	People.getCurrentUser(userField, new People.OnGetUserComplete() {
			@Override
			public void onSuccess(User user) {
                // The success payload is the user's JSON from toJson, and errors use error.toJson,
                // so both engine handlers get JSON text.
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GET_CURRENT_USER_SUCCESS,
                        user.toJson().toString());
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GET_CURRENT_USER_ERROR,
                        error.toJson().toString());
            }
		});
    }

    public static void GetUser(String jsonString)
    {
        // Reads the id after "userId::" up to the next ',' or '}', e.g. "{userId::42,displayName}"
        // gives "42"; the whole string is then scanned for field names. A missing key leaves
        // userId as "", and it is still sent.
        String userId = getSubString(jsonString, "userId::");

        User.Field userField[] = null;
        int userFieldNum = 0;

        userFieldNum = CntUserFieldNum(jsonString);
        if (userFieldNum > 0)
        {
            userField = EncUserField(jsonString, userFieldNum);
        }

    	People.getUser(userId, userField, new People.OnGetUserComplete() {
			@Override
			public void onSuccess(User user) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSR_OK,
                        user.toJson().toString());
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSR_NG,
                        error.toJson().toString());
            }
		});
    }

    public static void GetUsers(String jsonString)
    {
        ArrayList<String> userid = new ArrayList<String>();
        // Reads a brace-wrapped id list. The character right after "userId::" is skipped and the
        // list runs to the first '}', so "{userId::{a,b},nickname}" yields ids a and b. If either
        // marker is missing, the list stays empty and is still passed to the SDK.
        int indexBegin = jsonString.indexOf("userId::");
        int indexEnd;

        if (-1 != indexBegin)
        {
            indexBegin = indexBegin + "userId::".length();

            indexEnd = jsonString.indexOf('}', indexBegin);

            if (-1 != indexEnd)
            {
                String subStr = jsonString.substring(indexBegin+1, indexEnd);
                // Ids are split on commas only, so spaces stay part of an id: "a, b" gives "a" and
                // " b".
                String[] ids = subStr.split(",");
                for (int x=0; x<ids.length; x++)
                {
                    userid.add(ids[x]);
                }
            }
        }

        User.Field userField[] = null;
        int userFieldNum = 0;

        userFieldNum = CntUserFieldNum(jsonString);
        if (userFieldNum > 0)
        {
            userField = EncUserField(jsonString, userFieldNum);
        }
        
    	People.getUsers(userid, userField, new People.OnGetUsersComplete() {
			@Override
			public void onSuccess(ArrayList<User> Users, PagingResult Result) {
                // Builds a reply in the class's brace-and-double-colon style, not JSON. Two users
                // with start 0, count 2 and total 5 give
                // {{Users::U1,U2},{start::0}{count::2}{total::5}}, where U1 and U2 are the users'
                // JSON texts. An empty list gives {{Users::},{start::0}...}.
                int x = 0;
                User user;
                String val = new String("{");

                val += "{Users::";
                for (x=0; x<Users.size(); x++)
                {
                    user = Users.get(x);
                    val += user.toJson().toString();

                    if ((x+1) == Users.size())
                    {
                        // Stopping at the last user keeps a trailing comma out of the list.
                        break;
                    }
                    else
                    {
                        val += ",";
                    }
                }
                val += "}";
                val += ",";
                val += "{start::" + Result.start + "}";
                val += "{count::" + Result.count + "}";
                val += "{total::" + Result.total + "}";
                val += "}";

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_OK,val);
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_NG,
                        error.toJson().toString());
            }
		});
    }

    public static void GetFriends(String jsonString)
    {
        PagingOption option = new PagingOption();

        String userId = getSubString(jsonString, "userId::");
        try
        {
            // Both values are parsed inside one try. If OptStart is missing or not a number,
            // OptCount is not read either and option keeps PagingOption's defaults for both; if
            // only OptCount fails, start is set and count keeps its default.
            option.start = Integer.parseInt(getSubString(jsonString, "OptStart::"));
            option.count = Integer.parseInt(getSubString(jsonString, "OptCount::"));
        }
        catch(NumberFormatException e)
        {
            MLog.e(TAG, e.toString());
        }

        User.Field userField[] = null;
        int userFieldNum = 0;

        userFieldNum = CntUserFieldNum(jsonString);
        if (userFieldNum > 0)
        {
            userField = EncUserField(jsonString, userFieldNum);
        }

    	// The reply is built exactly as in GetUsers and sent to the same GETUSRS method names, so
    	// the engine cannot tell a friends reply from a users reply by method name and must track
    	// which request it made.
    	People.getFriends(userId, userField, option, new People.OnGetUsersComplete() {
			@Override
			public void onSuccess(ArrayList<User> Users, PagingResult Result) {
                int x = 0;
                User user;
                String val = new String("{");

                val += "{Users::";
                for (x=0; x<Users.size(); x++)
                {
                    user = Users.get(x);
                    val += user.toJson().toString();

                    if ((x+1) == Users.size())
                    {
                        break;
                    }
                    else
                    {
                        val += ",";
                    }
                }
                val += "}";
                val += ",";
                val += "{start::" + Result.start + "}";
                val += "{count::" + Result.count + "}";
                val += "{total::" + Result.total + "}";
                val += "}";

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_OK,val);
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_NG,
                        error.toJson().toString());
            }
		});
    }

    /**
     * Same request format, field selection and paging rules as GetFriends; only the SDK query
     * differs.
     */
    public static void GetFriendsWithGame(String jsonString)
    {
        PagingOption option = new PagingOption();

        String userId = getSubString(jsonString, "userId::");
        try
        {
            option.start = Integer.parseInt(getSubString(jsonString, "OptStart::"));
            option.count = Integer.parseInt(getSubString(jsonString, "OptCount::"));
        }
        catch(NumberFormatException e)
        {
            MLog.e(TAG, e.toString());
        }

        User.Field userField[] = null;
        int userFieldNum = 0;

        userFieldNum = CntUserFieldNum(jsonString);
        if (userFieldNum > 0)
        {
            userField = EncUserField(jsonString, userFieldNum);
        }

    	// The reply format and method names are the same as in GetUsers and GetFriends.
    	People.getFriendsWithGame(userId, userField, option, new People.OnGetUsersComplete() {
			@Override
			public void onSuccess(ArrayList<User> Users, PagingResult Result) {
                int x = 0;
                User user;
                String val = new String("{");

                val += "{Users::";
                for (x=0; x<Users.size(); x++)
                {
                    user = Users.get(x);
                    val += user.toJson().toString();

                    if ((x+1) == Users.size())
                    {
                        break;
                    }
                    else
                    {
                        val += ",";
                    }
                }
                val += "}";
                val += ",";
                val += "{start::" + Result.start + "}";
                val += "{count::" + Result.count + "}";
                val += "{total::" + Result.total + "}";
                val += "}";

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_OK,val);
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETUSRS_NG,
                        error.toJson().toString());
            }
		});
    }

    /**
     * The token string goes to the SDK unparsed, and on success the SDK's result string is
     * forwarded as is. Both outcomes are also written to the info log, so the result text appears
     * there.
     */
    public static void AuthorizeToken(String token)
    {
    	Auth.authorizeToken(token, new Auth.OnAuthorizeTokenComplete() {

            @Override
            public void onSuccess(String result) {
                PLog.info(TAG, "AuthorizeToken() onSuccess:" + result);

                //kRALNEVAN_AUTH_OK
                UnityPlayer.UnitySendMessage( kRALNEVAN_CALLBACK, kRALNEVAN_AUTH_OK,
                    result);
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                PLog.info(TAG, "AuthorizeToken() onError:" + error.toJson().toString());

                //kRALNEVAN_AUTH_NG
                UnityPlayer.UnitySendMessage( kRALNEVAN_CALLBACK, kRALNEVAN_AUTH_NG,
                    error.toJson().toString());
            }
        });
    }

    /**
     * The request carries userId, targetUserId and optional OptStart and OptCount, read as in
     * GetFriends, e.g. {userId::1,targetUserId::2,OptStart::0,OptCount::10}. No field names are
     * scanned here.
     */
    public static void CheckBlacklist(String jsonString)
    {
        PagingOption option = new PagingOption();

        String userId = getSubString(jsonString, "userId::");
        String targetUserId = getSubString(jsonString, "targetUserId::");
        
        try
        {
            option.start = Integer.parseInt(getSubString(jsonString, "OptStart::"));
            option.count = Integer.parseInt(getSubString(jsonString, "OptCount::"));
        }
        catch(NumberFormatException e)
        {
            MLog.e(TAG, e.toString());
        }
        
        Blacklist.checkBlacklist(userId, targetUserId, option , new Blacklist.OnCheckBlacklistComplete () {
			@Override
			public void onSuccess(ArrayList<String> ListedUsers, PagingResult Result) {
                // The index is raised and lowered again to test whether the id just added was the
                // last. For ids a and b with start 0, count 2 and total 2 the reply is
                // {{{a,b},{start::0}{count::2}{total::2}}; a single id a gives {{{a},...; an empty
                // list gives {{,{start::0}... with no inner braces.
                int x = 0;
                String val = new String("{");

                val += "{";
                for (x=0; x<ListedUsers.size(); x++)
                {
                    if (0 == x)
                    {
                        val += "{";

                    }

                    val += ListedUsers.get(x);
                    x = x+1;

                    if (x == ListedUsers.size())
                    {
                        val += "}";
                        break;
                    }
                    else
                    {
                        x = x - 1;
                        val += ",";
                    }
                }

                val += ",";
                val += "{start::" + Result.start + "}";
                val += "{count::" + Result.count + "}";
                val += "{total::" + Result.total + "}";
                val += "}";

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_BLKLIST_OK,val);
            }
			
			@Override
			public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_BLKLIST_NG,
                        error.toJson().toString());
            }
		});
    }

    /**
     * Builds one BillingItem from a flat request whose keys must come in this order, each value
     * ending one character before the next key:
     * {id::a1,name::Sword,price::100,description::Sharp,imageUrl::u,quantity::2},{Comment::hi}.
     * That example yields id "a1", price 100, quantity 2 and comment "hi". Only one item is
     * created, and the transaction then goes through the SDK's dialog flow.
     */
    public static void CreateTransaction(String jsonString)
    {
        String id;
        String name;
        String description;
        String imageUrl;
        String Comment;

        ArrayList<BillingItem> items = new ArrayList<BillingItem>();

        BillingItem billingItem = new BillingItem();
        ItemData itemData = new ItemData();

        // Field positions in the request string.
        int id_index = jsonString.indexOf("id::");
        int name_index = jsonString.indexOf("name::");
        int price_index = jsonString.indexOf("price::");
        int desc_index = jsonString.indexOf("description::");
        int url_index = jsonString.indexOf("imageUrl::");
        int qa_index = jsonString.indexOf("quantity::");
        int comm_index = jsonString.indexOf("Comment::");

        Comment = "no comment";

        if (-1 != id_index)
        {
            // id is optional, but each of name through quantity ends the value before it. If one
            // is missing while the key before it is present, that substring ends at -2 and throws
            // StringIndexOutOfBoundsException before any SDK call. No value may contain the text
            // of a later key.
            id = jsonString.substring(id_index+4, name_index-1);
            itemData.setId(id);
        }

        if (-1 != name_index)
        {
            name = jsonString.substring(name_index+6, price_index-1);
            itemData.setName(name);
        }

        if (-1 != price_index)
        {
            String priceText = jsonString.substring(price_index+7, desc_index-1);
            // Price is parsed as an int, so a non-number throws NumberFormatException here, also
            // before any SDK call.
            int res = Integer.parseInt(priceText);
            itemData.setPrice(res);
        }

        if (-1 != desc_index)
        {
            description = jsonString.substring(desc_index+13, url_index-1);
            itemData.setDescription(description);
        }

        if (-1 != url_index)
        {
            imageUrl = jsonString.substring(url_index+10, qa_index-1);
            itemData.setImageUrl(imageUrl);
        }

        if (-1 != qa_index)
        {
            // Quantity ends three characters before "Comment::". This skips the "},{" between
            // them, so "quantity::2},{Comment::hi}" yields "2". Without a Comment key it ends at the
            // item's closing '}'.
            String quantityText = jsonString.substring(qa_index+10, -1 != comm_index ? comm_index-3 : jsonString.indexOf('}', qa_index));
            int res = Integer.parseInt(quantityText);
            billingItem.setQuantity(res);
        }

        billingItem.setItem(itemData);

        items.add(billingItem);

        if (-1 != comm_index)
        {
            // The comment runs to the second-last character, dropping the closing '}', so it may
            // contain commas. Without a Comment key, the "no comment" text set above is sent.
            Comment = jsonString.substring(comm_index+9, jsonString.length() -1);
        }

        // Uses the dialog variant of the callback, so results go to the TRNSDLG names, including a
        // cancel message whose payload is the fixed text "CreateTransaction cancel".
        Debit.createTransaction(items, Comment, new Debit.OnProcessTransactionWithDialogComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                // Serializes the transaction as {id, items:[{quantity,
                // item:{id,name,price,description,imageUrl}}], comment, state, published,
                // updated}. The same block is repeated in all seven transaction callbacks in this
                // class, so a format change has to be made in each.
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_OK, json.toString());
                }
                catch(Exception ex)
                {
                    // A serialization failure is reported to the success method too, with the
                    // fixed payload "json serialize error:", so the engine handler must check for
                    // that text before parsing.
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_NG, error.toJson().toString());
            }
            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_DIS, "CreateTransaction cancel");
            }
        });
    }

    /**
     * strJson goes to the SDK unchanged, so its format is whatever Debit.continueTransaction
     * expects. Results use the TRNSDLG names, as in CreateTransaction, with the cancel payload
     * "ContinueTransaction cancel".
     */
    public static void ContinueTransaction(String strJson)
    {
        Debit.continueTransaction(strJson, new Debit.OnProcessTransactionWithDialogComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_NG, error.toJson().toString());
            }
            @Override
            public void onCancel() {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNSDLG_DIS, "ContinueTransaction cancel");
            }
        });
    }

    /**
     * Uses the plain callback, which has no cancel case, so results go to TRNS_OK or TRNS_NG in
     * the same JSON shape as CreateTransaction's.
     */
    public static void CancelTransaction(String strJson)
    {
        Debit.cancelTransaction(strJson, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_NG, error.toJson().toString());
            }
        });
    }

    /**
     * strJson goes to the SDK as is; the reply has the same shape and method names as
     * CancelTransaction's.
     */
    public static void GetTransaction(String strJson)
    {
        Debit.getTransaction(strJson, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_NG, error.toJson().toString());
            }
        });
    }

    /**
     * Takes no input. Each onSuccess carries one Transaction, which is serialized like the others
     * and sent to TRNS_OK.
     */
    public static void GetPendingTransaction()
    {
        Debit.getPendingTransactions(new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_NG, error.toJson().toString());
            }
        });
    }

    /**
     * strJson is passed through unparsed, and results use the TRNS names and the shared
     * transaction JSON shape.
     */
    public static void OpenTransaction(String strJson)
    {
        Debit.openTransaction(strJson, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_NG, error.toJson().toString());
            }
        });
    }

    /**
     * Same pass-through and reply handling as OpenTransaction, with only the SDK call changed.
     */
    public static void CloseTransaction(String strJson)
    {
        Debit.closeTransaction(strJson, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction transaction) {
                try
                {
                    JSONArray  itemArray    = new JSONArray();
                    JSONObject json         = new JSONObject();

                    Iterator<BillingItem> ite = transaction.getItems().iterator();
                    while (ite.hasNext())
                    {
                        BillingItem item = ite.next();
                        JSONObject jsonItem     = new JSONObject();
                        JSONObject jsonBilling  = new JSONObject();

                        jsonItem.put("id", item.getItem().getId());
                        jsonItem.put("name", item.getItem().getName());
                        jsonItem.put("price", item.getItem().getPrice());
                        jsonItem.put("description", item.getItem().getDescription());
                        jsonItem.put("imageUrl", item.getItem().getImageUrl());

                        jsonBilling.put("quantity", item.getQuantity());
                        jsonBilling.put("item", jsonItem);
                        jsonBilling.put("item", jsonItem);

                        itemArray.put(jsonBilling);
                    }

                    json.put("id", transaction.getId());
                    json.put("items", itemArray);
                    json.put("comment", transaction.getComment());
                    json.put("state", transaction.getState());
                    json.put("published", transaction.getPublished());
                    json.put("updated", transaction.getUpdated());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                            json.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_OK,
                        "json serialize error:");
                }
            }
            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_TRNS_NG, error.toJson().toString());
            }
        });
    }

    /**
     * id is passed to the inventory call as is. The reply is an item object with id, name, price,
     * description and imageUrl, the same fields nested under item in transaction replies; a
     * serialization failure goes to GETITEM_OK with the fixed error text.
     */
    public static void GetItem(String id)
    {
        Inventory.getItem(id, new Inventory.OnGetItemComplete() {
            @Override
            public void onSuccess(ItemData itemData) {
                try
                {
                    JSONObject jsonItem = new JSONObject();

                    jsonItem.put("id", itemData.getId());
                    jsonItem.put("name", itemData.getName());
                    jsonItem.put("price", itemData.getPrice());
                    jsonItem.put("description", itemData.getDescription());
                    jsonItem.put("imageUrl", itemData.getImageUrl());

                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETITEM_OK,
                            jsonItem.toString());
                }
                catch(Exception ex)
                {
                    Log.e(TAG,"json serialize error:", ex);
                    UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETITEM_OK,
                        "json serialize error:");
                }
            }

            @Override
            public void onError(com.ralnevan.android.Error error) {
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETITEM_NG, error.toJson().toString());
            }
        });
    }

    public static void LaunchPortalApp()
    {
        // The SDK call runs on a background looper thread started for this call, not on the main
        // thread as in showBankUi. The thread ends once the call has run.
        HandlerThread LaunchPortalAppThreadHandler = new HandlerThread("LaunchPortalAppThread");
        LaunchPortalAppThreadHandler.start();
        Handler LaunchPortalAppHandler = new Handler( LaunchPortalAppThreadHandler.getLooper() );
        LaunchPortalAppHandler.post( new Runnable()
        {
            public void run()
            {
                Service.launchPortalApp(new Service.OnDialogComplete() {
                    @Override
                    public void onDismiss() {
                        // The payload "LaunchPortalApp:" distinguishes this dismissal from
                        // showBankUi's, which uses the same method name.
                        UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_DIALOG,
                                "LaunchPortalApp:");
                    }
                });
            }
        } );
        // quitSafely still runs messages already queued, so calling it right after post does not
        // stop the posted Runnable from running.
        LaunchPortalAppThreadHandler.quitSafely();
    }
    public static void showBankUi()
    {
        // Posted to the main looper so the bank UI is built on the main thread whatever thread the
        // engine calls from.
        Handler showBankUiHandler = new Handler(Looper.getMainLooper());
        showBankUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Service.showBankUi(new Service.OnDialogComplete() {
                    @Override
                    public void onDismiss() {
                        UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_DIALOG,
                                "showBankUi :onDismiss");
                    }
                });
            }
        });
    }

    public static void getBalance()
    {
        Account.getBalance(new Balance.OnGetBalanceComplete() {

            @Override
            public void onSuccess(Balance balance) {

                // The reply is balance, limitation and state joined by commas: balance 500 and
                // limitation 1000 give "500,1000," followed by the state's string form.
                String str = Integer.toString(balance.balance);
                str +=",";
                str +=Integer.toString(balance.limitation);
                str +=",";
                str += balance.state;
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_BALANCE_OK,
                        str);
            }
            
            @Override
            public void onError(com.ralnevan.android.Error error) {

                // The error is sent as toString text, not JSON.
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_BALANCE_NG,
                        error.toString());
            }
        });
    }

    public static void Logout()
    {

        // Posted to the main looper, and this method sends nothing itself. The engine hears of the
        // logout through onLogoutComplete in the platform listener, which also clears
        // menubarInited.
        Handler logoutHandler = new Handler(Looper.getMainLooper());
        logoutHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Ralnevan.logout();
            }
        });
    }

    public static void GetMarketCode()
    {
        MarketCode marketCode;
        PLog.debug(TAG, "GetMarketCode()");
        // The SDK answers synchronously, but the value is still delivered as a message to
        // GetMarketCode, as its toString text, rather than returned.
        marketCode = Ralnevan.getMarketCode();
        PLog.debug(TAG, "affcode = " + marketCode);

        UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETMARKETCODE, marketCode.toString());
    }
    public static void setRalnevanToolBarVisibility(String str_visible)
    {
        // Boolean.parseBoolean is true only for "true" in any letter case; any other text, and
        // null, hides the menubar.
        final boolean visibility = Boolean.parseBoolean(str_visible);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility)
                {
                    Ralnevan.showMenubar(activity);
                } else
                {
                    Ralnevan.hideMenubar(activity);
                }
            }
        });
    }
    public static void setRalnevanToolBarLocation(String str_pos)
    {
        // Parsed on the caller's thread, so a non-numeric string throws NumberFormatException
        // before anything is posted. This also shows the menubar, with the location passed to the
        // SDK unchecked.
        final int location = Integer.parseInt(str_pos);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Ralnevan.showMenubar(activity, location);
            }
        });
    }

    public static void send(String jsonString)
    {

        // Builds a push payload from a flat request such as {recipientId::u1,badge::1,message::Hi,
        // all,sound::s,collapseKey::k,style::st,iconUrl::i,extras::a:1,b:2}. Every field except
        // message ends at the next ',' or '}'. message ends at ",sound::", so it may contain
        // commas but needs a sound key right after it, or it is read as empty.
        RemoteNotificationPayload payload = new RemoteNotificationPayload();

        String recipientId, message, sound, collapseKey, extrasKey, style, iconUrl;

        recipientId = getSubString(jsonString, "recipientId::");
        getSubString(jsonString, "badge::");
        message = getSubString(jsonString, "message::", ",sound::");
        sound = getSubString(jsonString, "sound::");
        collapseKey = getSubString(jsonString, "collapseKey::");
        style = getSubString(jsonString, "style::");
        iconUrl = getSubString(jsonString, "iconUrl::");

        payload.setCollapseKey(collapseKey);
        payload.setIconUrl(iconUrl);
        payload.setMessage(message);
        payload.setSound(sound);
        payload.setStyle(style);

        Map<String, String> extras =  new HashMap<String, String>();
        // extras runs to the next '}' and is split on commas, then each pair on ':'; in the
        // example the map gets a→1 and b→2. Pairs without a ':' are skipped, and with no extras
        // key the map stays empty.
        extrasKey = getSubString(jsonString, "extras::", "}");
        String[] extrasKeyArray = extrasKey.split(",");
        for(String pair : extrasKeyArray)
        {
            String[] keyValue = pair.split(":");
            if (keyValue.length > 1)
            {
                extras.put(keyValue[0], keyValue[1]);
            }
        }

        payload.setExtras(extras);

        RemoteNotification.send(recipientId, payload, new RemoteNotification.OnSendComplete() {
            @Override
            public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_SEND_NG, error.toJson().toString());
            }

            @Override
            public void onSuccess(RemoteNotificationResponse response) {

                // The success payload is the SDK response as JSON text, and errors are sent as
                // error JSON.
                String val = response.toJsonObject().toString();
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_SEND_OK,
                        val);
            }
        });

    }

    public static void setRemoteNotificationsEnabled(String jsonString)
    {
        // Only the exact text "true" enables, compared case-sensitively, unlike the toolbar's
        // parseBoolean; "True" or "1" disables.
        RemoteNotification.setRemoteNotificationsEnabled(jsonString.equals("true"), new RemoteNotification.OnSetRemoteNotificationsEnabledComplete() {

            @Override
            public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_SETREMOTENOTIFICATIONSENABLED_NG, error.toJson().toString());
            }

            @Override
            public void onSuccess() {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_SETREMOTENOTIFICATIONSENABLED_OK,"");
            }
        });
    }

    public static void getRemoteNotificationsEnabled()
    {

        RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.OnGetRemoteNotificationsEnabledComplete() {

            @Override
            public void onError(com.ralnevan.android.Error error) {

                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETREMOTENOTIFICATIONSENABLED_NG, error.toJson().toString());
            }

            @Override
            public void onSuccess(boolean enabled) {

                // The flag is sent as the text "true" or "false".
                UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETREMOTENOTIFICATIONSENABLED_OK,enabled? "true":"false");
            }
        });
    }

    public static void getRalnevanVendorId()
    {
        // This is the Ralnevan class from com.ralnevan.global.android, not the imported
        // com.ralnevan.android.Ralnevan.
        String val = com.ralnevan.global.android.Ralnevan.getRalnevanVendorId();
        // The id comes back synchronously but is delivered as a message, not returned.
        UnityPlayer.UnitySendMessage(kRALNEVAN_CALLBACK, kRALNEVAN_GETMOBAGEVENDORID_OK,val);
    }

    public static void setLocalNotificationOnce(String jsonString)
    {
        // "requestCode::xx,title::xx,text::xx,hour::xx,minute::xx,IconResourceId::nn"
        String requestCode, title, text, hour, minute, IconResourceId;
        // Each value runs to the next ',' or '}', so title and text cannot contain commas. The
        // numbers are parsed only inside the Runnable, so a missing or non-numeric value throws
        // NumberFormatException on the UI thread after this method has returned, and nothing is
        // registered.
        requestCode = getSubString(jsonString, "requestCode::");
        title = getSubString(jsonString, "title::");
        text = getSubString(jsonString, "text::");
        hour = getSubString(jsonString, "hour::");
        minute = getSubString(jsonString, "minute::");
        IconResourceId = getSubString(jsonString, "IconResourceId::");
        Log.e("setLocalNotificationOnce", new StringBuilder(requestCode).append(",{").append(title).append("},{").append(text).append("},{").append(hour).append("},{").append(minute).append("}.").toString());
        // Both the post and the context use Ralnevan.getCurrentActivity(), not the static activity
        // field.
        Ralnevan.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
                localNotification.setStartTime(Integer.parseInt(hour), Integer.parseInt(minute));
                localNotification.setNotification(title, text);
                // IconResourceId must be numeric: a missing key gives "" and parseInt throws here,
                // before setOnce runs.
                if (Integer.parseInt(IconResourceId) <= 0)
                {
                    localNotification.setNotification(title, text);
                }
                RalnevanLocalNotificationManager.setOnce(Ralnevan.getCurrentActivity(),Integer.parseInt(requestCode), localNotification);
            }
        });
    }

    public static void setLocalNotificationRepeatingDayofWeek(String jsonString)
    {
        // "requestCode::xx,title::xx,text::xx,hour::xx,minute::xx,dayNum::d, IconResourceId::nn"
        String requestCode, title, text, hour, minute, dayNum, IconResourceId;
        // Same parsing rules as setLocalNotificationOnce, plus dayNum, which is passed to
        // setRepeatingDayOfWeek as an int without range checks.
        requestCode = getSubString(jsonString, "requestCode::");
        title = getSubString(jsonString, "title::");
        text = getSubString(jsonString, "text::");
        hour = getSubString(jsonString, "hour::");
        minute = getSubString(jsonString, "minute::");
        dayNum = getSubString(jsonString, "dayNum::");
        IconResourceId = getSubString(jsonString, "IconResourceId::");
        Log.e("setLocalNotificationOnce", new StringBuilder(requestCode).append(",{").append(title).append("},{").append(text).append("},{").append(hour).append("},{").append(minute).append("},{").append(dayNum).append("}.").toString());
        Ralnevan.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
                localNotification.setStartTime(Integer.parseInt(hour), Integer.parseInt(minute));
                localNotification.setNotification(title, text);
                if (Integer.parseInt(IconResourceId) <= 0)
                {
                    localNotification.setNotification(title, text);
                }
                RalnevanLocalNotificationManager.setRepeatingDayOfWeek(Ralnevan.getCurrentActivity(),Integer.parseInt(requestCode), Integer.parseInt(dayNum), localNotification);
            }
        });
    }

    public static void setLocalNotificationRepeatingEveryDay(String jsonString)
    {
        // "requestCode::xx,title::xx,text::xx,hour::xx,minute::xx,dayDelay::d,IconResourceId::nnn"
        String requestCode, title, text, hour, minute, dayDelay, IconResourceId;
        // Same rules again, with dayDelay passed as the manager's last argument, as delayDay is in
        // setRepeatingEveryDay2.
        requestCode = getSubString(jsonString, "requestCode::");
        title = getSubString(jsonString, "title::");
        text = getSubString(jsonString, "text::");
        hour = getSubString(jsonString, "hour::");
        minute = getSubString(jsonString, "minute::");
        dayDelay = getSubString(jsonString, "dayDelay::");
        IconResourceId = getSubString(jsonString, "IconResourceId::");
        Log.e("setLocalNotificationOnce", new StringBuilder(requestCode).append(",{").append(title).append("},{").append(text).append("},{").append(hour).append("},{").append(minute).append("},{").append(dayDelay).append("}.").toString());
        Ralnevan.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanLocalNotification localNotification = new RalnevanLocalNotification();
                localNotification.setStartTime(Integer.parseInt(hour), Integer.parseInt(minute));
                localNotification.setNotification(title, text);
                if (Integer.parseInt(IconResourceId) <= 0)
                {
                    localNotification.setNotification(title, text);
                }
                RalnevanLocalNotificationManager.setRepeatingEveryDay(Ralnevan.getCurrentActivity(),Integer.parseInt(requestCode), localNotification, Integer.parseInt(dayDelay));
            }
        });
    }

    public static void removeAllLocalNotification()
    {
        // Posted to the UI thread of the current Ralnevan activity, unlike removeAllNotification,
        // which runs on the caller's thread with the static field.
        Ralnevan.getCurrentActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RalnevanLocalNotificationManager.removeAllNotification(Ralnevan.getCurrentActivity());
            }
        });
    }

    //---------------- Internal Functions -----------------------------
    private static String getSubString(String src, String startStr)
    {
        // Returns the text after the first occurrence of startStr up to whichever of the next ','
        // or '}' comes first, or "" when startStr is absent or neither follows. For
        // "{userId::42,OptStart::0}", the key "OptStart::" gives "0" and "userId::" gives "42".
        // Matching is plain indexOf, so the first occurrence anywhere in the string wins.
        String retStr = "";
        int indexBegin = -1;
        int indexEnd = -1;

        indexBegin = src.indexOf(startStr);
        if ( -1 != indexBegin)
        {
            indexBegin = indexBegin + startStr.length();
            indexEnd = src.indexOf(',', indexBegin);
            if ( -1 == indexEnd)
            {
                indexEnd = src.indexOf('}', indexBegin);
                if ( -1 != indexEnd)
                {
                    retStr = src.substring(indexBegin, indexEnd);
                }
                else
                {
                    retStr = "";
                }
            }
            else
            {
                // When both end marks exist, the earlier one wins: "a::1},b::2" read with "a::"
                // gives "1".
                if (indexEnd > src.indexOf('}', indexBegin))
                {
                    indexEnd = src.indexOf('}', indexBegin);
                }

                retStr = src.substring(indexBegin, indexEnd);
            }
        }

        return retStr;
    }

    private static String getSubString(String src, String startStr, String endStr)
    {
        // Ends at the first endStr after the key instead of at ',' or '}', which lets a value
        // contain commas; if endStr never follows, the result is "".
        String retStr = "";
        int indexBegin = -1;
        int indexEnd = -1;

        indexBegin = src.indexOf(startStr);

        if ( -1 != indexBegin)
        {
            indexBegin = indexBegin + startStr.length();
            indexEnd = src.indexOf(endStr, indexBegin);

            if ( -1 != indexEnd)
            {
                retStr = src.substring(indexBegin, indexEnd);
            }
            else
            {
                retStr = "";
            }
        }

        return retStr;
    }

    /**
     * Counts how many of the twelve field names occur anywhere in the string, giving 0 to 12.
     * Matching is by substring, so a name inside a longer word counts too: "ageRestricted" also
     * counts "age".
     */
    private static int CntUserFieldNum(String jsonString)
    {
        int iNum = 0;

        if (-1 != jsonString.indexOf("id"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("displayName"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("nickname"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("aboutMe"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("age"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("birthday"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("gender"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("hasApp"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("thumbnailUrl"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("jobType"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("bloodType"))
        {
            iNum ++;
        }

        if (-1 != jsonString.indexOf("ageRestricted"))
        {
            iNum ++;
        }

        return iNum;
    } 

    /**
     * Fills an array of size num in the fixed order ID, DISPLAY_NAME, NICKNAME, ABOUT_ME, AGE,
     * BIRTHDAY, GENDER, HAS_APP, THUMBNAIL_URL, JOB_TYPE, BLOOD_TYPE, AGE_RESTRICTED, using the
     * same tests as CntUserFieldNum. num must equal that count: a smaller num throws
     * ArrayIndexOutOfBoundsException, and a larger one leaves null entries at the end.
     * "{displayName,age}" gives [DISPLAY_NAME, AGE].
     */
    public static Field[] EncUserField(String jsonString, int num)
    {
        Field UserField[] = new Field[num];

        int i = 0;

        if (-1 != jsonString.indexOf("id"))
        {
            UserField[i] = Field.ID;
            i ++;
        }

        if (-1 != jsonString.indexOf("displayName"))
        {
            UserField[i] = Field.DISPLAY_NAME;
            i ++;
        }

        if (-1 != jsonString.indexOf("nickname"))
        {
            UserField[i] = Field.NICKNAME;
            i ++;
        }

        if (-1 != jsonString.indexOf("aboutMe"))
        {
            UserField[i] = Field.ABOUT_ME;
            i ++;
        }

        if (-1 != jsonString.indexOf("age"))
        {
            UserField[i] = Field.AGE;
            i ++;
        }

        if (-1 != jsonString.indexOf("birthday"))
        {
            UserField[i] = Field.BIRTHDAY;
            i ++;
        }

        if (-1 != jsonString.indexOf("gender"))
        {
            UserField[i] = Field.GENDER;
            i ++;
        }

        if (-1 != jsonString.indexOf("hasApp"))
        {
            UserField[i] = Field.HAS_APP;
            i ++;
        }

        if (-1 != jsonString.indexOf("thumbnailUrl"))
        {
            UserField[i] = Field.THUMBNAIL_URL;
            i ++;
        }

        if (-1 != jsonString.indexOf("jobType"))
        {
            UserField[i] = Field.JOB_TYPE;
            i ++;
        }

        if (-1 != jsonString.indexOf("bloodType"))
        {
            UserField[i] = Field.BLOOD_TYPE;
            i ++;
        }

        if (-1 != jsonString.indexOf("ageRestricted"))
        {
            UserField[i] = Field.AGE_RESTRICTED;
            i ++;
        }

        return UserField;
    }
    
    /**
     * Posts to the given activity's UI thread and shows a one-button dialog. The button's listener
     * is empty, and the AlertDialog closes itself on the click, so nothing is reported to the
     * engine.
     */
    public static void showConfirmDialog(final Activity activity, final String title,
            final String content, final String buttonText) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dialog for an activity that is already finishing, since a dialog
                // window cannot be shown on an activity that is going away.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity).setTitle(title)
                            .setMessage(content)
                            .setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }

                            }).show();
                }
            }
        });
    }
    public static void getFacebookUser() {
        PLog.debug(TAG, "getFacebookUser()");
    }

}
