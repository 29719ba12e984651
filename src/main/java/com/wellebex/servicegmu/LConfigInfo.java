/*
 * Holds four strings with getters and setters: h5HostSuffix, authUrl, gwUrl and confUrl. Each is
 * null until its setter is called, and nothing is checked on set.
 */
package com.wellebex.servicegmu;

public class LConfigInfo {
	private String h5HostSuffix;
	private String authUrl;
	private String gwUrl;
	private String confUrl;

	public String getGwUrl() {
		return gwUrl;
	}

	public void setGwUrl(String gwUrl) {
		this.gwUrl = gwUrl;
	}

	public String getAuthUrl() {
		return authUrl;
	}

	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

	public String getConfUrl() {
		return confUrl;
	}

	public void setConfUrl(String confUrl) {
		this.confUrl = confUrl;
	}

	public String getH5HostSuffix() {
		return h5HostSuffix;
	}

	public void setH5HostSuffix(String h5HostSuffix) {
		this.h5HostSuffix = h5HostSuffix;
	}
}
