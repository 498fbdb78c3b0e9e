/*
 * Gathers static helpers for the SDK: device and network queries through Android system services,
 * sending SMS from "sms:" or "smsd:" strings, SHA-1 hashing, byte-size formatting, and finding
 * installed companion packages along with their SDK version. One MessageDigest, created in the
 * static initializer, is shared by both hashing methods, which are static synchronized so their
 * calls never interleave. Version lookup starts in getSdkVersionMap, which scans installed
 * packages and reads an XML resource from each, and feeds getSdkVersion and getSortedVersionMap.
 * compareKey orders versions so that the TreeMap built from it lists the highest version first,
 * which getNewestVersion then reads.
 */
package com.ralnevan.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.lang.SDKException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 工具类
 *
 */
public final class Utils { 
    
    /**
     * 0 production environment <br />
     * 1 development environment
     */
    static final int PRODUCTION = 0;
    static final int DEVELOPMENT = 1;
    
    /**
     * 1 development environment <br />
     */
    static final int ENV = DEVELOPMENT;
    
    /**
     * hash string delim
     */
    static final String HASH_STR_DELIM = ":";
    
    private static final int KB = 1024; 
    private static final int MB = KB * KB;  
    /**
     * 1024 cubed is 1,073,741,824, which still fits in an int, so no long is needed for these
     * thresholds.
     */
    private static final int GB = MB * KB;  
    private static final String TAG = "Utils";
    /**
     * Serves two roles: it is the attribute name read from the market tag, and it is a keyType
     * selector for getSdkVersionMap.
     */
    private static final String SDK_VERSION = "sdk_version";
    /**
     * Lowest accepted SDK version: a package reporting anything compareKey ranks below this is
     * treated as having no version.
     */
    private static final String SDK_V135 = "1.3.5";
    private static final String PACKAGE_NAME = "pkgname";
    /**
     * String.split takes a regex, so the dot is escaped; an unescaped "." would match every
     * character and leave no parts.
     */
    private static final String EXP_VERSION_SPLIT = "\\.";
    
    /**
     * get hash string
     * 
     * @param preHashString the string to be hashed
     * @return hashed string
     */
    static private MessageDigest hasher;
    static {
        try {
            hasher = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            MLog.e("Utils", "MessageDigest error.", e);
        }
    }
    static synchronized String getHashString(String preHashString){
        // The digest is shared with getScoreHashString, so reset clears any state left by the last
        // use before new input is fed in.
        hasher.reset();
        hasher.update(preHashString.getBytes());
        byte[] hashByte = hasher.digest();
        // BigInteger with signum 1 reads the 20 digest bytes as a positive number, and %040x pads
        // with zeros so leading zero bytes are kept, giving exactly 40 lowercase hex characters.
        String hashString = String.format("%040x", new BigInteger(1,hashByte));
        MLog.d(TAG, "sha-1 format  :" + hashString);

        return hashString;
    }

    public static String toParamStr(String param) {
        // Null becomes the empty string and anything else is trimmed, so " ab " gives "ab".
        return (null == param) ? "" : param.trim();
    }

