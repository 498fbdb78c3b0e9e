/*
 * Connects community web pages inside a WebView to the host app and the wider device. URLs
 * beginning with "file:" are handed to an external viewer instead of being loaded. Command URLs
 * are matched by prefix in handleNgcoreCommand and turned into side effects: starting other apps
 * or the game, running pay flows through RalnevanAlliance, switching accounts, queuing
 * notifications, sharing, picking pictures and showing an input dialog. Some commands answer the
 * page by loading a javascript: URL. Every page load through this class's loadUrl refreshes the
 * SDK cookies first. Load errors are sent to the dialog controller for the current region. The
 * Activity reference set in the constructor is shared by all of these paths and is dropped in
 * onDestroy.
 */
package com.ralnevan.android.cn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.denachina.alliance.RalnevanAlliance;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.denachina.androidpn.client.NotifacationQueue;
import com.ralnevan.android.cn.nativelogin.model.Sso;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.android.cn.widget.CNWebViewClient;
import com.ralnevan.android.cn.widget.SharedUtil;
import com.ralnevan.android.jp.JPWebDialogController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.RemoteNotificationPayload;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.UrlUtils;
import com.ralnevan.android.utils.Utils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CNCommunityWebViewClient extends CNWebViewClient {

    private static final String TAG = "CNCommunityWebViewClient";

    /**
     * Activity used to start intents, to be finished and to be checked for RalnevanActivity; it is
     * set once in the constructor and cleared in onDestroy.
     */
    private Activity mActivity = null;

    /**
     * The WebView goes to CNWebViewClient, whose constructor may throw SDKException; activity
     * should be the screen hosting that view.
     */
    public CNCommunityWebViewClient(WebView webView, Activity activity) throws SDKException {
        super(webView);
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;

        if (url.contains("file:") && url.indexOf("file:") == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url_download = url.substring(url.indexOf("file://")
                    + "file://".length());

            MLog.d(TAG, "Download URL ==> " + url);

            intent.setData(Uri.parse(url_download));
            mActivity.startActivity(intent);
            handled = true;
        } else {
            // All other URLs, including command URLs, are decided by CNWebViewClient.
            handled = super.shouldOverrideUrlLoading(view, url);
        }

        return handled;
    }

    /**
     * Finishes the portal screen before checking the user id, so an empty id leaves no screen
     * started. With a valid id, GlobalVAR.gameActivityClass is started from
     * GlobalVAR.gameActivity, which must already be set.
     */
    public void startGameInPortal() {

        MLog.d(TAG, "startGame() start");
        mActivity.finish();

        String user_id = Platform.getInstance().getUserId();
        if (user_id == null || user_id.length() == 0) {
            MLog.w(TAG, "startGame() invalid user_id");
            return;
        }

        Intent intent = new Intent(GlobalVAR.gameActivity,
                GlobalVAR.gameActivityClass);
        GlobalVAR.gameActivity.startActivity(intent);

        MLog.d(TAG, "startGame() done");
    }

    /**
     * True only for a non-null, non-empty string that is not the literal text "null". For example,
     * checkStr("null") and checkStr("") are false, and checkStr(" ") is true.
     */
    public static boolean checkStr(String str) {
        if (str != null && !str.equals("") && !str.equals("null")) {
            return true;
        }
        return false;
    }

    /**
     * Branches are tested in order and only the first prefix that matches runs. Any command
     * constant that is itself a prefix of another must stay below the longer one, or the longer
     * command would be caught by the wrong branch.
     */
    @Override
    protected void handleNgcoreCommand(String url, Bundle intentBundle)
	throws SDKException {

        MLog.d(TAG, "url=" + url);

        if (url.startsWith(NgCommands.NGCOMMAND_OUT_BROWSER)) {

        	Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.d(TAG, "urlBundle=" + urlBundle);

            Uri uri;
            Intent intent;
            if (urlBundle.containsKey("url")) {
                String outUrl = urlBundle.getString("url");
                if (outUrl != null && !outUrl.equals("")) {
                    // URLDecoder.decode undoes one level of percent-encoding and also turns '+'
                    // into a space, so the page must percent-encode the target once inside the
                    // "url" parameter.
                    uri = Uri.parse(URLDecoder.decode(outUrl));
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                }
            }

        } else if (url.startsWith(NgCommands.NGCOMMAND_ALLIANCEPAY)) {
        	Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.d(TAG, "urlBundle=" + urlBundle);

            if (urlBundle.containsKey("url")) {
                String outUrl = urlBundle.getString("url");
                if (outUrl != null && !outUrl.equals("")) {
                	outUrl = URLDecoder.decode(outUrl);
                	// Only decoded targets that contain "#Intent" are run; any other target is
                	// dropped without notice. Each "<packageName>" placeholder becomes the host
                	// app's package name before RalnevanAlliance executes the URL with the saved
                	// user agent and cookie domain.
                	if (outUrl.contains("#Intent")){
                		outUrl = outUrl.replace("<packageName>", mActivity.getPackageName());
                		
                		MLog.d(TAG, "NGCOMMAND_ALLIANCEPAY outUrl=" + outUrl);
                		RalnevanAlliance.getInstance().execute(mActivity, outUrl, GlobalVAR.userAgent, GlobalVAR.COOKIE_DOMAIN);		
                	}
                } 
            } 
        } else if (url.startsWith(NgCommands.NGCOMMAND_MOBAGEPAY)) {
        	// Same steps as the branch above: decode, require "#Intent", fill "<packageName>",
        	// then execute through RalnevanAlliance.
        	Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.d(TAG, "urlBundle=" + urlBundle);

            if (urlBundle.containsKey("url")) {
                String outUrl = urlBundle.getString("url");
                if (outUrl != null && !outUrl.equals("")) {
                	outUrl = URLDecoder.decode(outUrl);
                	if (outUrl.contains("#Intent")){
                		outUrl = outUrl.replace("<packageName>", mActivity.getPackageName());
                		
                		MLog.d(TAG, "NGCOMMAND_MOBAGEPAY outUrl=" + outUrl);
                		RalnevanAlliance.getInstance().execute(mActivity, outUrl, GlobalVAR.userAgent, GlobalVAR.COOKIE_DOMAIN);		
                	}
                } 
            } 
        } else if (url.startsWith(NgCommands.NGCOMMAND_OUT)) {
        	Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.d(TAG, "urlBundle=" + urlBundle);

            Uri uri;
            Intent intent;
            if (urlBundle.containsKey("url")) {
                String outUrl = urlBundle.getString("url");
                if (outUrl != null && !outUrl.equals("")) {
                	outUrl = URLDecoder.decode(outUrl);
                	// Plain targets are opened as ACTION_VIEW intents below, and targets
                	// containing "#Intent" go to RalnevanAlliance in the else branch.
                	if (!outUrl.contains("#Intent")){
                		uri = Uri.parse(outUrl);
                		MLog.d(TAG, "uri=" + uri);
                		
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        
                        // The region picks the scheme prefix: "ralnevan-cn" for CN and
                        // "ralnevan-tw" for every other region. A scheme of prefix + "-" + gameId
                        // names this game, so with gameId 42 the scheme "ralnevan-cn-42" starts
                        // the game instead of opening a link.
                        if(GlobalVAR.REGION == Ralnevan.Region.CN){
                            if (intent.getScheme().equals("ralnevan-cn-"+GlobalVAR.gameId)) {
                                    startGameInPortal();
                                    return;
                            }
                            if (intent.getScheme().equals("ralnevan-cn")) {
                                    uri = Uri.parse(outUrl+"&packageName="+GlobalVAR.gameActivity.getComponentName().getPackageName()); 
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                            }
                        } 
                        else{
                            if (intent.getScheme().equals("ralnevan-tw-"+GlobalVAR.gameId)) {
                                    startGameInPortal();
                                    return;
                            }
                            if (intent.getScheme().equals("ralnevan-tw")) {
                                    uri = Uri.parse(outUrl+"&packageName="+GlobalVAR.gameActivity.getComponentName().getPackageName()); 
                                    intent = new Intent(Intent.ACTION_VIEW, uri);
                            }
                        }

                        MLog.d(TAG, "handleNgcoreCommand out uri=" + uri);

                        MLog.d(TAG, "handleNgcoreCommand out intent=" + intent);

                        // queryIntentActivities with no flags lists every installed activity that
                        // can take this intent. Their package names are collected so that
                        // preferred packages can be matched against them.
                        List<ResolveInfo> installAppList = GlobalVAR.gameActivity
                            .getPackageManager().queryIntentActivities(intent, 0);
                        MLog.d(TAG, "installAppList" + installAppList);

                        List<String> packageNameList = new ArrayList<String>();
                        for (ResolveInfo resolveInfo : installAppList) {
                            packageNameList.add(resolveInfo.activityInfo.packageName);
                            MLog.d(TAG,
                                           " packageNameList.add("
                                                           + resolveInfo.activityInfo.packageName);
                        }

                        // "packages" is a colon-separated list in order of preference, e.g.
                        // "pkg.one:pkg.two"; an empty value counts as absent.
                        String[] packages = null;
                        if (urlBundle.containsKey("packages")) {
                                String pakagesString = urlBundle.getString("packages");
                                if (pakagesString != null && pakagesString.length() > 0) {
                                        packages = pakagesString.split(":");
                                }
                        }

                        // Without a preference list, the intent starts from mActivity only if at
                        // least one handler exists. With a list, the first listed package that is
                        // installed is pinned through setPackage and started from gameActivity. If
                        // no listed package is installed, nothing starts.
                        if (packages == null) {
                            if (packageNameList.size() > 0) {
                                    mActivity.startActivity(intent);
                            }
                            return;
                        }

                        for (int i = 0; i < packages.length; i++) {
                                MLog.d(TAG, "startActivity packageName="
                                               + packages[i]);
                                if (packageNameList.contains(packages[i])) {
                                    MLog.d(TAG,
                                                   "startActivity packageName found");

                                    intent.setPackage(packages[i]);
                                    GlobalVAR.gameActivity.startActivity(intent);
                                    return;
                                }
                        }
                     } else{
                    RalnevanAlliance.getInstance().execute(mActivity, outUrl, GlobalVAR.userAgent, GlobalVAR.COOKIE_DOMAIN);		                 	 
                     }
               } 
            } 
        } else if (url.startsWith(NgCommands.NGCOMMAND_CAN_LAUNCH)) {
        	// Answers the page through can_launch(n), where 0 means nothing can launch. With "url"
        	// and "packages", n is the 1-based position of the first installed listed package:
        	// "a:b" with only b installed gives 2. Without "packages", n is 1 when any handler
        	// exists. Here "url" is parsed without the extra URL-decoding used by the out
        	// commands.
        	Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.d(TAG, "urlBundle=" + urlBundle);

            Intent intent;
            if (urlBundle.containsKey("url")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBundle.getString("url")));

                List<ResolveInfo> installAppList = GlobalVAR.gameActivity
                    .getPackageManager().queryIntentActivities(intent, 0);
                MLog.d(TAG, "installAppList" + installAppList);

                List<String> packageNameList = new ArrayList<String>();
                for (ResolveInfo resolveInfo : installAppList) {
                    packageNameList.add(resolveInfo.activityInfo.packageName);
                }

                String[] packages = null;
                if (urlBundle.containsKey("packages")) {
                        String pakagesString = urlBundle.getString("packages");
                        if (pakagesString != null && pakagesString.length() > 0) {
                                packages = pakagesString.split(":");
                        }
                }

                int canlaunch = 0;
                if (packages != null) {
                    for (int i = 0; i < packages.length; i++) {
                        MLog.d(TAG, "packageName=" + packages[i]);
                        if (packageNameList.contains(packages[i])) {
                            canlaunch = i + 1;
                            break;
                        }
                    }
                } else {
                    if (packageNameList.size() > 0) {
                        canlaunch = 1;
                    }
                }

                // super.loadUrl skips this class's override, so the javascript callback runs
                // without resetting SDK cookies.
                super.loadUrl("javascript:can_launch(" + canlaunch + ");");
            } else if (urlBundle.containsKey("action")) {
                // With "action" instead of "url", n is 1 when resolveActivity finds an activity in
                // the default category for that action. When neither key is present, the page gets
                // no callback.
                String action = urlBundle.getString("action");
                intent = new Intent(action);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                int canlaunch = 0;
                if (GlobalVAR.gameActivity.getPackageManager().resolveActivity(
                        intent, 0) != null) {
                    canlaunch = 1;
                }

                super.loadUrl("javascript:can_launch(" + canlaunch + ");");
            }
        } else if (url.startsWith(NgCommands.NGCOMMAND_GAME_LAUNCH)) {
			// Parse url commands
			Bundle urlBundle = UrlUtils.parseUrl(url);
			Intent intent;
			if (urlBundle.containsKey("action")) {
				String action = urlBundle.getString("action");
				intent = new Intent(action);
				// FLAG_ACTIVITY_NEW_TASK starts the target in its own task. A missing handler is
				// swallowed, so the page gets no sign of failure.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					GlobalVAR.gameActivity.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// ignore
				}
			}
        } else if (url.startsWith(NgCommands.NGCOMMAND_USERS_PICKED)) {
            // The URI path minus its leading slash becomes the command name, so a path "/done" is
            // sent as "done". The encoded fragment supplies the parameters. The command is
            // forwarded to the dialog controller first, and only then is the activity finished.
            Uri uri = Uri.parse(url);
            String path = uri.getPath();

            if (path.indexOf("/") == 0) {
                path = path.substring(1, path.length());
            }

            String fragment = uri.getEncodedFragment();
            HashMap<String, String> paramsMap = parseFragment(fragment);

            handleOnNgCommand(path, paramsMap);
            handleUsersPickedResponse(url);
        } else if (url.startsWith(NgCommands.NGCOMMAND_OPEN_WITH_NEW_VIEW)) {
            // The page named by the fragment's "url" value loads in this same view through this
            // class's loadUrl, so SDK cookies are set first. Without a "url" value nothing
            // happens.
            Uri uri = Uri.parse(url);
            String fragment = uri.getEncodedFragment();
            HashMap<String, String> paramsMap = parseFragment(fragment);
            String pageUrl = paramsMap.get("url");

            if (pageUrl != null) {
                loadUrl(pageUrl);
            }
        } else if (url.startsWith(NgCommands.NGCOMMAND_SWITCHACCOUT)) {
            Bundle urlBundle = UrlUtils.parseUrl(url);

            
            // Acts only when "switch_complete" is present. The new token is saved with the user id
            // and nickname only if checkStr accepts it, but the SDK cookies are erased in either
            // case before the dialog appears.
            if (urlBundle.containsKey("switch_complete")) {
                 String user_id = urlBundle.getString("user_id");                
                 String token = urlBundle.getString("token");
                 String username = urlBundle.getString("nickname");
                           
                 if(checkStr(token)){
                         Sso sso = new Sso(token, user_id, username);
                         Utility.writeToken(sso);		          	
                 }        
                 
                  // 清除cookie
         		CNLoginController.eraseSdkCookie();
         		
         		// The dialog is attached to Ralnevan.getCurrentActivity() rather than mActivity.
         		// Pressing OK finishes the portal and reports the switch to Platform. It then
         		// clears the switching flag, in that order.
         		AlertDialog dialog = new AlertDialog.Builder(Ralnevan.getCurrentActivity())
         		.setTitle(
         				RalnevanResource
         				.getInstance().getString(
         						"mbga_CNPortalWebViewClient_switchAccount_Dialogtitle"))
         						.setMessage(
         								RalnevanResource
         								.getInstance().getString(
         										"mbga_CNPortalWebViewClient_switchAccount"))
         										.setPositiveButton(
         												RalnevanResource.getInstance().getString(
         														"mbga_CNPortalWebViewClient_switchAccount_OK"),
         												new DialogInterface.OnClickListener() {
         													@Override
         													public void onClick(DialogInterface dialog,
         															int whichButton) {
         														mActivity.finish();
         														Platform.getInstance().onSwitchAccount(true);
         														Platform.getInstance().setmIsSwitchingAccount(false);
         													}
         												}).show();
         		// Once the dialog cannot be cancelled, the back key cannot dismiss it, so OK is
         		// the only way to finish the switch.
         		dialog.setCancelable(false);
                          
            }
        } else if (url.startsWith(NgCommands.NGCOMMAND_LOGOUT)) {
        	MLog.d(TAG, "call logout");
        	Ralnevan.logout();
        } else if (url.startsWith(NgCommands.NGCOMMAND_LAUNCH_ALIYUNPAY)) {
        	
            // Starts the given "action" with an optional "url" extra; nothing happens without
            // "action". A missing handler is only printed.
            Bundle urlBundle = UrlUtils.parseUrl(url);			
            if (urlBundle.containsKey("action")) {
                String action = urlBundle.getString("action");
                MLog.i("Tag", "@!action:com.aliyun.intent.CLOUDAPP_LAUNCH");
                MLog.i("Tag", "@!action:"+action);
                Intent intent = new Intent(action);
                
                String yunUrl = urlBundle.getString("url");
                if (yunUrl != null && !yunUrl.equals("")) {
                	
                	MLog.i("Tag", "@!url:10.249.195.165/queqiao/manifest/id/60558");
                	MLog.i("Tag", "@!url:"+yunUrl);
                	intent.putExtra("url", yunUrl);
                }
                
                try {
                	mActivity.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                	ex.printStackTrace();
                }
            }
        	
        }else if (url.startsWith(NgCommands.NGCOMMAND_IAB_PURCHASE)){
        	handleInAppBillingResponse(url);
        } else if (url.startsWith(NgCommands.NGCOMMAND_DATA_UPLOADER)){
            Bundle urlBundle = UrlUtils.parseUrl(url);
        	// Picture selection runs only when "type" is given and the host is a RalnevanActivity;
        	// the static selectPic receives the whole parameter bundle.
        	if (urlBundle.containsKey("type")){
        		if (mActivity instanceof RalnevanActivity){
        			RalnevanActivity.selectPic(urlBundle);
        		}
        	}
        } else if (url.startsWith(NgCommands.NGCOMMAND_PUSH_TOAST)) {
        	// Builds a notification payload from the optional "text" and "_mUrl" parameters and
        	// queues it for display. A payload is queued even when neither key is present.
        	Bundle urlBundle = UrlUtils.parseUrl(url);
        	RemoteNotificationPayload notifaction = new RemoteNotificationPayload();
        	if (urlBundle.containsKey("text")){
        		String text = urlBundle.getString("text");
        		notifaction.setMessage(text);
        	}
        	if (urlBundle.containsKey("_mUrl")){
        		Map<String, String> extras = new HashMap<String, String>();
        		extras.put("_mUrl", urlBundle.getString("_mUrl"));
        		notifaction.setExtras(extras);
        	}
            NotifacationQueue.getInstance().offer(notifaction);
            NotifacationQueue.getInstance().scheduleView();		
        } else if (url.startsWith(NgCommands.NGCOMMAND_INVITE_CHANNEL)) {
            // The tracking URL joins device id, app id, affiliate code and user id to the API
            // server and share path as they are, and is shared together with
            // SharedUtil.ShareJSONStr.
            String analyseUrl = GlobalVAR.API_SERVER + SharedUtil.SHARE_ANALYSE_URL
				+ "device_id="
				+ Platform.getInstance().getDeviceId() + "&game_id="
				+ Platform.getInstance().getAppId() 
				+ "&aff_code=" + GlobalVAR.affcode
				+ "&user_id="
				+ Platform.getInstance().getUserId();
            SharedUtil.getInstance().share(SharedUtil.ShareJSONStr,
				analyseUrl);
            
        } else if (url.startsWith(NgCommands.NGCOMMAND_DOWNLOAD_MANAGER)) { // 下载管理命令
            // Parse url commands
            Bundle urlBundle = UrlUtils.parseUrl(url);

            MLog.i(TAG, "Download Manager  bundle: " + urlBundle);

            Uri uri;
            Intent intent;
            if (urlBundle.containsKey("url")) {
                String outUrl = urlBundle.getString("url");
                // 这里需要判断url是否为null
                if (outUrl != null && !outUrl.equals("")) {
                    // Decoded like the out commands, then opened with ACTION_VIEW from mActivity;
                    // an empty or missing "url" does nothing.
                    outUrl = URLDecoder.decode(outUrl);
                    Log.e(TAG, "downloadUrl:  " + outUrl);
                    uri = Uri.parse(outUrl);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    mActivity.startActivity(intent);
                    return;
                }
            }
            
        } else if (url.startsWith(NgCommands.NGCOMMAND_CALL_KEYBOARD)) {
            Bundle urlBundle = UrlUtils.parseUrl(url);

            String cbStr = "";
            String defaultStr = "";
            String fromStr = "";

            if (urlBundle.containsKey("cb")) {
                cbStr = urlBundle.getString("cb");
            }
            
            if (urlBundle.containsKey("default")) {
                defaultStr = urlBundle.getString("default");
            }
            
            if (urlBundle.containsKey("from")) {
                fromStr = urlBundle.getString("from");
            }

            // Both "cb" and "from" must be non-empty, while "default" may be empty. When the host
            // is not a RalnevanActivity, the cast fails inside the try and the error is only
            // logged.
            if (!"".equals(cbStr) && !"".equals(fromStr)) {
                try{
                    ((RalnevanActivity)mActivity).showInputDialog(cbStr, defaultStr, fromStr);
                } catch(Exception ex){
                    MLog.e(TAG, "调用非社区Activity方法");
                }                
            }
        }
    }

    /**
     * Hands a parsed command to the singleton CNWebDialogController. An SDKException from getting
     * or using the controller is logged, not passed on.
     */
    void handleOnNgCommand(String commandName, HashMap<String, String> paramsMap) {
        try {
            CNWebDialogController.getInstance().handleOnNgCommand(commandName,
                    paramsMap);
        } catch (SDKException e) {
            MLog.e(TAG, e.toString());
        }
    }

    /**
     * Only the code and description are copied into the Error; failingUrl is not passed on.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        com.ralnevan.android.Error error = new com.ralnevan.android.Error();
        error.setCode(errorCode);
        error.setDescription(description);

        onError(error);
    }

    /**
     * Regions are checked JP first, then CN, then TW. CN and TW share CNWebDialogController, and
     * any other region drops the error.
     */
    public void onError(com.ralnevan.android.Error error) {
        if (Platform.getInstance().isJP()) {
            try {
                JPWebDialogController.getInstance().handleOnError(error);
            } catch (SDKException e) {
                MLog.e(TAG, e.toString());
            }
        } else if (Platform.getInstance().isCN()) {
            try {
                CNWebDialogController.getInstance().handleOnError(error);
            } catch (SDKException e) {
                MLog.e(TAG, e.toString());
            }
        } else if (Platform.getInstance().isTW()) {
            try {
                CNWebDialogController.getInstance().handleOnError(error);
            } catch (SDKException e) {
                MLog.e(TAG, e.toString());
            }
        }

    }

    /**
     * SDK cookies are refreshed before every page loaded through this method. If that fails, the
     * error is printed and the page loads anyway.
     */
    @Override
    public void loadUrl(String url) {
        try {
            LoginController.getInstance().setSDKCookies();
        } catch (SDKException e) {
            e.printStackTrace();
        }

        super.loadUrl(url);
    }

    /**
     * These response callbacks from CNWebViewClient are left empty here, so those responses cause
     * no action in this client.
     */
    @Override
    protected void handleSessionResponse(String url) throws SDKException {

    }

    @Override
    protected void handleTokenUpdateResponse(String url) throws SDKException {

    }

    @Override
    protected void handleSsoLoginResponse(String url) throws SDKException {

    }

    @Override
    protected void handleLoginCancelResponse(String url) throws SDKException {

    }

    @Override
    protected void handleOutgoingResponse(String url) throws SDKException {

    }

    @Override
    protected void handleLaunchingResponse(String url) throws SDKException {

    }

    /**
     * Reads the order parameters from the URL fragment and returns early unless both product_id
     * and unit_price are non-empty. It then lists the handlers of a fixed ACTION_VIEW search URI.
     * For the handler whose package matches the literal below, it passes that package's
     * versionName and a fixed version string to Utils.compareKey.
     */
    @Override
    protected void handleInAppBillingResponse(String url) throws SDKException {
        MLog.d(TAG, "CNPortalWebViewClient::handleInAppBillingResponse");
        Bundle urlBundle = UrlUtils.parseFragment(url);

        MLog.d(TAG, "urlBundle=" + urlBundle);

        urlBundle.getString("order_id");
        String productId = urlBundle.getString("product_id");

        urlBundle.getString("type");

        String productPrice = urlBundle.getString("unit_price");

        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(productPrice)) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=foo"));
        List<ResolveInfo> list = mActivity.getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info.activityInfo.packageName.equals("com.android.vending")) {

                PackageInfo pinfo;
                try {
                    pinfo = mActivity.getPackageManager().getPackageInfo(
                            info.activityInfo.packageName, 0);
                    String versionName = pinfo.versionName;
                    Utils.compareKey(versionName, "3.9.16");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Called from the users-picked branch after the command has been forwarded. It logs the
     * parameters and then closes the portal screen if an activity is still attached.
     */
    @Override
    protected void handleUsersPickedResponse(String url) throws SDKException {

        MLog.d(TAG, "CNPortalWebViewClient::handleUsersPickedResponse");
        Bundle urlBundle = UrlUtils.parseUrl(url);
        MLog.v(TAG, "urlBundle=" + urlBundle);

        if (mActivity != null)
            mActivity.finish();
    }

    /**
     * Ends the same way as handleUsersPickedResponse, finishing the attached activity after
     * logging the parameters.
     */
    protected void handleLBSPageConfirmedResponse(String url)
            throws SDKException {
        MLog.d(TAG, "CNPortalWebViewClient::handlePageComfirmedResponse");
        Bundle urlBundle = UrlUtils.parseUrl(url);
        MLog.v(TAG, "urlBundle=" + urlBundle);
        if (mActivity != null)
            mActivity.finish();
    }

    /**
     * Clears the Activity reference after the base cleanup, so this client no longer holds the
     * screen. Only the two response handlers check it for null, so other commands must not arrive
     * after this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mActivity = null;
    }

}
