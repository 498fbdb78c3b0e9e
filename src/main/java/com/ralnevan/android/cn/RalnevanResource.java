/*
 * Singleton that resolves resources by name in the host app's package, so SDK code can reach ids,
 * strings, layouts, drawables and xml files without compiled R references.
 */
package com.ralnevan.android.cn;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks up the SDK's resources by name in the host app's package.
 */
public class RalnevanResource {
    private static RalnevanResource instance = null;

    private Context mContext = null;

    public static synchronized RalnevanResource getInstance() {
        if (instance == null) {
            instance = new RalnevanResource();
        }
        return instance;
    }

    /**
     * Every lookup uses the stored context, so initialize must run before any of them, and a later
     * call replaces it.
     */
    public void initialize(Context context) {
        mContext = context;
    }

    public void initialize(Activity activity) {
        mContext = activity;
    }

    /**
     * getIdentifier returns 0 when no resource has that name and type, so getString and
     * getLayoutForView then fail with a not-found exception rather than returning null.
     */
    private int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public String getString(String name) {
        return mContext.getResources().getString(getIdentifier(name, "string"));
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayoutForId(String name) {
        return getIdentifier(name, "layout");
    }

    public View getLayoutForView(String name) {
        return LayoutInflater.from(mContext).inflate(getLayoutForId(name), null);
    }

    public int getDrawableForId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getXmlForId(String name) {
        return getIdentifier(name, "xml");
    }
}
