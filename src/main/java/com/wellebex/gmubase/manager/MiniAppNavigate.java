/*
 * Routing helper for mini apps, shared as one lazily held instance. Keys are made unique by
 * appending "gmuMiniSuffix" and a random six-digit number, and getCurrentOriginalXUIKey strips
 * that suffix so the key HybridCore reports as current can be compared with a requested key. Keys
 * created for widget launches are cached per base key in "miniIdMap" through
 * MultiProcessDataHelper so later launches reuse them. allowJumpPath checks a target against the
 * current app's manifest pages and tabBar list.
 */
package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.net.URI;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：小程序路由管理类
 */
public class MiniAppNavigate {
	/**
	 * In-memory copy of the "miniIdMap" store; it is replaced whenever the store holds data and
	 * otherwise keeps earlier values.
	 */
	private HashMap<String, String> miniKeyMap = new HashMap<String, String>();

	private MiniAppNavigate() {
	}

	public static MiniAppNavigate getInstance() {
		return Holder.instance;
	}

	private static class Holder {
		private static MiniAppNavigate instance = new MiniAppNavigate();
	}


	/**
	 * Example: "appAgmuMiniSuffix550000" becomes "appA"; a key without the suffix is returned as
	 * is, and null or empty gives "".
	 */
	public String getCurrentOriginalXUIKey(String currentXUIkey) {
		String miniKey = currentXUIkey;
		if(TextUtils.isEmpty(currentXUIkey)){
			return "";
		}
		int index = currentXUIkey.indexOf("gmuMiniSuffix");
		if (miniKey.contains("gmuMiniSuffix")) {
			miniKey = currentXUIkey.substring(0, index);
		}

		return miniKey;
	}

	/**
	 * 获取到缓存的miniKeyMap map中保存 miniKey:缓存的xuiKey
	 */
	public HashMap<String, String> getMiniKeyMap() {
		// When the store is empty, the in-memory map is returned unchanged rather than cleared.
		String miniKeyMapDate = MultiProcessDataHelper.getInstance().get("miniIdMap");
		if (!TextUtils.isEmpty(miniKeyMapDate)) {
			miniKeyMap = (HashMap<String, String>) GmuUtils.transStringToMap(miniKeyMapDate);
		}

		return miniKeyMap;
	}

	/**
	 * 缓存对应的xuiId和miniKey
	 */
	public void setMiniKey(String xuiKey, String miniKey) {
		String miniKeyMapDate = MultiProcessDataHelper.getInstance().get("miniIdMap");
		if (!TextUtils.isEmpty(miniKeyMapDate)) {
			miniKeyMap = (HashMap<String, String>) GmuUtils.transStringToMap(miniKeyMapDate);
		}
		// The entry is keyed by the stripped key, and a null miniKey is stored as "".
		if (miniKey == null) {
			miniKeyMap.put(getCurrentOriginalXUIKey(xuiKey), "");
		} else {
			miniKeyMap.put(getCurrentOriginalXUIKey(xuiKey), miniKey);
		}

		MultiProcessDataHelper.getInstance().set("miniIdMap", GmuUtils.transMapToString(miniKeyMap));
	}

	/** 获取要加载的小程序页面path */
	public String getPagePath(JSONObject jsonObject) {
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		}

		String pagePath = "";
		// With "id" the page comes from "path"; otherwise from the part of "startPage" after "#",
		// e.g. "index.html#pages/home" gives "pages/home". A "#" at position 0 or no "#" gives "".
		if (jsonObject.has("id")) {
			pagePath = jsonObject.optString("path");
		} else {
			String startPage = jsonObject.optString("startPage");
			if (!TextUtils.isEmpty(startPage)) {
				int index = startPage.indexOf("#");
				if (index > 0) {
					pagePath = startPage.substring(index + 1);
				}
			}
		}

