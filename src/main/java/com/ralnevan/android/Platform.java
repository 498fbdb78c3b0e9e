/*
 * Holds the process-wide SDK state behind a lazily created singleton: app ID, device and carrier
 * identifiers, app version, market code, user ID and a list of platform listeners. initialize must
 * run first, because it fills these fields, creates the listener list and picks the Regional
 * implementation for JP, CN or TW. The portal, profile, purchase, stop and restart calls are
 * forwarded to that implementation. The on* event methods pass each event to every registered
 * listener in list order. pause and resume drive a timer that posts Ralnevan.tick to a Handler
 * about 30 times a second, and resume also rechecks the login session after the first resume.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Xml;
import android.view.KeyEvent;

import com.ralnevan.android.cn.CNLoginController;
import com.ralnevan.android.cn.CNPlatform;
import com.ralnevan.android.cn.denachina.androidpn.client.NotifacationQueue;
import com.ralnevan.android.jp.JPPlatform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.AnnouncementQueue;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.social.common.Session;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.PreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Additional interface of Ralnevan.
 */
public class Platform {
    /**
     * Region-specific behaviour chosen in initialize; Platform forwards portal, profile, billing,
     * stop and restart calls to it unchanged, and purchaseItem also receives the current market
     * code.
     */
    public interface Regional {
        public void launchPortalApp(Service.OnDialogComplete onComplete) throws SDKException;
        public void openUserProfile(String userId, Service.OnDialogComplete onComplete) throws SDKException;
        public void purchaseItem(Ralnevan.MarketCode market, String orderId, String sku, String type, String unitPrice, Service.OnDialogComplete onComplete);
        public void onBillingSupported(boolean isSuccess);
        public void stop();
        public void restart();
    }
    
    /**
     * Clearing this flag lets resume run the session check and restart the tick again after
     * onSwitchAccount has set it.
     */
    public void setmIsSwitchingAccount(boolean mIsSwitchingAccount) {
		this.mIsSwitchingAccount = mIsSwitchingAccount;
	}

	private static final String TAG = "Platform";
    
    /**
     * Created on the first getInstance call and kept for the life of the process; nothing shown
     * here ever resets it.
     */
    private static Platform sInstance = null;
    
    private String mAppId;
    private Activity mActivity;
    private int mAppVersion;
    private String mSdkVersion;
    private String mDeviceId;
    private String mCarrier;
    private boolean mIsReady;
    private Ralnevan.MarketCode mMarketCode = Ralnevan.MarketCode.RALNEVAN;
    private int mSplashLayoutId;
    private int mCloseButtonId;
    private int mCoinBlueId;
    private int mCoinWhiteId;
    private int mMarketId;
    private String mUserId;
    /**
     * Set true by the first resume, so later resumes can tell a real return to the foreground from
     * the initial one.
     */
    private boolean mHasCalledOnResume = false;
    /**
     * Set by onSwitchAccount; while true, resume skips both the session check and the tick
     * restart.
     */
    private boolean mIsSwitchingAccount = false;
    private String clientType;
    
    /**
     * Chosen in initialize by region; for regions other than JP, CN and TW it keeps its previous
     * value, which is null unless set earlier.
     */
    private Regional mRegional;
    
    /**
     * Created fresh in initialize, so it is null before then, and any listeners added before a
     * second initialize are dropped.
     */
    List<Ralnevan.PlatformListener> listeners;
    /**
     * Returns the singleton object
     *
     * @return Platform
     */
    public static Platform getInstance() {
        // Double-checked lazy creation: the outer test avoids locking on every call, and the inner
        // test stops two threads that both saw null from creating two instances.
        if (sInstance == null) {
            synchronized (Platform.class) {
                if (sInstance == null) {
                    sInstance = new Platform();
                }
            }
        }
        
        return sInstance;
    }
    
