// Stand-in for the maker's channel sign-in and billing aggregator: no alliance, so the SDK's own menubar, logout and quit run.
package com.denachina.alliance;

import android.app.Activity;
import android.content.Intent;

public class RalnevanAlliance {
	private static RalnevanAlliance instance = null;

	public static synchronized RalnevanAlliance getInstance() {
		if (instance == null) {
			instance = new RalnevanAlliance();
		}
		return instance;
	}

	public boolean hasMenubar() {
		return false;
	}

	public boolean executeLogout(Activity activity) {
		return false;
	}

	public boolean quitAlliance(Activity activity, RalnevanAllianceQuitCompleteListener listener) {
		return false;
	}

	public void execute(Activity activity, String url, String userAgent, String cookieDomain) {
	}

	public void showMenubar(Activity activity) {
	}

	public void showMenubar(Activity activity, int menubarType) {
	}

	public void hideMenubar(Activity activity) {
	}

	public void setCurrentActivity(Activity activity) {
	}

	public void setExtData(Activity activity, String extData) {
	}

	public void onCreate(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onRestart(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
