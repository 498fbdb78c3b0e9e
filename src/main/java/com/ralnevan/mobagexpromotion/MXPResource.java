/*
 * Gives the promotion code one shared entry point for resource lookup, passing initialisation and
 * drawable lookups straight through to RalnevanResource's singleton.
 */
package com.ralnevan.mobagexpromotion;

import android.app.Activity;
import android.content.Context;

import com.ralnevan.android.cn.RalnevanResource;

/**
 * The promotion's resources, looked up by name through the SDK's RalnevanResource.
 */
public class MXPResource {
	private static MXPResource instance = null;

	/**
	 * Created lazily on the first call and then shared by every caller.
	 */
	public static MXPResource getInstance() {
		if (instance == null) {
			instance = new MXPResource();
		}
		return instance;
	}

	private MXPResource() {
	}

	public void initialize(Context context) {
		RalnevanResource.getInstance().initialize(context);
	}

	public void initialize(Activity activity, String resourceClassName) {
		RalnevanResource.getInstance().initialize(activity);
	}

	public int getDrawableForId(String name) {
		return RalnevanResource.getInstance().getDrawableForId(name);
	}
}