    /**
     * Package-private; stores the resource IDs used by the splash screen so the getters below can
     * hand them out, and all of them read 0 until this is called.
     */
    void registerResources(int layoutId, int closeButtonId, int coinBlueId, int coinWhiteId, int marketId) {
        mSplashLayoutId = layoutId;
        mCloseButtonId = closeButtonId;
        mCoinBlueId = coinBlueId;
        mCoinWhiteId = coinWhiteId;
        mMarketId = marketId;
    }
    
    public int getSplashLayoutId() {
        return mSplashLayoutId;
    }
    
    public int getCloseButtonId() {
        return mCloseButtonId;
    }
    
    public int getCoinBlueId() {
        return mCoinBlueId;
    }
    
    public int getCoinWhiteId() {
        return mCoinWhiteId;
    }

    
    /**
     * Initialize Platform.
     *
     * @private
     * @param   activity        current activity
     * @param   appId           applcation ID
     * @param   region          region code
     * @param   serverMode      server mode
     * @param   consumerKey     consumer key
     * @param   consumerSecret  consumer secret
     */
    
    public void initialize(Activity activity, String appId, 
            Ralnevan.Region region, 
            Ralnevan.ServerMode serverMode, 
            String consumerKey, 
            String consumerSecret) throws PackageManager.NameNotFoundException, ClassNotFoundException, XmlPullParserException, IOException {        
        mActivity = activity;
        mAppId = appId;
        
        // CN and TW persist the app ID in common preferences under XMPP_APPID; other regions write
        // nothing there.
        if (region == Ralnevan.Region.CN || region == Ralnevan.Region.TW) {
            PreferencesUtils preference = new PreferencesUtils(activity.getApplicationContext());
            preference.setCommonString("XMPP_APPID", appId);
        }
        
        // Identifiers are computed once here; their getters return these cached values and do not
        // query the system again.
        calcDeviceId(activity);
        calcCarrier(activity);
        calcAppVersion(activity);
        calcMarketCode(activity);
        
        // Replacing the list discards any listeners registered by an earlier initialize.
        listeners = new ArrayList<Ralnevan.PlatformListener>();

        // JP gets JPPlatform, and CN and TW share CNPlatform; any other region, such as US, leaves
        // mRegional as it was, and every forwarding method below except onBillingSupported calls
        // it without a null check.
        switch (region) {
            case JP:
                mRegional = new JPPlatform(activity);
                break;
            case CN:
                mRegional = new CNPlatform(activity);
                break;
            case TW:
                mRegional = new CNPlatform(activity);
                break;
            default:
                break;
        }
        
        // Readiness is reset here and becomes true only through setReady.
        mIsReady = false;
        mSdkVersion = "1.3.9";
        clientType = "ppunity";
        MLog.i(TAG, "Client Type:\t " + clientType);
        MLog.i(TAG, "SDK Version:\t " + mSdkVersion);
        MLog.i(TAG, "Build Hash:\t\t gb25f639");
        MLog.i(TAG, "Server Mode:\t " + serverMode);
        MLog.i(TAG, "App ID:\t\t\t " + appId);
        
        // The consumer key and secret go to the shared Session singleton and are not kept on this
        // object.
        Session.getInstance().setConsumer(consumerKey, consumerSecret);
    }
    
    /**
     * Returns the SDK version.
     *
     * @return String
     */
    public String getSdkVersion() {
        return this.mSdkVersion;
    }
    
    public String getClientType() {
        return clientType;
    }
    /**
     * Set ready.
     */
    public void setReady(boolean isReady) {
        mIsReady = isReady;
    }

    
    /**
     * Determines whether or not SDK is ready to be used. 
     * 
     * @return 	   boolean
     */
    public boolean isReady() {
        return mIsReady;
    }
    
    /**
     * Returns app identifier.
     *
     * @return String
     */
    public String getAppId() {
        return mAppId;
    }
    
    /**
     * Returns the bundle identifier of Android package
     *
     * @return String
     */
    public String getCanonicalizedBundleIdentifier() {
        // Reads the package name from whichever activity ActivityStorage currently holds, not from
        // the activity passed to initialize.
        return ActivityStorage.getInstance().getCurrent().getComponentName().getPackageName();
    }
    
