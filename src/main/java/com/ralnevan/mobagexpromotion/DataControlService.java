/*
 * Keeps a repeating refresh on the main looper. Each run of refresh loads promotions from the
 * server when the promotion module is initialised, then schedules itself again REFRESH_INTERVAL
 * later. onStartCommand restarts that chain and onDestroy ends it.
 */
package com.ralnevan.mobagexpromotion;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralnevan.android.utils.MLog;
import com.ralnevan.mobagexpromotion.data.MXPController;
import com.ralnevan.mobagexpromotion.data.ServerData;

/**
 * Started at initialisation: refreshes the stored promotions from the server now and then every
 * REFRESH_INTERVAL until it is stopped.
 */
public class DataControlService extends Service {
	private static final String TAG = "DataControlService";
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	private static final long REFRESH_INTERVAL = 60 * 60 * 1000L;

	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			if (MXPController.isInited) {
				MLog.d(TAG, "refresh promotions");
				ServerData.loadPromotionsFromServer(DataControlService.this);
			}
			// Rescheduling happens even before initialisation, so refreshing begins on the first
			// run after isInited turns true.
			handler.postDelayed(this, REFRESH_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Removing pending runs first keeps a single chain alive however many times the service is
		// started.
		handler.removeCallbacks(refresh);
		handler.post(refresh);
		// START_NOT_STICKY means the system does not recreate the service after killing it, so
		// refreshing stops until the service is started again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		super.onDestroy();
	}
}
