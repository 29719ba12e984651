/*
 * Singleton that decrypts the license file, reads app identifiers from it and resolves four server
 * settings. For the DNS, auth and config gateways and the H5 host suffix, a non-empty value cached
 * in shared preferences wins over the license. Whatever results is written back to the cache.
 * Setters update a field and its cache entry together. Getters return whatever the last init left;
 * if decryption never succeeded, APP_KEY and LIGHT_ID stay null and the other fields stay empty.
 */
package com.wellebex.gmubase.network;

import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import org.json.JSONObject;

/**
 * Lisense文件解析
 * 
 */

public class GMULicenseManager {
	private static GMULicenseManager mInstance;
	
	/**
	 * Static, so a path passed to init replaces this default for every later call that passes an
	 * empty path.
	 */
	private static String licensePath = "LIGHT_LICENSE";
	
	private String LICENSE_APP_ID = "";
	
	private String APP_KEY = null;
	private String SERVER_AUTH_GW = "";
	private String SERVER_CONFIG_GW = "";
	private String CRASH_PREFIX = "";
	private String SERVER_DNS_GW = "";
	private String H5HOST_SUFFIX = "";
	private String LIGHT_ID = null;
	private String TIMESTAMP = "";

	private GMULicenseManager() {

	}
	
	/**
	 * Errors are caught and logged, never thrown, so callers cannot tell failure from success
	 * except through the getters.
	 */
	public void init(String path){
		if (!TextUtils.isEmpty(path)){
			licensePath = path;
		}

		JSONObject license = null;
		try {
			LogUtils.d("HSLight", "读取的LIGHT_LICENSE路径:" + licensePath);
			// If decryption or JSON parsing throws, control jumps to the catch with every field
			// unchanged, and license stays null.
			String jsonStr = EncryptUtils.decryptAES(licensePath, HybridCore.getInstance().getContext());
			license = new JSONObject(jsonStr);
			
			LogUtils.d("HSLight", "LIGHT_LICENSE文件解密成功");
			
			LICENSE_APP_ID = license.optString("appId", "");

			APP_KEY = license.optString("appKey", "");
			LIGHT_ID = license.optString("lightId", "");
			CRASH_PREFIX = license.optString("crashPrefix", "");
			// With no default given, a missing timestamp still yields an empty string.
			TIMESTAMP = license.optString("timestamp");
			
			SERVER_DNS_GW = SharedPreferencesManager.getStringPreferenceSaveValue("light_dnsgw_server");
			SERVER_AUTH_GW = SharedPreferencesManager.getStringPreferenceSaveValue("light_authgw_server");
			SERVER_CONFIG_GW = SharedPreferencesManager.getStringPreferenceSaveValue("light_configgw_server");
			H5HOST_SUFFIX = SharedPreferencesManager.getStringPreferenceSaveValue("light_h5_host_suffix");
			
			if(TextUtils.isEmpty(SERVER_DNS_GW)){
				SERVER_DNS_GW = license.optString("gwUrl", "");
			}
			if(TextUtils.isEmpty(SERVER_AUTH_GW)){
				SERVER_AUTH_GW = license.optString("authUrl", "");
			}
			// Example: cache empty, confUrl absent and authUrl "a" gives a config gateway of "a",
			// which is then cached.
			if(TextUtils.isEmpty(SERVER_CONFIG_GW)){
				String confUrl = license.optString("confUrl", "");
				if(TextUtils.isEmpty(confUrl)){
					SERVER_CONFIG_GW = SERVER_AUTH_GW;
				}else
					SERVER_CONFIG_GW = confUrl;
			}
			if(TextUtils.isEmpty(H5HOST_SUFFIX)){
				H5HOST_SUFFIX = license.optString("h5HostSuffix", "");
			}
			
			//第一次获取的值缓存下来 下次优先用缓存值   
			SharedPreferencesManager.setPreferenceValue("light_dnsgw_server", SERVER_DNS_GW);
			// Once these entries hold non-empty values, later inits ignore the license's gateway
			// URLs. Empty values are cached as empty, so the next init falls back to the license
			// again.
			SharedPreferencesManager.setPreferenceValue("light_authgw_server", SERVER_AUTH_GW);
			SharedPreferencesManager.setPreferenceValue("light_configgw_server", SERVER_CONFIG_GW);
			SharedPreferencesManager.setPreferenceValue("light_h5_host_suffix", H5HOST_SUFFIX);
			
		} catch (Exception e) {
			LogUtils.e("HSLight", e.getMessage());
		}

		// license is null only when decryption or parsing threw before the object was built.
		if(license == null){
			LogUtils.e("HSLight", "LIGHT_LICENSE文件解析失败!");
		}
		
	}

    /**
     * Lazily created on first use and then reused for the life of the process.
     */
    public static GMULicenseManager getInstance() {
        if (mInstance == null) {
            mInstance = new GMULicenseManager();
        }
        return mInstance;
    }
    
	public String getLicensePath() {
		return licensePath;
	}

	
	public String getLicenseAppId() {
		return LICENSE_APP_ID;
	}

	public String getServerDnsGw() {
		return SERVER_DNS_GW;
	}

	public String getServerAuthGw() {
		return SERVER_AUTH_GW;
	}

	public String getServerConfigGw() {
		return SERVER_CONFIG_GW;
	}

	public String getCrashPrefix() {
		return CRASH_PREFIX;
	}

	public String getAppKey() {
		return APP_KEY;
	}
	
	public String getLightId() {
		return LIGHT_ID;
	}

	public String getH5HostSuffix() {
		return H5HOST_SUFFIX;
	}

	/**
	 * Persisting at once keeps this value over the license's on the next init.
	 */
	public void setServerDnsGw(String serverDnsGw) {
		SERVER_DNS_GW = serverDnsGw;
		SharedPreferencesManager.setPreferenceValue("light_dnsgw_server", SERVER_DNS_GW);
	}

	public void setServerAuthGw(String serverAuthGw) {
		SERVER_AUTH_GW = serverAuthGw;
		SharedPreferencesManager.setPreferenceValue("light_authgw_server", SERVER_AUTH_GW);
	}

	public void setServerConfigGw(String serverConfigGw) {
		SERVER_CONFIG_GW = serverConfigGw;
		SharedPreferencesManager.setPreferenceValue("light_configgw_server", SERVER_CONFIG_GW);
	}

	public void setH5hostSuffix(String h5hostSuffix) {
		H5HOST_SUFFIX = h5hostSuffix;
		SharedPreferencesManager.setPreferenceValue("light_h5_host_suffix", H5HOST_SUFFIX);
	}
}
