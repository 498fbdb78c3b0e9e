/*
 * Shows a server page in a full-screen WebView and lets that page's JavaScript call back into the
 * activity under the name mobageweakwebview. The static actionWeakAccount overloads start the
 * activity with a relative path and an SSL flag as extras, and set the shared isCloseOnly flag.
 * onCreate joins the path to one of two base addresses and loads it. Load progress goes from the
 * chrome client to the Handler and then to a thin bar laid over the page. The bridge methods pass
 * a login response to NativeLoginTask, open outside intents, or close the activities tracked by
 * ActivityWarehouse, and the back key chooses among those exits using isCloseOnly.
 */
package com.ralnevan.android.cn.nativelogin.weakaccount;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanCommonDialog;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.RalnevanResource;
import com.ralnevan.android.cn.nativelogin.activity.ActivityWarehouse;
import com.ralnevan.android.cn.nativelogin.entity.CredentialsInfo;
import com.ralnevan.android.cn.nativelogin.entity.LoginResponseEntity;
import com.ralnevan.android.cn.nativelogin.http.NativeLoginTask;
import com.ralnevan.android.cn.nativelogin.utils.JsonUtils;
import com.ralnevan.android.utils.MLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WeakAccountActivity extends Activity {
    private final String TAG = "WeakAccountActivity";
    private static final String KEY_URL = "view_url";
    private static final String SERVER_TYPE = "server_type";
	  /**
	   * Static, so one value is shared by every instance: each launcher writes it before
	   * startActivity and onKeyDown reads it, which means the most recent launch decides the
	   * back-key behaviour.
	   */
	  private static boolean isCloseOnly = false;
   
    /**
     * Console messages starting with this prefix are read as commands, and only their last
     * character matters: "showurl1" gives setProgressVisible(true), and any other ending gives
     * false.
     */
    public static final String CUSTOM_COMMAND_PREFIX = "showurl";
    /**
     * The Message.what code the chrome client uses to post progress to the handler.
     */
    public static final int ProgressBar_SCHEDULE = 100;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private WeakAccountWebViewClient mWebViewClient;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Ralnevan.setCurrentActivity(this);

        // When the activity is embedded in a parent activity, the views are built with the parent
        // as their context, and otherwise with this activity.
        LinearLayout mainLayout = new LinearLayout((this.getParent() == null) ? this : this.getParent());
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        setContentView(mainLayout);

        //initWebView
        mWebView = new WebView((this.getParent() == null) ? this : this.getParent());
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(mParams);
        mainLayout.addView(mWebView);

        // The handler has to exist before initWebView, because the chrome client posts progress to
        // it, and both have to be ready before loadURL starts the first page.
        initHandler();
        initWebView();
        // Requires the launching intent to carry extras, which every actionWeakAccount overload
        // sets; if SERVER_TYPE is absent, getBoolean returns false and the plain server is used.
        String loadURL = getIntent().getExtras().getString(KEY_URL);
        boolean isSSL = getIntent().getExtras().getBoolean(SERVER_TYPE);
        MLog.d(TAG, "@@----loadURL:" + loadURL);
		    loadURL(isSSL, loadURL);
    }

    public void onPause(){
        super.onPause();
        try{
            // Looked up by reflection, so the class still runs where WebView has no public
            // onPause; a missing method falls into the NoSuchMethodException catch and is only
            // printed.
            Method onPauseMethod = mWebView.getClass().getMethod("onPause");
            onPauseMethod.invoke(mWebView);
        }catch(IllegalArgumentException e2){
            e2.printStackTrace();
        }catch(SecurityException e3){
            e3.printStackTrace();
        }catch(IllegalAccessException e4){
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        } catch (NoSuchMethodException e6) {
            e6.printStackTrace();
        }
    }

    public void onResume(){
        super.onResume();
        Ralnevan.setCurrentActivity(this);
        try{
            // Same reflective pattern as onPause, but resolved on WebView.class and not on the
            // runtime class.
            Method onResumeMethod = WebView.class.getMethod("onResume");
            onResumeMethod.invoke(mWebView);
        }catch(IllegalArgumentException e2){
            e2.printStackTrace();
        }catch(SecurityException e3){
            e3.printStackTrace();
        }catch(IllegalAccessException e4){
            e4.printStackTrace();
        } catch (InvocationTargetException e5) {
            e5.printStackTrace();
        } catch (NoSuchMethodException e6) {
            e6.printStackTrace();
        }
    }

    public void onStop(){
        super.onStop();
    }

    public void onDestroy(){
        super.onDestroy();
        MLog.i(TAG, "webview onDestroy");
        // Loading is stopped before destroy, and the field is then nulled so the touch listener's
        // null check skips any later touches.
        mWebView.stopLoading();
        mWebView.destroy();
        mWebView = null;
        CookieSyncManager.getInstance().stopSync();
        // Clears the client's back-reference to this activity so the client no longer holds it
        // after teardown.
        mWebViewClient.onDestroy();
        mWebViewClient = null;
    }

    private void initWebView() {
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginsEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebViewClient = new WeakAccountWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "progress is " + newProgress);
                Message message = Message.obtain();
                message.what = ProgressBar_SCHEDULE;
                // Progress of 100 is sent as 0 so the handler hides the bar once loading is done.
                // For example, 45 shows the bar at 45, while 100 becomes 0 and hides it.
                int progress = newProgress >= 100 ? 0 : newProgress;
                Bundle bundle = new Bundle();
                bundle.putInt("progress", progress);
                message.setData(bundle);
                handler.sendMessage(message);
            };

            public void onConsoleMessage(String message, int lineNumber,
                    String sourceID) {
                Log.d(TAG, sourceID + ": Line " + Integer.toString(lineNumber) + " : " + message);
                if(message != null && message.startsWith(CUSTOM_COMMAND_PREFIX)) {
                    // The prefix is not empty, so a matching message always has a last character;
                    // a bare "showurl" ends in 'l' and therefore disables.
                    boolean enable = message.substring(message.length() - 1).equals("1");
                    if(enable) {
                        setProgressVisible(true);
                    }
                    else {
                        setProgressVisible(false);
                    }
                }
            };

        });
        // A horizontal bar 4 pixels tall is added as a child of the WebView, so it sits over the
        // top of the page and does not take layout space.
        mProgressBar = new ProgressBar((this.getParent() == null) ? this : this.getParent(), null, android.R.attr.progressBarStyleHorizontal);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);
        mProgressBar.setLayoutParams(lp);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);
        mProgressBar.setSecondaryProgress(10);
        mWebView.addView(mProgressBar);
        // Gives the WebView focus on every touch so that page input fields can get the keyboard;
        // it returns false so the WebView still handles the touch itself.
        mWebView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mWebView != null)
                    mWebView.requestFocus();
                return false;
            }
        });
        // Page scripts reach the @JavascriptInterface methods below as window.mobageweakwebview;
        // these calls run on a WebView bridge thread, not the UI thread.
        mWebView.addJavascriptInterface(this,"mobageweakwebview");
    }

    /**
     * Logs only: the enable value parsed from a console command is not used here.
     */
    protected void setProgressVisible(boolean enable) {
        Log.d(TAG, "alert dialog show enable");
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // The handler is created on the main thread in onCreate, so handleMessage updates the bar
        // on the UI thread even though progress callbacks post from elsewhere.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int progress = 0;
                switch (msg.what) {
                    case ProgressBar_SCHEDULE:
                        progress = msg.getData().getInt("progress");
                        // While loading, the secondary progress runs 10 ahead, so progress 45
                        // gives secondary 55; at 0 both are 0 and the bar is hidden.
                        int secondaryProgress = progress;
                        if(progress != 0) {
                            secondaryProgress += 10;
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                        else {
                            mProgressBar.setVisibility(View.INVISIBLE);
                        }
                        mProgressBar.setProgress(progress);
                        mProgressBar.setSecondaryProgress(secondaryProgress);
                        break;
                    default:
                        break;
                }

            };
        };
    }

	/**
	 * Uses the plain server and clears isCloseOnly. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
	 * context start it, and an ActivityNotFoundException is only printed.
	 */
	public static void actionWeakAccount(Context context, String URL){
		isCloseOnly = false;
        try {
            Intent i = new Intent(context, WeakAccountActivity.class);
            i.putExtra(KEY_URL, URL);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(SERVER_TYPE, false);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
	
	/**
	 * Lets the caller choose both the server type and isCloseOnly.
	 */
	public static void actionWeakAccount(Context context, boolean isSSL, String URL, boolean isCloseOnly){
	    WeakAccountActivity.isCloseOnly = isCloseOnly;
        try {
            Intent i = new Intent(context, WeakAccountActivity.class);
            i.putExtra(KEY_URL, URL);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(SERVER_TYPE, isSSL);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
    
    /**
     * Lets the caller choose the server type and resets isCloseOnly to false.
     */
    public static void actionWeakAccount(Context context, boolean isSSL, String URL) {
        isCloseOnly = false;
        try {
            Intent i = new Intent(context, WeakAccountActivity.class);
            i.putExtra(KEY_URL, URL);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(SERVER_TYPE, isSSL);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
    
    /**
     * Uses the plain server and takes isCloseOnly from the caller.
     */
    public static void actionWeakAccount(Context context, String URL, boolean isCloseOnly) {
        WeakAccountActivity.isCloseOnly = isCloseOnly;
        try {
            Intent i = new Intent(context, WeakAccountActivity.class);
            i.putExtra(KEY_URL, URL);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra(SERVER_TYPE, false);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }
    
    /**
     * The path is joined to the chosen base address without any separator handling, so the
     * relative path has to fit directly after API_SERVER or API_SSL_SERVER; a null path loads
     * nothing.
     */
    private void loadURL(boolean isSSL, String URL){
        if(mWebView != null && URL != null){
            String path = null;
            if(isSSL) {
                path = GlobalVAR.API_SSL_SERVER + URL;
            } else {
                path = GlobalVAR.API_SERVER + URL;
            }
            MLog.d(TAG, "load url:" + path);
            mWebView.loadUrl(path);
        }
    }
    
    /**
     * The back key first moves back through WebView history. With no history left, isCloseOnly
     * closes the tracked activities and this one; otherwise the user is asked to confirm leaving
     * the app. Back always returns true, and other keys return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
               
            } else {
                if (isCloseOnly) {
                    ActivityWarehouse.removeAllActivities();
                    finish();
                } else {
                    DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() { 
                        @Override 
                        public void onClick(DialogInterface dialog, int which) {
                            MLog.v(TAG, "exit app");
                            // Finishes the game activity, then registers this activity so that
                            // closeAllActivities closes it together with the others.
                            GlobalVAR.gameActivity.finish();
                            ActivityWarehouse.addActivity(WeakAccountActivity.this);
                            ActivityWarehouse.closeAllActivities();
                        } 
                    }; 
                    DialogInterface.OnClickListener negativeButtonOnClickListener = new DialogInterface.OnClickListener() {                 
                        @Override 
                        public void onClick(DialogInterface dialog, int which) {
                             //cancel action: do nothing
                        } 
                    };
                    // The dialog text is looked up by resource key through RalnevanResource.
                    RalnevanResource R = RalnevanResource.getInstance();
                    RalnevanCommonDialog.showConfirmDialog(this, 
                            R.getString("mbga_note"), R.getString("mbga_exit"), 
                            R.getString("mbga_ok"), positiveButtonOnClickListener, 
                            R.getString("mbga_cancel"), negativeButtonOnClickListener);
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * Show confirm Dialog
     */
    protected void showConfirmDialog(Activity activity, String title, String message,
            String positiveButtonText, DialogInterface.OnClickListener positiveButtonOnClickListener, 
            String negativeButtonText, DialogInterface.OnClickListener negativeButtonOnClickListener) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
        builder.setTitle(title) 
               .setMessage(message) 
               .setPositiveButton(positiveButtonText, positiveButtonOnClickListener) 
               .setNegativeButton(negativeButtonText, negativeButtonOnClickListener) 
               .show();
    }
    
    @android.webkit.JavascriptInterface
    public void doAction(String action){
        MLog.d(TAG, "action ==> " + action);
        // The page supplies the action string as it is; if no activity matches it, startActivity
        // throws ActivityNotFoundException, which is not caught here.
        Intent intent = new Intent(action);
        startActivity(intent);
    }
    
    @android.webkit.JavascriptInterface
    public void closeApp() {
        MLog.d(TAG, "close app");
        GlobalVAR.gameActivity.finish();
        ActivityWarehouse.addActivity(WeakAccountActivity.this);
        ActivityWarehouse.closeAllActivities();
        // After closing the tracked activities, the whole process is ended as well.
        System.exit(0);
    }
    
    @android.webkit.JavascriptInterface
    public void onSuccessed(String response){
        MLog.d(TAG, "onSuccessed");
        // Registers this activity with ActivityWarehouse before the response is handed to
        // NativeLoginTask.
        ActivityWarehouse.addActivity(this);
        LoginResponseEntity entity = new JsonUtils().parseLoginResponseFromJson(response);
        try {
            // The response is parsed a second time as raw JSON so that the credentialsInfo member
            // can be kept as its exact JSON string on the entity. A JSONException is only printed,
            // and the entity is still used afterwards.
            JSONObject responseJObj = new JSONObject(response);
            if (responseJObj.has("credentialsInfo")) {
                if (entity.getCredentialsInfo() == null) {
                    entity.setCredentialsInfo(new CredentialsInfo());
                }
                entity.getCredentialsInfo().setCredentialsJson(responseJObj.getString("credentialsInfo"));
                MLog.d(TAG, "CredentialsJson set");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null entity from the JSON parser shows an error toast in place of the login task.
        if(entity == null) {
            Toast.makeText(this, 
                    RalnevanResource.getInstance().getString("mbga_CNWebViewClient_error"), Toast.LENGTH_LONG).show();
        } else {
            NativeLoginTask.getInstance().doThirdPartResponseTask(entity, this);
        }
    }
    
    @android.webkit.JavascriptInterface
    public void outOfBrowser(String URL){
        MLog.d(TAG, "out of browser: " + URL);
        // The page sends the address percent-encoded, so "%3A%2F%2F" becomes "://" before parsing;
        // URLDecoder also turns '+' into a space.
        Uri uri = Uri.parse(URLDecoder.decode(URL));   
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
        startActivity(intent);  
    }
    
    @android.webkit.JavascriptInterface
    public void goBackToGame() {
        // Registers this activity before NativeLoginTask.checkAlliance runs.
        ActivityWarehouse.addActivity(this);
        NativeLoginTask.getInstance().checkAlliance();
    }
    
    @android.webkit.JavascriptInterface
    public void closeActivity() { 
        // Has the same effect as the back key when isCloseOnly is set.
        ActivityWarehouse.removeAllActivities();
        finish();
    }
    
    @android.webkit.JavascriptInterface
    public void shDialog(String title, String message, String positiveButtonText) {
        // The single button has no action of its own and only dismisses the dialog.
        DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override 
                public void onClick(DialogInterface dialog, int which) {
                } 
            }; 
        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(title) 
               .setMessage(message) 
               .setPositiveButton(positiveButtonText, positiveButtonOnClickListener) 
               .show();
    }
}
