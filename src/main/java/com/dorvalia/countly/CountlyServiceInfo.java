package com.dorvalia.countly;

public class CountlyServiceInfo {

	public static String CONFIG_URL = "";
	public static String URL = "";

	/**
	 * JS_SDK_PARAM is its query string and begins with "?".
	 */
	public static String JS_SDK_URL = "https://cdn.example/nc/countly.js"; //JS SDK 的url
	public  static  String JS_SDK_PARAM = "?debug=false&version=20.0.1"; // JS SDK config

}
