package com.ralnevan.android.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.cn.utils.Utility;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class CommunityCommandsTest extends HostCase {

	@Test
	public void runsThePagesCommands() throws Exception {
		start(INIT_CN, "checkLoginStatus", "launchDashboardWithHomePage",
				"page ngcore:///logout", "press Cancel");
		assertTrue(host.saw("DIALOG Notice | Do you really want to quit? [Cancel] [OK]"));

		host.run("page ngcore:///out?url=http%3A%2F%2Fexample.com%2Fnews");
		assertTrue(host.saw("INTENT android.intent.action.VIEW http://example.com/news"));

		host.run("page file://http://example.org/app.apk");
		assertTrue(host.saw("INTENT android.intent.action.VIEW http://example.org/app.apk"));

		host.run("page ngcore:///can_launch?url=http%3A%2F%2Fexample.com%2F");
		// can_launch answers by loading a javascript: URL into the page's WebView, with 1 as the
		// result for this URL.
		assertEquals("javascript:can_launch(1);", lastLoadedUrl());

		host.run("page ngcore:///push_toast?text=hello");
		assertTrue(host.saw("TOAST hello"));

		host.run("page ngcore:///switch_account?switch_complete=1&user_id=10002&token=t2&nickname=bob");
		assertTrue(host.saw("DIALOG Switch account | You have switched to another account. [OK]"));
		// Only after OK does the callback report success, the activity close and the token from
		// the query replace the stored one.
		host.run("press OK");
		assertTrue(host.saw("UnitySendMessage RalnevanCallback SwitchAccount {\"success\":true}"));
		assertTrue(host.saw("CLOSED RalnevanActivity"));
		assertEquals("t2", Utility.readToken().getToken());
	}

	/** The URL the current screen's WebView loaded last. */
	static String lastLoadedUrl() {
		return shadowOf((WebView) find(Ralnevan.getCurrentActivity().getWindow().getDecorView())).getLastLoadedUrl();
	}

	private static View find(View view) {
		// The loop runs only while view is a ViewGroup that is not itself a WebView, so the search
		// stops at the first WebView in depth-first, child order.
		for (int i = 0; !(view instanceof WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		// The view itself is returned when it is a WebView, otherwise null when no child matched.
		return view instanceof WebView ? view : null;
	}
}