		return pagePath;
	}

	/**
	 * 当前加载的是否是同一key的小程序
	 */
	public boolean navigateSubPage(String xuiKey, boolean jsonFromWidget) {

		// True only when the stripped current key equals xuiKey and the stored launch mode
		// (default true) equals jsonFromWidget.
		String currentMiniKey = HybridCore.getInstance().getCurretnXUIKey();
		currentMiniKey = getCurrentOriginalXUIKey(currentMiniKey);

		boolean isAllow = (MiniAppInfo.getMiniAppLaunchMode
				(currentMiniKey) == jsonFromWidget) && (currentMiniKey.equals(xuiKey));

		return isAllow;
	}

	/** 当前加载的是否为同key的独立小程序 */
	public boolean launchSameKeyStandaloneMini(String key, boolean from) {

		// True only when the current key's stored mode is false, from is true and the stripped
		// current key equals key.
		String curKey = HybridCore.getInstance().getCurretnXUIKey();
		curKey = getCurrentOriginalXUIKey(curKey);
		boolean isAllow = (!MiniAppInfo.getMiniAppLaunchMode
				(curKey)) && (from == true) && (curKey.equals(key));

		return isAllow;
	}

	/** 当前加载的是否为同key小程序 */
	public boolean launchSameKeyMini(String XUIKey) {
		// True when a page manager exists for this key and holds at least one page.
		if (HybridCore.getInstance().getMiniAppPageManagers() == null ||
				HybridCore.getInstance().getMiniAppPageManager(XUIKey) == null) {
			return false;
		}

		boolean isExistStackTop = HybridCore.getInstance().getMiniAppPageManager(XUIKey).getPageCount() > 0;

		return isExistStackTop;
	}

	/**
	 * 当前小程序要新打开一个小程序的时候，需要重新设置key的唯一
	 * 1.前台的小程序打开一个新的小程序；
	 */

	public String createNewMiniKey(String key, boolean jsonFromWidget) {
		// Passes key as both the lookup key and the base of the new key.
		String newKey = getFinalMiniKey(key, key, jsonFromWidget);
		return newKey;
	}

	/**
	 * 校验是否可以跳转到当前path
	 */
	public boolean allowJumpPath(String jumpPageUrl) {

		// The target is allowed only when its raw path is a key in the manifest "pages" object and
		// is not any tabBar "pagePath"; URI.create throws IllegalArgumentException on malformed
		// input.
		String currentMiniKey = HybridCore.getInstance().getCurretnXUIKey();
		currentMiniKey = getCurrentOriginalXUIKey(currentMiniKey);

		JSONObject appJson = HybridCore.getInstance().getMiniManifestConfig(currentMiniKey);
		JSONObject tabBar = appJson.optJSONObject("tabBar");
		if (tabBar == null) {
			tabBar = new JSONObject();
		}
		JSONArray tabList = tabBar.optJSONArray("list");

		//获取已配置的页面路径
		JSONObject pages = appJson.optJSONObject("pages");
		URI uri = URI.create(jumpPageUrl);
		String targetPath = uri.getRawPath();

		boolean pageExist = false;
		if (pages != null && pages.has(targetPath)) {
			//已存在该路径对应的页面
			pageExist = true;
		}

		if (tabList != null) {
			for (int i = 0; i < tabList.length(); i++) {
				JSONObject json = tabList.optJSONObject(i);
				if (json != null) {
					String desPath = JOSNUtil.optString(json, "pagePath").trim();
					if (targetPath.equals(desPath)) {
						//tabBar中存在该页面的路径，不能执行跳转。
						return false;
					}
				}
			}

			//页面存在，并且不是tabBar中的页面，允许跳转
			return pageExist;
		} else {
			//当前小程序未配置tabBar，允许跳转
			return pageExist;
		}
	}

	/**
	 * @param jsonFromWidget true: 从广场获取的小程序，false:来源于其他通道
	 */
	private String getFinalMiniKey(String key, String initialKey, boolean jsonFromWidget) {
		// Math.random() * 9 + 1 lies in [1, 10), so the suffix is 100000 to 999999; e.g. 0.5 gives
		// 550000. Widget launches reuse the cached key for this base key or create and cache one,
		// while other launches always get a fresh key that is not cached.
		String newKey;
		if (jsonFromWidget) {
			if (TextUtils.isEmpty(getMiniKeyMap().get(key))) {
				newKey = initialKey + "gmuMiniSuffix" + (int) ((Math.random() * 9 + 1) * 100000);
				setMiniKey(key, newKey);
				LogUtils.d("HJR", "打开存在的key的独立小程序,新建一个key=" + newKey);
			} else {
				newKey = getMiniKeyMap().get(key);
				LogUtils.d("HJR", "打开存在的key的独立小程序,使用缓存key=" + newKey);
			}
		} else {
			newKey = initialKey + "gmuMiniSuffix" + (int) ((Math.random() * 9 + 1) * 100000);
			LogUtils.d("HJR", "打开存在的key的非独立小程序,新建一个key=" + newKey);
		}
		return newKey;
	}


}
