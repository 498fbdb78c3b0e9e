/*
 * Runs one polling loop on the main looper that fetches the logged-in user's unread notice count.
 * startGetMessage posts MSG_GET_MESSAGE at once, and handleMessage turns it into an asynchronous
 * GET. Each reply calls scheduleNext, whether it was parsed, malformed or failed, and that posts
 * the next message POLL_INTERVAL later. All three steps check the running flag, so stopGetMessage
 * ends the loop even while a request is in flight.
 */
package com.ralnevan.android.notification;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevan.android.Platform;
import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.cn.dynamicmenubar.DynamicMenuBarController;
import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polls the logged-in user's unread message count on the main looper. Each answer updates the
 * menubar's badge (setMsgButton); a count that grew also flashes the menu icon (splashMenu).
 */
public class NotifyHandler extends Handler {
	private static final String TAG = "NotifyHandler";

	public static final String NOTICE_COUNT_PATH = "/sdk/notice/count";
	/**
	 * One minute in milliseconds, counted from a reply to the next request rather than between
	 * request starts.
	 */
	public static final long POLL_INTERVAL = 60 * 1000;

	private static final int MSG_GET_MESSAGE = 1;

	private static NotifyHandler instance = null;

	private boolean running = false;
	private int msgCount = 0;

	private NotifyHandler() {
		super(Looper.getMainLooper());
	}

	public static synchronized NotifyHandler getInstance() {
		if (instance == null) {
			instance = new NotifyHandler();
		}
		return instance;
	}

	/**
	 * Asks for the count now and then every POLL_INTERVAL until stopGetMessage.
	 */
	public void startGetMessage() {
		running = true;
		// Drops any pending poll first, so calling start twice leaves one queued message rather
		// than two interleaved loops.
		removeMessages(MSG_GET_MESSAGE);
		sendEmptyMessage(MSG_GET_MESSAGE);
	}

	public void stopGetMessage() {
		running = false;
		removeMessages(MSG_GET_MESSAGE);
	}

	/**
	 * @return the unread count of the last answer
	 */
	public int getMsgCount() {
		return msgCount;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message dequeued after stopGetMessage is ignored here, so no new request goes out once
		// running is false.
		if (msg.what == MSG_GET_MESSAGE && running) {
			requestCount();
		}
	}

	private void requestCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", Platform.getInstance().getUserId());
		HttpConfig config = new HttpConfig(GlobalVAR.API_SERVER + NOTICE_COUNT_PATH,
				HttpConfig.NetMethod.ASYNC, HttpConfig.HttpMethod.GET,
				HttpConfig.ResponseMethod.RP_STRING);
		config.setRequestParams(HttpConfig.ParamMethod.FORM, params, null);
		new HttpUtils().startAsync(config, new HttpUtils.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				try {
					int count = new JSONObject(response).getInt("count");
					int oldCount = msgCount;
					msgCount = count;
					DynamicMenuBarController.isMsgUpdate = count > 0;
					DynamicMenuBarController.setMsgButton();
					// Only a rise flashes the menu. From 2 to 5 it flashes, from 5 to 3 only the
					// badge changes, and a count of 0 also sets isMsgUpdate to false.
					if (count > oldCount) {
						DynamicMenuBarController.splashMenu();
					}
				} catch (JSONException e) {
					MLog.e(TAG, "bad notice count: " + response, e);
				}
				// Reached after both a parsed and a malformed body, so a bad body never stops the
				// loop; on a bad body msgCount keeps its previous value.
				scheduleNext();
			}

			@Override
			public void onSuccess(InputStream inputStream) {
			}

			@Override
			public void onFail(String response) {
				MLog.w(TAG, "notice count failed: " + response);
				scheduleNext();
			}
		});
	}

	private void scheduleNext() {
		if (running) {
			removeMessages(MSG_GET_MESSAGE);
			sendEmptyMessageDelayed(MSG_GET_MESSAGE, POLL_INTERVAL);
		}
	}
}
