/*
 * Base for the per-region start-up tests. It runs one initialization line, then checks that the
 * SDK reports itself initialized and that the API and crash URLs point at the host's server.
 * Finally it checks that the splash dialog closes after a 2 s wait, with onSplashComplete
 * delivered to a listener.
 */
package com.ralnevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ralnevan.android.cn.GlobalVAR;
import com.ralnevan.android.utils.RalnevanConstant;
import com.ralnevan.example.HostCase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Initialisation of one region in mode 2, as the game starts it. */
public abstract class StartUpCase extends HostCase {

	/** Runs the initialization line: the splash shows, ends after 2 s with onSplashComplete; the hosts are the stand-in's. */
	protected void initialisesWithTheSplash(String initialization) throws Exception {
		start(initialization);
		assertTrue(Ralnevan.isInitialized());
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertEquals(host.server.base(), GlobalVAR.API_SERVER);
		assertEquals(host.server.base() + "/sdk/crash", RalnevanConstant.CRASH_COLLECT_URL);
		final List<String> heard = new ArrayList<String>();
		// A dynamic proxy implements every PlatformListener method and records only each call's
		// name, so the test depends on no other callback.
		Ralnevan.addPlatformListener((Ralnevan.PlatformListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Ralnevan.PlatformListener.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						heard.add(method.getName());
						return null;
					}
				}));
		// The listener is added after start but before the wait, so it hears the splash end.
		host.run("wait 2000");
		assertFalse(splash.isShowing());
		assertTrue(heard.contains("onSplashComplete"));
	}
}
