package com.ralnevan.android.jp;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.utils.MLog;

import org.json.JSONObject;

/**
 * ServerConfig of JP, which has no HostConfig: the hosts are built in per mode. In RESERVED0 the
 * development config's regions.JP.hostConfig replaces them.
 */
public class JPServerConfig extends ServerConfig {
    private static final String TAG = "JPServerConfig";

    public JPServerConfig(Ralnevan.Region region) {
        super(region);
    }

    @Override
    public void refresh() {
        String domain;
        if (getServerMode() == Ralnevan.ServerMode.PRODUCTION) {
            domain = "ralnevan.jp";
        } else {
            domain = "sandbox.ralnevan.jp";
        }
        mWebUrl = "http://www." + domain;
        mSslWebUrl = "https://www." + domain;
        mApiServer = "http://api." + domain;
        mApiSslServer = "https://api." + domain;
        mSocialApiUrl = "http://api." + domain + "/social/api";
        mCookieDomain = domain;

        if (getServerMode() == Ralnevan.ServerMode.RESERVED0) {
            loadDevelopmentHosts();
        }
    }

    private void loadDevelopmentHosts() {
        JSONObject developmentConfig = Ralnevan.loadDevelopmentConfig();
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
            return;
        }
        mWebUrl = hostConfig.optString("webUrl", mWebUrl);
        mSslWebUrl = hostConfig.optString("sslWebUrl", mSslWebUrl);
        mApiServer = hostConfig.optString("apiServer", mApiServer);
        mApiSslServer = hostConfig.optString("apiSslServer", mApiSslServer);
        mSocialApiUrl = hostConfig.optString("socialApiUrl", mSocialApiUrl);
        mCookieDomain = hostConfig.optString("cookieDomain", mCookieDomain);
    }
}