    /**
     * Returns device identify
     *
     * @return String
     */
    public String getDeviceId() {
        return mDeviceId;
    }
    
    /**
     * Calculates device identify
     * 
     * @param activity Activity
     */
    public void calcDeviceId(Activity activity) {
        // Tries the sources in order and stops at the first non-null one: the telephony device ID,
        // then the Wi-Fi MAC address, then a fixed literal string, so mDeviceId is never null
        // after this runs.
        TelephonyManager tMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String telephonyId = tMgr.getDeviceId();
        if (telephonyId != null) {
            mDeviceId = telephonyId;
        } else {
            WifiManager wMgr = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            String wifiId = wMgr.getConnectionInfo().getMacAddress();
            if (wifiId != null) {
                mDeviceId = wifiId;
            } else {
                MLog.e(TAG, "device has no Telephony or Wifi id");
                mDeviceId = "DEAD-BEEF";
            }
        }
    }
    
    /**
     * Returns carrier.
     *
     * @return String
     */
    public String getCarrier() {
        return mCarrier;
    }
    
    /**
     * Sets carrier.
     *
     * @param activity Activity
     */
    public void calcCarrier(Activity activity) {
        // A null or empty operator name is stored as unknown, so getCarrier never returns null or
        // empty after initialize.
        String carrier = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        if (carrier != null && carrier.length() > 0) {
            mCarrier = carrier;
        } else {
            mCarrier = "unknown"; 
        }
    }
    
    /**
     * Returns app version from Android manifest.
     *
     * @return int
     */
    public int getAppVersion() {
        return mAppVersion;
    }
    
    /**
     * Calculates app version number.
     *
     * @param activity Activity
     */
    public void calcAppVersion(Activity activity) {
        String packageName = activity.getPackageName();
        MLog.d(TAG, "calcAppVersion:Application's package name=" + packageName);
        // If the package lookup fails, the error is logged and mAppVersion keeps its previous
        // value (0 on first run) instead of the exception propagating.
        try {
            PackageInfo pinfo = activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            mAppVersion = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(TAG, "AppVersion error:" + packageName, e);
        }
        MLog.d(TAG, "calcAppVersion:Application version=" + mAppVersion);
    }
    
    /**
     * Adds PlatformListener instance for receiving communication events.
     *
     * @param listener
     */
    public void addPlatformListener(Ralnevan.PlatformListener listener) {
        // Requires initialize to have run, since listeners is created only there; adding the same
        // listener twice makes it receive every event twice.
        listeners.add(listener);
    }
    
    /**
     * Returns the registered PlatformListeners.
     *
     * @return List
     */
    public List<Ralnevan.PlatformListener> getPlatformListeners() {
        // Returns the live list, so a caller that changes it changes which listeners receive
        // events.
        return listeners;
    }
    
