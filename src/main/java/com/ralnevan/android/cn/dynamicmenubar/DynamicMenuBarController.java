/*
 * Keeps process-wide static state for a dynamic menu bar. This state is a map of menu bitmaps, a
 * weak reference to the handler that draws the bar, status flags, a lazily created three-thread
 * pool and a reference count. getDynamicList runs GetMenuListTask on the pool. setMsgButton and
 * splashMenu post messages to the handler while it is still alive. recycleRes tears the state down
 * only once the count drops to zero or below: it stops message fetching, shuts the pool down,
 * recycles the bitmaps, drops the handler and releases the login controller's resources.
 */
package com.ralnevan.android.cn.dynamicmenubar;

import android.content.Context;
import android.os.Handler;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.cn.CNLoginController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.GetMenuListTask;
import com.ralnevan.android.notification.NotifyHandler;
import com.ralnevan.android.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DynamicMenuBarController {

	public static final int BUTTON_OPEN_TYPE_DASH 	= 0;
	public static final int BUTTON_OPEN_TYPE_CP 	= 1;
	
	public static final String DEFAULT_MESSAGE_URL = "/_mm_list?frm=game&";
	public static final String DEFAULT_MORE_GAME_URL = "/_game_top?frm=game&";
	public static final String DEFAULT_RECHARGE_URL = "/_coin_hist?";
	public static final String DEFAULT_CS_URL = "/_cs_index?";
	

	public static final int HIDE_MENU_DELAY_TIME = 5000;
	public static final int MAX_LANDSCAPE_ICON_NUM = 8;
	public static final int MAX_PORTRAIT_ICON_NUM = 5;
	public static LinkedHashMap<String, MenuResource> menuList = null;

	/**
	 * Weak, so this static field does not keep the handler alive. It is null before construction
	 * and after release.
	 */
	public static WeakReference<Handler> handlerRef = null;

	public static boolean isMsgUpdate = false;
	
	public static boolean showFlag = false;
	

	/**
	 * Raised by regRef and lowered by unRegRef. For example, two regRef calls and one unRegRef
	 * leave 1, and recycleRes then does nothing.
	 */
	private static int referenceCount = 0;
	
	public static void unRegRef(){
		referenceCount--;
	}
	
	public static void regRef(){
		referenceCount++;
	}
	
	public static void recycleRes() {
		if(referenceCount<=0){
			NotifyHandler.getInstance().stopGetMessage();
			releaseDynamicMenuBarResource();
			try {
				// An SDKException from getInstance is only printed. By then the menu bar resources
				// above are already released.
				CNLoginController lc = (CNLoginController) LoginController.getInstance();
				lc.releaseResource();
			} catch (SDKException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The context is not kept. Each new instance replaces the handler used by every static sender.
	 */
	public DynamicMenuBarController(Context context,Handler menuBarMsgHandler){
		handlerRef = new WeakReference<Handler>(menuBarMsgHandler);
	}

	public static void getDynamicList(String userId, String appId,
			String devId, String version, String affcode) {
		// After shutdownThreadPool has nulled the pool, this call builds a new one.
		getThreadPoolInstance().submit(new GetMenuListTask(userId, appId, devId, version, 
				affcode));
	}
	
	private static ExecutorService executorService = null;
	/**
	 * The pool is created on first use with three threads and reused until shutdownThreadPool
	 * clears it.
	 */
	public static ExecutorService getThreadPoolInstance() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(3);
			return executorService;
		} else {
			return executorService;
		}
	}

	/**
	 * Asks for an orderly shutdown and waits up to 10 s, then forces it and waits up to 10 s more.
	 * If interrupted, it forces the shutdown and restores the thread's interrupt flag. Called with
	 * no pool, it creates one just to shut it down.
	 */
	public static void shutdownThreadPool() {
		getThreadPoolInstance().shutdown();
		try {
			// wait 10s.
			if (!getThreadPoolInstance().awaitTermination(10, TimeUnit.SECONDS)) {
				getThreadPoolInstance().shutdownNow();
				// wait 10s again.
				if (!getThreadPoolInstance().awaitTermination(10, TimeUnit.SECONDS)) {
					MLog.e("ThreadPool", "ThreadPool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			getThreadPoolInstance().shutdownNow();
			Thread.currentThread().interrupt();
		}
		executorService = null;
		MLog.e("ThreadPool", "ThreadPool shutdown");
	}
	
	
	/**
	 * Recycles both bitmaps of every entry before removing it, then nulls the map. Later readers
	 * must therefore handle a null menuList.
	 */
	public static synchronized void releaseMenuList() {
		if (menuList != null) {
			Iterator<Map.Entry<String, MenuResource>> iter = menuList.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, MenuResource> entry = iter.next();
				MenuResource res = entry.getValue();

				if (res.getNormalImage() != null) {
					res.getNormalImage().recycle();
				}
				if (res.getNoticeImage() != null) {
					res.getNoticeImage().recycle();
				}
				iter.remove();
			}
			menuList.clear();
			menuList = null;
		}
	}
	
	public static void releaseDynamicMenuBarResource() {
		// The pool is stopped, or given up to 20 s, before the menu bitmaps are recycled.
		shutdownThreadPool();
		releaseMenuList();
		if (handlerRef != null) {
			handlerRef.clear();
			handlerRef = null;
		}
	}

	public static void setMsgButton() {
		// Does nothing once resources are released or the handler has been collected.
		if (handlerRef != null) {
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.sendEmptyMessage(DynamicMenuBar.MSG_MENU_UPDATE);
			}
		}
	}
	
	public static void splashMenu() {
		if (handlerRef != null) {
			Handler handler = handlerRef.get();
			if (handler != null) {
				handler.sendEmptyMessage(DynamicMenuBar.MSG_MENU_FLASH);
			}
		}
	}
}
