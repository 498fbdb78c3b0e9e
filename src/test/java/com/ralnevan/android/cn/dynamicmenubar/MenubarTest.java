/*
 * Checks the dynamic menubar: it shows after login, requests its menu with the user, app, device
 * and version, puts its icon at a chosen corner, and hides and shows on command. It also checks
 * that it opens items and that a login, a logout and a new login leave exactly one bar in the
 * window. The helpers measure screen positions, find a shown view by its text or content
 * description, and count DynamicMenuBar views in a tree.
 */
package com.ralnevan.android.cn.dynamicmenubar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.example.HostCase;

import org.junit.Test;

public class MenubarTest extends HostCase {

	@Test
	public void showsAfterLoginMovesHidesOpensRechargeAndComesBackAfterANewLogin() throws Exception {
		start(INIT_CN, "checkLoginStatus");
		DynamicMenuBar bar = Ralnevan.getMenuBar();
		assertTrue(bar.isShown());
		String calls = host.server.calls.toString();
		assertTrue(calls.contains("/sdk/menu/list?user_id=10001&app_id=12000001&device_id="));
		// The query ends with the SDK version and the affcode, which here equals the user id
		// 10001.
		assertTrue(calls.contains("&version=" + Ralnevan.getSdkVersion() + "&affcode=10001"));
		View icon = find(bar, "Menu");
		// At first the icon sits at the bar's top-left corner.
		assertEquals(screenLeft(bar), screenLeft(icon));
		assertEquals(screenTop(bar), screenTop(icon));
		// the stand-in's unread count on the icon
		assertTrue(find(bar, "2") != null);

		host.run("setRalnevanToolBarLocation 3");
		// Location 3 puts the icon at the bottom-right corner. For example, a bar at x 0 and 100
		// wide with a 40-wide icon at x 60 gives 60 - 0 + 40 = 100.
		assertEquals(bar.getWidth(), screenLeft(icon) - screenLeft(bar) + icon.getWidth());
		assertEquals(bar.getHeight(), screenTop(icon) - screenTop(bar) + icon.getHeight());
		host.run("setRalnevanToolBarVisibility false", "tap Menu");
		assertFalse(bar.isShown());
		// While the bar is hidden, find skips it, so the host reports that no Menu view is there
		// to tap.
		assertTrue(host.saw("no view Menu"));
		host.run("setRalnevanToolBarVisibility true");
		assertTrue(bar.isShown());

		// The menu items are shown only after the icon is tapped.
		assertTrue(find(bar, "Recharge") == null);
		host.run("tap Menu");
		for (String item : new String[] { "Messages", "Recharge", "Customer service" }) {
			assertTrue(item, find(bar, item) != null);
		}
		host.run("tap Recharge");
		assertTrue(host.saw("INTENT .RalnevanActivity url=" + host.server.base() + "/_coin_hist?"));

		// a second login keeps the one menubar
		host.run("back", "checkLoginStatus");
		// A repeated login reuses the same bar object and does not add a second one.
		assertTrue(bar == Ralnevan.getMenuBar());
		assertEquals(1, count(host.activity().getWindow().getDecorView()));

		// logout removes it; the next login shows it again, still one
		host.run("Logout", "press OK");
		// After logout the window holds no bar at all.
		assertEquals(0, count(host.activity().getWindow().getDecorView()));
		host.run("checkLoginStatus", "tap Menu");
		assertTrue(find(Ralnevan.getMenuBar(), "Messages") != null);
		assertEquals(1, count(host.activity().getWindow().getDecorView()));
	}

	private static int screenLeft(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[0];
	}

	private static int screenTop(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	/** The shown view with that text or content description. */
	private static View find(View view, String label) {
		// A TextView is matched by its text, and any other view by its content description.
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
		// isShown fails for a view or ancestor that is not visible, so items of a hidden bar or
		// closed menu are not found. contentEquals compares characters for any CharSequence.
		if (view.isShown() && text != null && label.contentEquals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int count(View view) {
		// A bar nested inside another would be counted too, since the walk goes on into children.
		int n = view instanceof DynamicMenuBar ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			n += count(((ViewGroup) view).getChildAt(i));
		}
		return n;
	}
}
