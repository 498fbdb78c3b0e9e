package com.ralnevan.android;

import android.app.Application;

import com.ralnevan.android.cn.nativelogin.entity.MenubarEntity;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The application class: hands crash reports to RalnevanReportSender and keeps the alliance's
 * menubar settings.
 */
@ReportsCrashes
public class RalnevanApplication extends Application {
	private MenubarEntity mMenubarEntity = null;

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		// Creating the sender also uploads a report stored by an earlier crash.
		ACRA.getErrorReporter().setReportSender(new RalnevanReportSender(this));
	}

	/**
	 * @return the menubar settings the alliance set, or null
	 */
	public MenubarEntity getMenubarEntity() {
		return mMenubarEntity;
	}
}