    /**
     * get device imei
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, for example on a device without telephony; the fixed string
        // below is returned instead so callers always get a non-null value.
        String imei = tm.getDeviceId();
        if (imei == null) {
        	imei = new String("DEAD-BEEF");
        }
        return imei;
    }

    /**
     * get device imsi
     */
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Same null handling as getIMEI, applied to the subscriber id.
        String imsi = tm.getSubscriberId();
        if (imsi == null) {
        	imsi = new String("DEAD-BEEF");
        }
        return imsi;
    }
    
    /**
     * 获取机型
     * 
     * @return
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }


    /**
     * get network state
     * 
     * @param context
     * @return
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String _netType = "";
        // With no active network this is null and the method returns "", otherwise a type name
        // such as "WIFI" or "MOBILE".
        NetworkInfo net = cManager.getActiveNetworkInfo();
        if (net != null) {
            _netType = net.getTypeName();
        }
        return _netType;

    }

    /**
     * Handles an "sms:" or "smsd:" url with an optional "?body" part:
     * "sms" opens the messaging app, "smsd" sends the message directly.
     */
    public static void triggerSendSMS(final String smsStr, Context context) {

        String body = "";
        String num = smsStr;
        String url = smsStr;
        // For "smsd:12345?hi%20there" the index is 10, num becomes "smsd:12345" and body decodes
        // to "hi there"; because the test is index > 0, a "?" in the first position is not taken
        // as a separator.
        int index = url.indexOf("?");
        if (index > 0) {
            num = url.substring(0, index);

            String encodedBody = url.substring(index + 1, url.length());
            try {
                // If decoding fails the exception is caught and body stays empty.
                body = URLDecoder.decode(encodedBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        // "smsd:12345" splits into ["smsd", "12345"]. Any other part count, such as "sms" alone or
        // "sms:1:2", leaves smsNum empty, and a scheme other than sms or smsd does nothing.
        final String[] array = num.split(HASH_STR_DELIM);

        String smsNum = "";
        if (array.length == 2) {
            smsNum = array[1];
        }

        if ("sms".equals(array[0])) {
            sendSMSByIntent(context, smsNum, body);
        } else if ("smsd".equals(array[0])) {
            sendSMS(context, smsNum, body);
        }
    }

    public static void sendSMSByIntent(Context context, String number, String content) {
        final String SMS_URI = "sms:";
        StringBuilder builder = new StringBuilder();
        builder.append(SMS_URI);
        builder.append(number);
        // The "sms:" URI with ACTION_SENDTO opens a messaging app with the body filled in through
        // the "sms_body" extra; the user still sends it.
        final Uri uri = Uri.parse(builder.toString());

        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }

    public static void sendSMS(Context context, String number, String content) {
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // These broadcasts carry the actions "SMS_SENT" and "SMS_DELIVERED", so a receiver
        // registered for those actions learns the outcome. Request code 0 and flags 0 mean
        // repeated calls get a matching existing PendingIntent back.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(
                SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        SmsManager sms = SmsManager.getDefault();

        try {
            // sendTextMessage throws IllegalArgumentException for an empty number or message; it
            // is caught here and the method returns normally.
            sms.sendTextMessage(number, null, content, sentPI, deliveredPI);
        } catch (IllegalArgumentException e) {

        }
    }
    
    /**
     * get hash string
     * 
     * @param score the string to be hashed
     * @return hashed string
     */
    
    synchronized public static String getScoreHashString(String score){
        // Uses the same shared digest and output format as getHashString; if getting the
        // credentials or user id throws SDKException, the result is null.
        String gameId = Platform.getInstance().getAppId();
        String gameSecret;
        String userId;
        String hashString = null;

        try {
            gameSecret = LoginController.getInstance().getCredentials().getConsumerSecret();
            userId = Platform.getInstance().getUserId();
            // Joins the fields with ":", so user "u1", app "g2", secret "s3" and score "100" hash
            // the string "u1:g2:s3:100".
            String preHashString = userId + HASH_STR_DELIM + gameId + HASH_STR_DELIM + gameSecret + HASH_STR_DELIM + score;

            hasher.reset();
            hasher.update(preHashString.getBytes());
            byte[] hashByte = hasher.digest();
            hashString = String.format("%040x", new BigInteger(1,hashByte));
            MLog.d(TAG, "sha-1 format  :" + hashString);
        } catch (SDKException e) {
            e.printStackTrace();
        }
        return hashString;
    }

    public static String getLengthString(int length) {  
        String lengthStr = null;  
        String lengthDefStr = null;  
        DecimalFormat mFormat = new DecimalFormat("##0.00");  
        // The unit is the largest one that keeps the value at or above 1. 500 gives "500B", 1536
        // gives 1.5 formatted "1.50K", and 2,000,000,000 gives about "1.86G"; the "##0.00" pattern
        // always shows two decimals. Negative lengths fall into the bytes branch.
        if (length < KB) {  
            lengthStr = String.valueOf(length);  
            lengthDefStr = "B";  
        } else if (length < MB) {  
            float f = (float) length / KB;  
            lengthStr = mFormat.format(f);  
            lengthDefStr = "K";  
        } else if (length < GB) {  
            float f = (float) length / MB;  
            lengthStr = mFormat.format(f);  
            lengthDefStr = "M";  
        } else {  
            float f = (float) length / GB;  
            lengthStr = mFormat.format(f);  
            lengthDefStr = "G";  
        }  
        return lengthStr + lengthDefStr;  
    }

    /**
     * check if the service is running
     * 
     * @param context
     *            Activity
     * @param serviceClassName
     *            the classname of the service to check
     * @return true if running
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 running services and matches the full class name of each one.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(30);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * check if the Activity is running
     * 
     * @param context
     *            Context
     * @param activityClassName
     *            the classname of the activity to check
     * @return true if running
     */
    public static boolean isActivityRunning(Context context, String activityClassName) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top activity of each of at most 30 tasks is compared, so an activity lower in a
        // task's back stack is not found.
        List<ActivityManager.RunningTaskInfo> activities = manager.getRunningTasks(30);

        for (ActivityManager.RunningTaskInfo activity : activities) {

            String topActivityName = activity.topActivity.getClassName();

            if (topActivityName.equals(activityClassName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * get the package name of a running service
     * 
     * @param context
     *            Context
     * @param serviceClassName
     *            the classname of the service to look up
     * @return package name, or null if not running
     */
    public static String getServicePackageName(Context context, String serviceClassName) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Same search as isServiceRunning, but it returns the owning package of the first match.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(30);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return service.service.getPackageName();
            }
        }
        return null;
    }

    /**
     * get the package name of a running task's top activity
     * 
     * @param context
     *            Context
     * @param activityClassName
     *            the short classname of the activity to look up
     * @return package name, or null if not running
     */
    public static String getActivityPackageName(Context context, String activityClassName) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> activities = manager.getRunningTasks(30);

        for (ActivityManager.RunningTaskInfo activity : activities) {
            // getShortClassName strips the package prefix, and for a class inside its own package
            // it keeps a leading dot, so callers must pass a name like ".MainActivity".
            if (activity.topActivity.getShortClassName().equals(activityClassName)) {

                return activity.topActivity.getPackageName();
            }
        }

        return null;
    }
    
    public static HashMap<String, String> getSdkVersionMap(Context context, String keyType) {
        PackageManager pckManager = context.getPackageManager();
        // Each installed package is checked. Per-package failures are logged and the loop moves
        // on, so one broken package never empties the whole result.
        List<PackageInfo> packageInfoList = pckManager.getInstalledPackages(0);
        HashMap<String, String> versionMap = new HashMap<String, String>(); 
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo packageInfo = packageInfoList.get(i);
            String pckName = packageInfo.packageName;
            // The region is read again for each package. Since && binds tighter than ||, the test
            // means: region CN with the CN package prefix, or region TW with the TW prefix.
            PreferencesUtils pUtils = new PreferencesUtils(context);
            Ralnevan.Region region = pUtils.getRegion(context);
            if ( region == Ralnevan.Region.CN && pckName.startsWith("cn.ralnevan") || region == Ralnevan.Region.TW && pckName.startsWith("tw.ralnevan")) {
                String version = "";
                XmlResourceParser xml = null;
                try {
                    // CONTEXT_IGNORE_SECURITY allows a context for another app's package, so its
                    // resources can be read. If the XML resource is missing, getIdentifier returns
                    // 0 and getXml throws Resources.NotFoundException, which is caught below.
                    Context ctx = context.createPackageContext(pckName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                    Resources res = ctx.getResources();
                    xml = res.getXml(res.getIdentifier("ralnevan_market", "xml", pckName));
                    
                    // Walks the parser events until the first market start tag. If no such tag
                    // exists, version stays "" and the package is skipped.
                    while (xml.getEventType() != XmlPullParser.END_DOCUMENT) {
                        if (xml.getEventType() == XmlPullParser.START_TAG) {
                            String tag = xml.getName();
                            if (tag.equals("market")) {
                                version = xml.getAttributeValue(null, SDK_VERSION);
                                // A non-numeric version part makes Integer.parseInt inside
                                // compareKey throw NumberFormatException, which is caught below.
                                int ret =compareKey(version, SDK_V135);
                                if ( TextUtils.isEmpty(version) || ret == 1 ) {
                                    version = "0";
                                } 
                                break;
                            }
                        } 
                        xml.next();
                    } 

                    // In version-keyed mode, two packages with the same version collide and the
                    // later one overwrites the earlier. A keyType other than the two constants
                    // adds nothing.
                    if ( !version.equals("") && !version.equals("0") ) {
                        if (keyType.equals(SDK_VERSION)) {
                            versionMap.put(version, pckName);
                        } else if (keyType.equals(PACKAGE_NAME)) {
                            versionMap.put(pckName, version);
                        }
                    }
                    
                } catch (Resources.NotFoundException e) {
                    MLog.e(TAG, e.toString());
                } catch (PackageManager.NameNotFoundException e) {
                    MLog.e(TAG, e.toString());
                } catch (XmlPullParserException e) {
                    MLog.e(TAG, e.toString());
                } catch (IOException e) {
                    MLog.e(TAG, e.toString());
                } catch (NumberFormatException e) {
                    MLog.e(TAG, e.toString());
                } finally {
                    // The finally block closes the parser for each package, even after an
                    // exception.
                    if (xml != null) {
                        xml.close();
                    }
                }
            }
        } 
        return versionMap;
    }

    public static String getSdkVersion(Context context, String packageName) {
        
        HashMap<String, String> versionMap = getSdkVersionMap(context, PACKAGE_NAME);
        // Each call rescans all installed packages. The result is null when the package was
        // filtered out or reported no usable version.
        return versionMap.get(packageName);
    }

    public static Map<String, String> getSortedVersionMap(Context context) {
        
        
        HashMap<String, String> versionMap = getSdkVersionMap(context, SDK_VERSION);
        Map<String, String> descendingOrderedMap = null;
        // An empty result gives null rather than an empty map, and getNewestVersion depends on
        // that.
        if (0 == versionMap.size()) {
            return null;
        } else  {
            // Sort map order by descend.
            Comparator<String> comparator = new Comparator<String>(){
            public int compare(String version1, String version2){
                // compareKey returns 1 when the first version is lower, so the TreeMap's ascending
                // order puts higher versions first: "1.4", "2.0" and "1.3.6" end up ordered 2.0,
                // 1.4, 1.3.6. Keys that compare as 0, like "1.04" and "1.4", keep only one entry.
                return compareKey(version1, version2);
            }
            };
            
            descendingOrderedMap = new TreeMap<String, String>(comparator);
            descendingOrderedMap.putAll(versionMap);
            MLog.i(TAG, " sorted map: " + descendingOrderedMap.toString());
            return descendingOrderedMap;
        }      
    }
    
    public static String getNewestVersion(Map<String, String> sortedMap) {
        
        if (sortedMap == null) {
            return null;
        } else {
            Set<String> keySet = sortedMap.keySet();            
            Iterator<String> keyIterator = keySet.iterator();
            // The first key is the highest version, and it is returned rather than its package
            // name. An empty map passed here directly would make next() throw
            // NoSuchElementException.
            String newestKey = keyIterator.next();

            return newestKey;
        }
    }
    
    /** compare two version strings:
     * version1 < version2 : return 1
     * version1 = version2 : return 0
     * version1 > version2 : return -1;
     */
    public static int compareKey(String version1, String version2) {
        
        // Null and empty both count as "0", and the literal "0" ranks below every other version.
        // "0.0" takes the numeric path instead.
        if ( version1 == null || version1.equals("") ) {
            version1 = "0";
        }
        if ( version2 == null || version2.equals("") ) {
            version2 = "0";
        }
        
        int ret=0;
        MLog.d(TAG, "compare " +version1 + " vs " + version2);
        if ( version1.equals("0") && !version2.equals("0")) {
            ret = 1; 
        } else if ( !version1.equals("0") && version2.equals("0")) {
            ret = -1;
        } else if (version1.equals("0") && version2.equals("0")) {
            ret = 0;
        } else {
            // For "1.3.5" vs "1.3.10", the parts 1 and 3 are equal and 5 < 10, so the result is 1.
            // For "1.3" vs "1.3.0", the shared parts are equal, so the longer second version ranks
            // higher and the result is again 1.
            String[] version1_num= version1.split(EXP_VERSION_SPLIT);
            String[] version2_num= version2.split(EXP_VERSION_SPLIT);
            
            int num1;
            int num2;
            
            int min_length = version1_num.length <= version2_num.length ? version1_num.length
                    : version2_num.length;
            
            int index = 0;
            for (index = 0; index < min_length; ++index) {
                num1= Integer.parseInt(version1_num[index]);
                num2= Integer.parseInt(version2_num[index]);
                if (num1 > num2) {
                    ret = -1;
                    break;
                } else if (num1 < num2) {
                    ret = 1;
                    break;
                }
                ret = 0; 
            }
            
            if ( ret == 0 ) {
                if ( version1_num.length > version2_num.length) {
                    ret = -1; 
                }
                else if ( version1_num.length < version2_num.length) {
                    ret = 1; 
                }
            }
        }
        return ret;
    }
    
    public static void showConfirmDialog(Activity activity, String title, String message,
            String BtnConfirm, DialogInterface.OnClickListener OnConfirm, String BtnCancel,
            DialogInterface.OnClickListener OnCancel) {
        // Showing a dialog on a finishing activity fails because its window token is no longer
        // valid, so the call is skipped and a warning is logged.
        if (null == activity || activity.isFinishing()) {
            MLog.w(TAG, "showConfirmDialog, Activity has already finished or is null.");
            return;
        }
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(BtnConfirm, OnConfirm)
                .setNegativeButton(BtnCancel, OnCancel)
                .show();
    }
    
    /**
     * get device width and height <br />
     * WIDTH 0 <br/>
     * HEIGHT 1;
     * 
     * @param which
     */
    public static final int WIDTH = 0;
    public static final int HEIGHT = 1;
    
    
    /**
     * Pass WIDTH or HEIGHT; any other value returns 0. The sizes come in pixels from the default
     * display in its current orientation.
     */
    public static int getDeviceSize(Context ctx, int width_or_height){ 
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE); 
        int rst = 0;
        if(WIDTH == width_or_height ){
            int width = wm.getDefaultDisplay().getWidth();
            rst = width;
        } else if (HEIGHT == width_or_height){
            int height = wm.getDefaultDisplay().getHeight();
            rst = height;
        }
        return rst; 
    }

    /**
     * 获取状态栏高度。
     * 
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // The internal dimen class is loaded by reflection. Its status_bar_height field holds
            // a resource id, which is read, parsed from its string form, then resolved to pixels.
            // Any failure along the way leaves the result at 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimenInstance).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }    
    /**
     * get Screen Orientation
     * 
     * Configuration.ORIENTATION_LANDSCAPE / Configuration.ORIENTATION_PORTRAIT 
     */
    public static int getDeviceOrientation(Context ctx){ 
        // Returns the Configuration orientation constant of the context's current resources.
        return ctx.getResources().getConfiguration().orientation;
    } 
    
}
