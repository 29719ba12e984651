/*
 * Holds one crash record, which getEvent turns into JSON with Gson, using these field names as the
 * keys; the sixteen names match CountlyInfo.CRASH_LIST. Gson reads the private fields directly, so
 * the getters and setters play no part in the output. By default Gson leaves out null String
 * fields but always writes the numeric ones, so a record with only AppVersion set to "1.2" gives
 * AppVersion "1.2" along with BuildNo, CrashTime and StartTime as 0.
 */
package com.dorvalia.countly;

import com.google.gson.Gson;

public class CrashBase {
	/**
	 * Field names keep their capital letters because Gson uses them unchanged as JSON keys.
	 */
	private String AppVersion;		// app版本
	private int BuildNo;
	private String SysInfo;         // Android, android OS versions etc ..
	private String FWVersion;

	public String getFWVersion() {
		return FWVersion;
	}

	protected void setFWVersion(String FWVersion) {
		this.FWVersion = FWVersion;
	}

	private String Component;       // components info

	private String Channel;         // 渠道号

	/**
	 * Protected, so only this package and subclasses can create records.
	 */
	protected CrashBase() {

	}

	protected String getAppVersion() {
		return AppVersion;
	}

	protected void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	protected int getBuildNo() {
		return BuildNo;
	}

	protected void setBuildNo(int buildNo) {
		BuildNo = buildNo;
	}

	protected String getSysInfo() {
		return SysInfo;
	}

	protected void setSysInfo(String sysInfo) {
		SysInfo = sysInfo;
	}


	protected long getCrashTime() {
		return CrashTime;
	}

	protected void setCrashTime(long crashTime) {
		CrashTime = crashTime;
	}

	protected String getCrashType() {
		return CrashType;
	}

	protected void setCrashType(String crashType) {
		CrashType = crashType;
	}

	protected String getComponent() {
		return Component;
	}

	protected void setComponent(String component) {
		Component = component;
	}

	protected String getChannel() {
		return Channel;
	}

	protected void setChannel(String channel) {
		Channel = channel;
	}

	protected String getUserID() {
		return UserID;
	}

	protected void setUserID(String userID) {
		UserID = userID;
	}

	protected long getStartTime() {
		return StartTime;
	}

	protected void setStartTime(long startTime) {
		StartTime = startTime;
	}

	protected String getCrashFile() {
		return CrashFile;
	}

	protected void setCrashFile(String crashFile) {
		CrashFile = crashFile;
	}

	private long CrashTime;   		// 上报的时间
	private String CrashType;
	private String UserID;
	private long StartTime;     	// 启动的时间
	private String CrashFile;


	/**
	 * 返回数据
	 * @return JSON string
	 */
	public String getEvent() {
		// A new Gson is made on each call; any field added to this class shows up in the JSON
		// under its exact name.
		Gson gson = new Gson();
		String result = gson.toJson(this);
		return result;
	}


	public String getType() {
		return Type;
	}


	public void setType(String type) {
		Type = type;
	}


	private String Type;

	private String BUserID;

	public String getBUserID() {
		return BUserID;
	}


	public void setBUserID(String BUserID) {
		this.BUserID = BUserID;
	}


	private String UserName;     // 用户名称

	public String getUserName() {
		return UserName;
	}


	public void setUserName(String userName) {
		this.UserName = userName;
	}


	private String SessionID;    // 会话ID

	public String getSessionID() {
		return SessionID;
	}


	public void setSessionID(String sessionID) {
		this.SessionID = sessionID;
	}


	public String getCrashSource() {
		return CrashSource;
	}


	public void setCrashSource(String crashSource) {
		this.CrashSource = crashSource;
	}

	private String CrashSource;

}
