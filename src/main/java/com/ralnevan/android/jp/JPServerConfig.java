/*
 * On each refresh it builds the built-in hosts for the current server mode. For RESERVED0 only, it
 * then overlays the host config read from the development config. The result is installed with
 * useHosts.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.HostConfig;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.utils.MLog;

import org.json.JSONObject;

/**
 * ServerConfig of JP, which installs no HostConfig: its hosts are built in per mode. In RESERVED0 the
 * development config's regions.JP.hostConfig replaces them.
 */
public class JPServerConfig extends ServerConfig {
    private static final String TAG = "JPServerConfig";

    public JPServerConfig(Ralnevan.Region region) {
        super(region);
    }

    @Override
    public void refresh() {
        HostConfig hosts = new HostConfig() {
            @Override
            public void loadConfig(Ralnevan.ServerMode mode) {
                // PRODUCTION uses "ralnevan.jp", and every other mode uses "sandbox.ralnevan.jp".
                useDomain(mode == Ralnevan.ServerMode.PRODUCTION ? "ralnevan.jp" : "sandbox.ralnevan.jp");
            }
        };
        hosts.loadConfig(getServerMode());
        // The development overlay applies only in RESERVED0; in every other mode the built-in
        // hosts are used unchanged.
        if (getServerMode() == Ralnevan.ServerMode.RESERVED0) {
            JSONObject developmentHosts = loadDevelopmentHosts();
            if (developmentHosts != null) {
                // Loaded after loadConfig, so the hosts given in the JSON replace the built-in
                // ones.
                hosts.loadConfigFromJson(developmentHosts);
            }
        }
        useHosts(hosts);
    }

    /**
     * Walks regions, then the region's name, then hostConfig; for example
     * {"regions":{"JP":{"hostConfig":{...}}}}. If any level is missing, the result is null.
     */
    private JSONObject loadDevelopmentHosts() {
        JSONObject developmentConfig = Ralnevan.loadDevelopmentConfig(ActivityStorage.getInstance().getCurrent());
        JSONObject hostConfig = null;
        if (developmentConfig != null) {
            JSONObject regions = developmentConfig.optJSONObject("regions");
            if (regions != null) {
                JSONObject regionInfo = regions.optJSONObject(getRegion().toString());
                if (regionInfo != null) {
                    hostConfig = regionInfo.optJSONObject("hostConfig");
                }
            }
        }
        if (hostConfig == null) {
            MLog.v(TAG, "no development host config, built-in hosts are used.");
        }
        return hostConfig;
    }
}