    /**
     * Unlike add and remove, this can be called before initialize without failing.
     */
    public void removeAllPlatformListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }
    
    /**
     * Removes one listener.
     *
     * @param listener
     */
    public void removePlatformListener(Ralnevan.PlatformListener listener) {
        // List.remove drops only the first matching entry, so a listener added twice still
        // receives events once after one removal.
        listeners.remove(listener);
    }
    
    /**
     * When splash finished.
     *
     */
    public void onSplashComplete() {
        // Listeners must not add or remove listeners from inside a callback: the list is iterated
        // directly, and a change during the loop makes the for-each throw
        // ConcurrentModificationException.
        for (Ralnevan.PlatformListener element : listeners) {
            element.onSplashComplete();
        }
    }
    
    /**
     * When account switch finished.
     *
     */
    public void onSwitchAccount(boolean isSuccess) {
		// The flag is set whether or not the switch succeeded, and it stays set until
		// setmIsSwitchingAccount(false) is called.
		mIsSwitchingAccount = true;
		if (isSuccess) {
			// On success the stored SDK cookie is erased before listeners hear about the switch.
			CNLoginController.eraseSdkCookie();
		}
        for (Ralnevan.PlatformListener element : listeners) {
            element.onSwitchAccount(isSuccess);
        }
    }
    
    /**
     * When dashboard closed.
     *
     */
    public void onDashboardClose() {
        for (Ralnevan.PlatformListener element : listeners) {
            element.onDashboardClose();
        }
    }


    /**
     * When user freeze occurs.
     * 
     */
    public void onUserFreeze() {
        for (Ralnevan.PlatformListener element : listeners) {
            element.onUserFreeze();
        }
    }

    
    /**
     * When login required occurs.
     * 
     */
    public void onLoginRequired() {
        for (Ralnevan.PlatformListener element : listeners) {
            element.onLoginRequired();
        }
    }
    
    /**
     * When logout occurs.
     * 
     */
    public void onLogoutComplete() {
        // The menubar is removed before listeners are told, so their callbacks run with it already
        // gone.
        Ralnevan.removeMenubar();
        for (Ralnevan.PlatformListener element : listeners) {
            element.onLogoutComplete();
        }
    }
    
    /**
     * When quit occurs.
     * 
     */
    public void onQuitComplete() {
        for (Ralnevan.PlatformListener element : listeners) {
            element.onQuitComplete();
        }
    }

    /**
     * When Login Complete
     */
    public void onLoginComplete(String userId) {
    	for(Ralnevan.PlatformListener element : listeners) {
    		element.onLoginComplete(userId);
    	}
    }


    /**
     * Returns true if region is JP.
     *
     * @return boolean
     */
    public boolean isJP() {
        // Each region check returns false both when the configured region differs and when
        // ServerConfig throws SDKException, so false alone does not show which region is set.
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.JP) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns true if region is CN.
     *
     * @return boolean
     */
    public boolean isCN() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.CN) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns true if region is TW.
     *
     * @return boolean
     */
    public boolean isTW() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.TW) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns true if region is US.
     *
     * @return boolean
     */
    public boolean isUS() {
        boolean result = false;
        try {
            if (ServerConfig.getInstance().getRegion() == Ralnevan.Region.US) {
                result = true;
            }
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public void setUserId(String userId) {
        mUserId = userId;
    }
    
    public String getUserId() {
        return mUserId;
    }
    
    /**
     * Logs whether the game can start with the current user id.
     */
    public void startGame() {
        MLog.d(TAG, "startGame() start");
        // Null and empty user IDs are both treated as invalid; either way the method only logs and
        // has no other effect.
        if (getUserId() == null || getUserId().length() == 0) {
            MLog.e(TAG, "startGame() invalid user_id");
            return;
        }
        MLog.d(TAG, "startGame() done");
    }
    
    /**
     * Launch web portal.
     *
     * @param onComplete   Called when complete.
     * @throws SDKException
     */
    public void launchPortalApp(Service.OnDialogComplete onComplete) throws SDKException{
        mRegional.launchPortalApp(onComplete);
    }
    
    public void openUserProfile(String userId, Service.OnDialogComplete onComplete) throws SDKException {
        mRegional.openUserProfile(userId, onComplete);
    }
    
    public Ralnevan.MarketCode getMarketCode() {
        return mMarketCode;
    }
    
    public void calcMarketCode(Activity activity) {
        // The activity is ignored and the market is always Google. The field default RALNEVAN is
        // visible only before initialize.
        mMarketCode = Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET;
    }
    
    public void purchaseItem(String orderId, String sku, String type, String unitPrice, Service.OnDialogComplete onComplete) {
        // The market code passed along is the one set by calcMarketCode, so the caller never
        // chooses it.
        mRegional.purchaseItem(getMarketCode(), orderId, sku, type, unitPrice, onComplete);
    }
    
    /**
     * Pause the application. 
     *
     */
    public void pause() {
        // Only sets the flag; the running tick timer reads it on its next posted tick and cancels
        // itself.
        mOnPause = true;
    }
    
    /**
     * Resume the application if paused. 
     *
     */
    public void resume() {
        try {
            // mOnPause is cleared first so that a timer started below is not cancelled by its own
            // first tick.
            mOnPause = false;
            MLog.d(TAG, "mHasCalledOnResume: " + mHasCalledOnResume + "  , mIsSwitchingAccount: " + mIsSwitchingAccount);
            // The first resume only marks itself as seen. For example, at launch resume runs with
            // mHasCalledOnResume false, so only the flag and notification scheduling run. A later
            // return from background runs with true and false, so the session is checked and, if
            // registerTick was called, a new timer starts.
            if (mHasCalledOnResume && !mIsSwitchingAccount) {
                // CHECK SESSION
                try {
                    LoginController.getInstance().onResume();
                } catch (SDKException e) {
                    MLog.e(TAG, e.toString());
                }
                
            	// A new timer is needed because pause made the previous one cancel itself.
            	if(mRequestedRegisterTick){
            		kickBuiltInTick();
            	}
            }
            mHasCalledOnResume = true;
            // Runs on every resume, including the first.
            NotifacationQueue.getInstance().scheduleView();
        }
        catch (Exception e) {
            // Any Exception from the steps above is logged and swallowed, so it does not reach the
            // caller.
            MLog.e(TAG, "json serialize error:", e);
        }
    }
    
    /**
     * Setting this to false makes the next resume behave like the first one again.
     */
    public void setHasCalledOnResume(boolean mHasCalledOnResume) {
        this.mHasCalledOnResume = mHasCalledOnResume;
    }
    
    /**
     * Destroy the application. 
     *
     */
    public void destroy() {
        // Login listeners are removed and queued announcements cleared before mRegional.stop,
        // which has no null check, so destroy requires a region that created an implementation.
        try {
            LoginController.getInstance().removeAllListenerByLoginListener();
        } catch (SDKException e) {
            MLog.e(TAG, e.toString());
        }
        AnnouncementQueue.clear();
        mRegional.stop();
    }
    
    /**
     * Restarts regional platform. 
     *
     */
    public void restart() {
        // Forwards without a null check, like destroy.
        mRegional.restart();
    }
    
    /**
     * mTickHandler is replaced on each kickBuiltInTick call, mOnPause is read on the Handler
     * thread inside the posted runnable, and mRequestedRegisterTick records that registerTick was
     * called so resume knows to restart ticking.
     */
    Handler mTickHandler;
    boolean mOnPause = false;
    boolean mRequestedRegisterTick = false;
    
    /**
     * Registers tick to the runtime environment. 
     *
     */
    public void registerTick() {
    	// The request is recorded before starting, so later resumes can restart the tick after a
    	// pause.
    	mRequestedRegisterTick = true;
    	kickBuiltInTick();
    }
    
    private void kickBuiltInTick() {
        MLog.d(TAG, "kicking buit-in tick.");
        
        // Handler binds to the calling thread's Looper, so this must run on a thread that has one.
        // Ralnevan.tick then runs on that thread, not on the Timer thread.
        mTickHandler = new Handler();
        // Each call creates its own non-daemon Timer, and a timer stops only when one of its ticks
        // sees mOnPause set.
        final Timer timer = new Timer(false);
        // The first run comes after 1 ms and then repeats every 33 ms, about 30 ticks a second
        // (1000 / 33 ≈ 30.3); fixed-rate scheduling catches up after delayed runs instead of
        // drifting.
        timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				mTickHandler.post(new Runnable() {					
					@Override
					public void run() {
						// Because the flag is checked when each posted tick runs, ticking stops
						// within about one period after pause; cancel stops future runs, and purge
						// drops cancelled tasks from the timer's queue.
						if(mOnPause){
							MLog.d(TAG, "cancel tick because onPause is true");
							
							timer.cancel();
							timer.purge();
						}else{
							Ralnevan.tick();							
						}
					}
				});
				
			}
		}
		, 1, 33);
    }
    
    /**
     * Regional depended function.
     */
    public void onBillingSupported(boolean suc) {
        // The only regional forward that accepts a null mRegional; with no region implementation,
        // the billing result is dropped.
        if(mRegional != null) {
            mRegional.onBillingSupported(suc);
        }
    }
    
    /**
     * Suppresses long press menu key events on the SC-03D model.
     *  
     * @param keyEvent mActivity's keyEvent
     * @return do suppress this event if the return is true.
     */
    public static boolean dispatchKeyEventDeviceDependPatch(KeyEvent keyEvent) {
        // Returns true only when the device model equals the hard-coded model string exactly and
        // the event is a menu key carrying the long-press flag; a plain menu press, or any other
        // model, returns false.
        final String TargetModel = "SC-03D";
        final String modelName = Build.MODEL;
        boolean result = false;
        if (modelName.equals(TargetModel)) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && (keyEvent.getFlags() & KeyEvent.FLAG_LONG_PRESS) !=0) {
                MLog.d(TAG, modelName+":Suppressing LONG PRESS MENU key event.");
                result = true;
            }
        }
        return result;
    }

    /**
     * Load key:value config files.
     * 
     * @param context context whose assets are read
     * @param src asset file name
     * @returns dictionary, or null on error
     */
    public static Map<String, String> loadKeyValueXml(Context context, String src) {
        Map<String, String> dic;
        XmlPullParser parser = Xml.newPullParser();
        AssetManager asset;
        // A null context, null resources or null asset manager each give null without opening
        // anything.
        if ((context == null) || (context.getResources()==null) || (context.getResources().getAssets() == null)) {
            MLog.v(TAG, "Application assets is null");
            return null;
        }
            
        asset = context.getResources().getAssets();
        
        InputStream is;
        // A missing asset returns null; after the open succeeds, the reader must be closed on
        // every path, which the setInput error branch and the finally block below both do.
        try {
            is = asset.open(src);
        }
        catch(IOException e) {
            MLog.v(TAG, "File not found:" + src, e);
            return null;
        }
        InputStreamReader isr = new InputStreamReader(is);
        try {
            parser.setInput(isr);
        }
        catch (XmlPullParserException e) {
            MLog.v(TAG, "File parse error:" + src, e);
            closeReader(isr, src);
            return null;
        }
        
        // key holds the name of the most recent string element and keyDepth its depth; neither is
        // reset on end tags, so text is matched by depth.
        String key = "";
        int keyDepth=0;  // depth of "string" tag.
        
        try {
            dic = new HashMap<String, String>();
            // For <resources><string name="a">x</string></resources>, the string tag opens at
            // depth 2, its text x is reported at depth 2, and a=x is stored; whitespace between
            // elements is reported at depth 1 and skipped.
            for (int evtType = parser.getEventType(); evtType != XmlPullParser.END_DOCUMENT; evtType = parser.next()) {
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("string")) {
                            // A string tag without a name attribute sets key to null and leaves
                            // keyDepth unchanged, so the key check below drops its text.
                            key = parser.getAttributeValue(null, "name");
                            if (key != null) {
                                keyDepth = parser.getDepth();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Text inside a nested child element is reported at a greater depth and is
                        // not stored.
                        if (parser.getDepth() == keyDepth) {  // child node ignored.
                            String value = parser.getText();
                            // Blank or whitespace-only names are skipped, and a repeated name
                            // overwrites the earlier value; an empty element produces no TEXT
                            // event, so its name never appears in the map.
                            if (key != null && key.trim().length() != 0) {
                                MLog.v(TAG, "new key-value:" + key + ":" + value);
                                dic.put(key, value);
                            } 
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            // Any parse error discards the partly filled map and returns null; the finally block
            // still closes the reader.
            MLog.e(TAG, "File parse error:" + src, e);
            return null;
        }
        finally {
            closeReader(isr, src);
        }
        return dic;
    }

    /**
     * A close failure is only logged, because the caller's result is already decided by then.
     */
    private static void closeReader(InputStreamReader isr, String src) {
        try {
            isr.close();
        }
        catch (IOException e) {
            MLog.v(TAG, "File close error:" + src, e);
        }
    }
}
