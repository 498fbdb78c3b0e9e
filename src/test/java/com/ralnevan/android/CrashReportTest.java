package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.example.HostCase;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CrashReportTest extends HostCase {

	/** Stores a report as ACRA's call of the registered sender does on a crash; returns what was stored. */
	private String crash(RalnevanApplication app, String trace) throws Exception {
		CrashReportData report = new CrashReportData();
		report.put(ReportField.STACK_TRACE, trace);
		new RalnevanReportSender(app).send(app, report);
		return stored(app);
	}

	private String stored(RalnevanApplication app) {
		SharedPreferences sp = app.getSharedPreferences(RalnevanReportSender.CRASH_REPORT, Context.MODE_PRIVATE);
		return sp.getString(RalnevanReportSender.CRASH_REPORT, null);
	}

	@Test
	public void postsAStoredReportOnTheNextStartUpAndKeepsItWhenTheUploadFails() throws Exception {
		start(INIT_CN);
		RalnevanApplication app = (RalnevanApplication) RuntimeEnvironment.getApplication();
		String report = crash(app, "java.lang.IllegalStateException: boom");
		assertTrue(report.contains("boom"));
		// the next start-up uploads it 10 s later and clears it once the stand-in has answered
		app.onCreate();
		host.run("wait 10000");
		assertEquals(1, host.server.callsTo("/sdk/crash").size());
		assertEquals(report, host.server.callsTo("/sdk/crash").get(0).body);
		assertEquals("", stored(app));
		// no answer: the report stays for the start-up after
		report = crash(app, "java.lang.IllegalStateException: again");
		host.server.stop();
		app.onCreate();
		host.run("wait 10000");
		assertEquals(report, stored(app));
	}
}
