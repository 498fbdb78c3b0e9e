/*
 * Acts as an ACRA report sender that keeps the latest crash report as JSON in a private
 * SharedPreferences entry. The crash itself is only stored by send. Upload happens each time the
 * sender is constructed: if a report is stored, it is POSTed 10 seconds later and cleared only
 * when the request succeeds.
 */
package com.ralnevan.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.ralnevan.android.utils.HttpConfig;
import com.ralnevan.android.utils.HttpUtils;
import com.ralnevan.android.utils.MLog;
import com.ralnevan.android.utils.RalnevanConstant;

import java.io.InputStream;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.util.JSONReportBuilder;

public class RalnevanReportSender implements ReportSender {
	private final String TAG = "RalnevanReportSender";
	public static final String CRASH_REPORT = "CRASH_REPORT";

	private Context context;

	public RalnevanReportSender(Context context) {
		this.context = context;
		
		// Uploads any report stored by an earlier send as soon as the sender is created.
		sendCrashReport();
	}

	private void sendCrashReport() {
		final SharedPreferences sp  = context.getSharedPreferences(CRASH_REPORT, Context.MODE_PRIVATE);
		final String crashStr = sp.getString(CRASH_REPORT, "");
		// The default "" and the "" written by clearCrashLog both count as no report.
		if (crashStr != null && crashStr.length() >= 1) {
			MLog.w(TAG, "send crash log after 10s.");
			// new Handler() binds to the calling thread's Looper, so the constructor needs a
			// thread that has one.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MLog.w(TAG, "send report url: "+RalnevanConstant.CRASH_COLLECT_URL + "  crashStr: "+crashStr);
					HttpConfig config = new HttpConfig(RalnevanConstant.CRASH_COLLECT_URL, 
							HttpConfig.NetMethod.ASYNC, HttpConfig.HttpMethod.POST, HttpConfig.ResponseMethod.RP_STRING);
					
					// The stored JSON string is sent as the request body.
					config.setRequestParams(HttpConfig.ParamMethod.JSON, null, crashStr);
					
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.startAsync(config, new HttpUtils.ResponseListener() {
						
						@Override
						public void onSuccess(InputStream inputStream) {
							MLog.d(TAG, "onSuccess crash collect resp: " + inputStream);
							// Cleared only on success; onFail keeps the report for the next
							// attempt.
							clearCrashLog(sp);
						}

						@Override
						public void onSuccess(String response) {
							MLog.d(TAG, "onSuccess crash collect resp: " + response);
							clearCrashLog(sp);
						}
						
						@Override
						public void onFail(String reponse) {
							MLog.d(TAG, "send crash info Fail: " + reponse);
						}
					});
				}
			}, 10*1000);
		} else {
			MLog.w(TAG, "no crash report found.");
		}
	}

	private void clearCrashLog(SharedPreferences sp) {
		SharedPreferences.Editor editor = sp.edit();
		// Writes "" rather than removing the key, which the length check in sendCrashReport treats
		// as empty.
		editor.putString(CRASH_REPORT, "");
		editor.commit();
	}

	@Override
	public void send(Context reportContext, CrashReportData crashReportData) throws ReportSenderException {
		String crashStr = null;
		try {
			// If serialization fails, crashStr stays null and nothing is stored.
			crashStr = crashReportData.toJSON().toString();
		} catch (JSONReportBuilder.JSONReportException e) {
			MLog.e(TAG, e.toString());
		}

		if (crashStr != null) {
			MLog.e(TAG, crashStr);
			SharedPreferences sp = context.getSharedPreferences(CRASH_REPORT,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Overwrites the previous entry, so only the most recent report is kept; commit writes
			// synchronously before the crashing process goes on.
			editor.putString(CRASH_REPORT, crashStr);
			editor.commit();
		}
	}
}
