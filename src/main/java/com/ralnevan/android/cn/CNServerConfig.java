/*
 * Server configuration whose refresh reloads its addresses from the installed HostConfig.
 */
package com.ralnevan.android.cn;

import com.ralnevan.android.HostConfig;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.MLog;

/**
 * ServerConfig of CN and TW: the addresses are those of the installed HostConfig.
 */
public class CNServerConfig extends ServerConfig {
    private static final String TAG = "CNServerConfig";

    public CNServerConfig(Ralnevan.Region region) {
        super(region);
    }

    @Override
    public void refresh() {
        try {
            // If HostConfig.getInstance throws, useHosts is never reached, so this refresh leaves
            // the current addresses as they were.
            useHosts(HostConfig.getInstance());
        } catch (SDKException e) {
            MLog.e(TAG, "HostConfig is not initialized.", e);
        }
    }
}
