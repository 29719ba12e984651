/*
 * Keeps a map from mini-program key to package info (key, version and display fields) as a JSON
 * string in multi-process storage, and resolves each key to a local directory laid out as
 * root/key/version/. Reads and writes of that map reload it from storage into the static
 * CurrentLMAPackageInfos first, while checkLMAContain and getMatchedUrlFromLocalFiles read only
 * that in-memory copy, so their answers depend on the last reload. When stored info is missing or
 * its directory is gone, the lookup falls back to scanning the key's folder for the highest
 * version directory. The same storage also holds per-key maps of digest status, encrypted
 * manifests and config strings; manifests are decrypted on read and kept in an in-memory cache. A
 * package file can be checked against a decrypted expected MD5, and protected package names are
 * handed on to GmuOfflinePackManager.
 */
package com.wellebex.update;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonStreamParser;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.MiniAppNavigate;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LMAPackManager {
	/**
	 * Root folder for package directories; shared by all callers and changed only by
	 * reSetPackageDirectory.
	 */
	private static String LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
	private static LMAPackManager mInstance;
	private static final String tag = LMAPackManager.class.getSimpleName();
	/**
	 * In-memory copy of the stored package-info map, keyed by the normalized key; it is replaced
	 * by a fresh parse of storage on each get, save or delete.
	 */
	private static JSONObject CurrentLMAPackageInfos = new JSONObject();

	/**
	 * Storage key under which the package-info map is saved as one JSON string.
	 */
	private static final String LMA_PACKAGE_MAP = "json_lma_packages";

	//小程序manifest集合
	private static ConcurrentHashMap<String, String> MANIFestCACHE = new ConcurrentHashMap<>();
	//小程序是否完成安全性校验结果集合
	private static final String MINI_DIGEST_MAP = "mini_digest_map";
	//小程序 manifest 信息集合
	private static final String MINI_HASH_JSON = "mini_hash_json";
	/**
	 * Storage key for the per-key config strings written by updateMiniGmuConfigJSON.
	 */
	private static final String MINI_CONFIG_JSON = "mini_config_json";

	private LMAPackManager() {
		//init data from storage
		String infoJson = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

		// transStringToJson returns an empty object for empty or invalid text, so a first run
		// starts with an empty map.
		CurrentLMAPackageInfos = transStringToJson(infoJson);
		if (CurrentLMAPackageInfos == null) {
			CurrentLMAPackageInfos = new JSONObject();
		}
	}

	public static LMAPackManager getInstance() {
		if (mInstance == null) {
			mInstance = new LMAPackManager();
		}
		return mInstance;
	}

	/**
	 * A null or empty argument restores the default root; only later path lookups see the change.
	 */
	public void reSetPackageDirectory(String directory) {
		if (!TextUtils.isEmpty(directory)) {
			LMA_PACKAGES_DIR = directory;
		} else {
			LMA_PACKAGES_DIR = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "stream";
		}
	}

	/**
	 * Parses the first JSON value in the file with Gson's stream parser and converts it to an
	 * org.json object; a missing file or bad JSON is logged and gives null.
	 */
	public JSONObject loadManifest(String filePath) {
		JSONObject retJson = null;
		FileInputStream fileStream = null;
		InputStream fileInputStream = null;
		try {
			fileStream = new FileInputStream(filePath);
			fileInputStream = new BufferedInputStream(fileStream);
			JsonElement jsonElement = new JsonStreamParser(new InputStreamReader(fileStream)).next();
			retJson = new JSONObject(jsonElement.toString());
		} catch (Exception e) {
			LogUtils.w(tag, "loadManifest " + filePath + " failed!");
		} finally {
			// Closing the buffered wrapper also closes the underlying stream, and a second close
			// of a FileInputStream does nothing, so both closes can run.
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception exception) {
					LogUtils.e("exception", exception.getMessage());
				}
			}

			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception exception) {
					LogUtils.e("exception", exception.getMessage());
				}
			}
		}
		return retJson;
	}

	/**
	 * 获取小程序的基本信息
	 *
	 * @param mpKey
	 * @return
	 */
	public JSONObject getLMAPackageInfo(String mpKey) {
		// Stored entries are keyed by the original key, so every lookup normalizes it first.
		mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(mpKey);
		JSONObject jsonObject = null;
		String infoJson = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

		// Reloading here makes entries written by another process visible to checkLMAContain,
		// which reads only the in-memory copy.
		CurrentLMAPackageInfos = transStringToJson(infoJson);

		if (CurrentLMAPackageInfos == null) {
			CurrentLMAPackageInfos = new JSONObject();
		}

		if (checkLMAContain(mpKey)) {//正常流程
			jsonObject = CurrentLMAPackageInfos.optJSONObject(mpKey);
		} else {//特殊流程
			// Without a stored entry, the path comes from the directory scan, and a trailing
			// separator lets the file name be appended, e.g. root/key/1.2.0/manifest.json.
			String mpkeyDir = getMatchedUrlFromLocalFiles(mpKey);
			String manifestPath = mpkeyDir + "manifest.json";
			File manifestFile = new File(manifestPath);
			if (manifestFile.exists()) {
				JSONObject manifestObject = null;
				try {
					manifestObject = loadManifest(manifestFile.getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The manifest must carry an mpInfo object with mpKey and version; only then is a
				// five-field info object built from it, and that object is returned but not saved.
				if (manifestObject != null && manifestObject.has("mpInfo")) {
					//获取manifest文件中的小程序信息
					JSONObject gmuMpInfo = manifestObject.optJSONObject("mpInfo");
					//判断mpInfo有效性，如无效则不返回状态
					if (gmuMpInfo != null && JOSNUtil.toString(gmuMpInfo, "mpKey") != null && JOSNUtil.toString(gmuMpInfo, "version") != null) {

						jsonObject = new JSONObject();
						try {
							jsonObject.put("mpKey", JOSNUtil.optString(gmuMpInfo, "mpKey"));
							jsonObject.put("version", JOSNUtil.optString(gmuMpInfo, "version"));
							jsonObject.put("showName", JOSNUtil.optString(gmuMpInfo, "showName"));
							jsonObject.put("icon", JOSNUtil.optString(gmuMpInfo, "icon"));
							jsonObject.put("introduction", JOSNUtil.optString(gmuMpInfo, "introduction"));

						} catch (JSONException e) {
							LogUtils.i(tag, "getLMAPackageInfo: make jsonObject fail");
						}
					}
				}
			}
		}

		// Null here means neither a stored entry nor a usable manifest was found.
		LogUtils.i(tag, "本地小程序信息 mpKey=" + mpKey + "信息:" + (jsonObject == null ? "null" : jsonObject.toString()));
		return jsonObject;
	}

	/**
	 * Reloads, puts and writes back the whole map; an existing entry for the key is replaced, and
	 * a null appInfo removes the key, as org.json put does with null.
	 */
	public void saveLMAPackageInfo(String mpKey, JSONObject appInfo) {
		mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(mpKey);
		// save to memory and storage
		String infoJson = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

		/**刷新本地内存**/
		CurrentLMAPackageInfos = transStringToJson(infoJson);

		if (CurrentLMAPackageInfos == null) {
			CurrentLMAPackageInfos = new JSONObject();
		}
		try {
			CurrentLMAPackageInfos.put(mpKey, appInfo);
			String result = CurrentLMAPackageInfos.toString();

			MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, result);

			LogUtils.i(tag, "保存小程序信息 mpKey=" + mpKey + "信息:" + result);
		} catch (Exception e) {
			LogUtils.e(tag, "保存小程序信息失败 mpKey=" + mpKey + "信息:" + (appInfo == null ? "" : appInfo.toString()));
		}
	}

	/**
	 * Same reload, change and write cycle as saving; removing a key that is not present rewrites
	 * the map unchanged.
	 */
	public void deleteLMAPackageInfo(String mpKey) {
		mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(mpKey);
		// save to memory and storage

		String infoJson = MultiProcessDataHelper.getInstance().get(LMA_PACKAGE_MAP);

		/**刷新本地内存**/
		CurrentLMAPackageInfos = transStringToJson(infoJson);
		if (CurrentLMAPackageInfos == null) {
			CurrentLMAPackageInfos = new JSONObject();
		}
		try {
			String result = "";
			CurrentLMAPackageInfos.remove(mpKey);
			result = CurrentLMAPackageInfos.toString();

			MultiProcessDataHelper.getInstance().set(LMA_PACKAGE_MAP, result);

			LogUtils.i(tag, "删除小程序信息 mpKey=" + mpKey + "信息:" + result);
		} catch (Exception e) {
			LogUtils.e(tag, "删除小程序信息失败 mpKey=" + mpKey);
		}
	}

	/**
	 * 只检索本地缓存信息 不会主动触发网络加载
	 *
	 * @param mpKey
	 * @return
	 */
	public boolean checkLMAContain(String mpKey) {
		// Reads only the in-memory map, so a key saved by another process shows up only after a
		// method that reloads from storage has run.
		mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(mpKey);
		boolean result = false;
		if (!TextUtils.isEmpty(mpKey) && CurrentLMAPackageInfos != null && CurrentLMAPackageInfos.has(mpKey)) {
			result = true;
		}

		return result;
	}

	/**
	 * 获取为小程序指定版本的路径
	 *
	 * @param mpKey
	 * @return
	 */
	public String getMatchedUrlFromLocalFiles(String mpKey) {

		String path = "";

		mpKey = MiniAppNavigate.getInstance().getCurrentOriginalXUIKey(mpKey);

		try {

			// A null or empty key yields an empty path.
			if (TextUtils.isEmpty(mpKey)) {
				return path;
			}

			/**检索本地缓存是否包含小程序信息**/
			if (CurrentLMAPackageInfos != null && CurrentLMAPackageInfos.has(mpKey)) {
				JSONObject jsonObject = CurrentLMAPackageInfos.optJSONObject(mpKey);
				String targetVersion = "";
				String appPackId = "";
				if (jsonObject != null) {
					appPackId = jsonObject.optString("mpKey", "");
					targetVersion = jsonObject.optString("version", "");
				}
				// With both fields present, the directory root/appPackId/version is checked and,
				// if it exists, root/key/version/ is returned.
				if (!TextUtils.isEmpty(appPackId) && !TextUtils.isEmpty(targetVersion)) {

					File mpDirFile = new File(LMA_PACKAGES_DIR + File.separator + appPackId + File.separator + targetVersion + File.separator);
					if (mpDirFile.exists()) {
						path = LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + targetVersion + File.separator;

						LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + targetVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + path);

					} else {

						LogUtils.i(tag, "此mpKey=" + mpKey + "version=" + targetVersion + " 对应的信息存在但缓存文件不存在!\n  标记:Local, dir=" + LMA_PACKAGES_DIR + File.separator + appPackId + File.separator + targetVersion + File.separator + ".\n" + " 尝试获取本地最新版本");
						//如果version对应的文件不存在 尝试 去除version 再次尝试获取本地目录
						//1.删除小程序版本信息
						//2.通过文件暴力搜索获取最新版本版本
						deleteLMAPackageInfo(mpKey);
						path = getMaxVersionPath(mpKey);
					}

				} else {

					//version 异常则去本地资源搜寻可用version
					path = getMaxVersionPath(mpKey);

				}

			} else {

				//version 不存在则去本地资源搜寻可用version
				path = getMaxVersionPath(mpKey);

			}

		} catch (Exception e) {
			// Any exception leaves path at its last value, usually empty.
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * 获取小程序的本地路径 存在则返回路径
	 * 否则返回空
	 * <p>
	 * 网络请求不在当前方法中处理
	 *
	 * @return
	 */
	public String getMaxVersionPath(String mpKey) {

		// Looks in root/key for subdirectories, each named after a version, and returns
		// root/key/maxVersion/ with a trailing separator, or an empty string when none qualify.
		String gMpPath = "";
		File gMpFile = new File(LMA_PACKAGES_DIR + "/" + mpKey);

		if (gMpFile.exists() && gMpFile.isDirectory() && gMpFile.listFiles() != null && gMpFile.listFiles().length > 0) {

			//该文件夹下的version按文件夹区分
			File[] gVersions = gMpFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					return file.isDirectory();
				}
			});

			// Starts from the first listed directory and replaces the current maximum only when
			// compareVersion returns exactly 1 for the candidate against it; any other result
			// keeps the current one, so among equal versions the first listed wins.
			String maxVersion = gVersions[0].getName();

			//version排序 获取最大的version
			for (File version : gVersions) {

				double result = BaseTool.compareVersion(version.getName(), maxVersion);
				if (result == 1) {
					maxVersion = version.getName();
				}
			}
			//获取最大version对应的文件路径
			File gMpMaxFile = new File(LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + maxVersion);

			if (gMpMaxFile.exists()) {//本地缓存文件存在 则使用本地缓存文件

				gMpPath = LMA_PACKAGES_DIR + File.separator + mpKey + File.separator + maxVersion + File.separator;
				LogUtils.i(tag, "此mpKey=" + mpKey + "本地最新版本version=" + maxVersion + " 对应的缓存文件存在，直接使用缓存文件\n  标记:Local, dir=" + gMpPath);
				return gMpPath;
			}

		}
		// Reached when the key folder is missing or empty, or the chosen version folder no longer
		// exists.
		LogUtils.e(tag, "获取小程序本地路径: 此mpKey=" + mpKey + "不存在相关小程序包! ");
		return gMpPath;

	}

	/**
	 * 存储的数据为json字符串，故需要将查询后的字符串转换为json
	 *
	 * @param content
	 * @return
	 */
	public JSONObject transStringToJson(String content) {

		// An empty object rather than null comes back for empty or unparsable text, so callers can
		// always use the result as a map.
		JSONObject json = new JSONObject();
		if (!TextUtils.isEmpty(content)) {

			try {
				json = new JSONObject(content);
			} catch (JSONException e) {
				LogUtils.e(tag, "transStringToJson failed, origin string:" + content);
			}
		}
		return json;
	}

	/**
	 * 安全校验
	 *
	 * @param manifest
	 * @param appPackId
	 * @param configKey
	 * @param filePath
	 */
	public boolean checkMiniZipSafe(String manifest, String appPackId, String configKey, String filePath) {

		// An empty expected value counts as passing. Otherwise it is AES-decrypted with the MD5 of
		// the uppercased appPackId plus a fixed suffix and the first 16 characters of
		// AppConfig.sha(configKey), then compared with the file's MD5, ignoring case.
		try {
			if (TextUtils.isEmpty(manifest)) {

				return true;
			}
			String firstKey = MD5Utils.getInstance().getStringMD5(appPackId.toUpperCase()+"EXAMPLECO");
			// An empty hash result fails at once, before substring is reached; a hash shorter than
			// 16 characters throws inside the try and also yields false.
			if (TextUtils.isEmpty(AppConfig.sha(configKey))) {
				return false;
			}
			String target = EncryptUtils.decryptAES(manifest, firstKey, AppConfig.sha(configKey).substring(0, 16));

			String md5 = MD5Utils.getInstance().getProtectFileMD5String(new File(filePath));

			if (md5.equalsIgnoreCase(target)) {

				return true;

			}
		} catch (Exception e) {
			// A null appPackId, an unreadable file or a decryption error ends here, and the method
			// returns false.
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * 标记小程序的安全性校验是否完成
	 *
	 * @param mpkey
	 * @param status
	 */
	public void updateMiniGmuDigest(String mpkey, String status) {

		// Reads, updates and writes the whole stored status map; the status text is stored as
		// given, and only a value that Boolean.parseBoolean reads as true counts as done later.
		String digestMap = "";
		digestMap = MultiProcessDataHelper.getInstance().get(MINI_DIGEST_MAP);
		Map<String, String> mapStr = null;
		if (!TextUtils.isEmpty(digestMap)) {
			mapStr = GmuUtils.transStringToMap(digestMap);
		} else {
			mapStr = new HashMap<String, String>(1);
		}
		mapStr.put(mpkey, status);
		MultiProcessDataHelper.getInstance().set(MINI_DIGEST_MAP, GmuUtils.transMapToString(mapStr));
	}

	/**
	 * 获取小程序的安全性校验是否完成的状态
	 *
	 * @param mpkey
	 * @return
	 */
	public boolean getMiniGmuDigest(String mpkey) {

		// A missing map or key reads as not done.
		String digestMap = "";
		digestMap = MultiProcessDataHelper.getInstance().get(MINI_DIGEST_MAP);
		if (!TextUtils.isEmpty(digestMap)) {
			Map<String, String> mapStr = GmuUtils.transStringToMap(digestMap);
			Object result = mapStr.get(mpkey);
			if (result != null) {
				return Boolean.parseBoolean(result.toString());
			}
		}
		return false;
	}

	/**
	 * 存储小程序的manifest信息
	 *
	 * @param mpkey
	 * @param manifest
	 */
	public void updateMiniGmuHashJSON(String mpkey, String manifest) {

		// Stores the encrypted manifest envelope unchanged; decryption happens on read.
		String cache = MultiProcessDataHelper.getInstance().get(MINI_HASH_JSON);
		Map<String, String> mapStr = null;
		if (!TextUtils.isEmpty(cache)) {
			mapStr = GmuUtils.transStringToMap(cache);
		} else {
			mapStr = new HashMap<String, String>(1);
		}
		mapStr.put(mpkey, manifest);
		MultiProcessDataHelper.getInstance().set(MINI_HASH_JSON, GmuUtils.transMapToString(mapStr));
		// Dropping the cached entry makes the next read decrypt the new value instead of returning
		// the old one.
		MANIFestCACHE.remove(mpkey);
	}

	/**
	 * 获取小程序解密后的manifest信息
	 *
	 * @param mpkey
	 * @return
	 */
	public String getMiniGmuHashJSON(String mpkey) {

		// A cache hit skips storage; on a miss the decrypted result is cached, including an empty
		// string from a failed decryption, until the next update for that key.
		if (MANIFestCACHE.containsKey(mpkey)) {
			return MANIFestCACHE.get(mpkey);
		} else {
			String cache = MultiProcessDataHelper.getInstance().get(MINI_HASH_JSON);

			if (!TextUtils.isEmpty(cache)) {
				Map<String, String> mapStr = GmuUtils.transStringToMap(cache);
				Object result = mapStr.get(mpkey);
				if (result != null) {
					String manifest = decryptManifest(result.toString());
					MANIFestCACHE.put(mpkey, manifest);
					return manifest;
				}
			}
		}
		// An empty string means no manifest is stored for the key.
		return "";

	}

	/**
	 * 解密manifest,根据不同的加密算法处理
	 *
	 * @param encryptManifest
	 * @return
	 */
	private String decryptManifest(String encryptManifest) {

		// Expects a JSON envelope with encryptionAlgorithm, timestamp in milliseconds and
		// manifest; only gmu1.0 is handled, and any other algorithm or any error yields an empty
		// string.
		String manifest = "";
		try {
			// Checks that the top-level value is an object; arrays, plain values or unparsable
			// text return an empty string.
			Object json = new JSONTokener(encryptManifest).nextValue();
			if (TextUtils.isEmpty(encryptManifest) || !(json instanceof JSONObject)) {
				return manifest;
			}
			JSONObject mpManifestJson = new JSONObject(encryptManifest);
			String encryptionAlgorithm = mpManifestJson.optString("encryptionAlgorithm");
			String timestamp = mpManifestJson.optString("timestamp");
			String encryptManifestValue = mpManifestJson.optString("manifest");
			if ("gmu1.0".equals(encryptionAlgorithm)) {
				Calendar acCalendar = Calendar.getInstance();
				acCalendar.setTimeInMillis(Long.parseLong(timestamp));
				// Builds the key text as timestamp/yyyyMMdd+HHmmss in the device's default time
				// zone; MONTH is zero-based, hence the +1, and %02d pads each field to two digits.
				// A non-numeric timestamp throws at parseLong and ends in the catch.
				String key = timestamp + "/" + String.valueOf(acCalendar.get(Calendar.YEAR)) + String.format("%02d", (acCalendar.get(Calendar.MONTH) + 1)) + String.format("%02d", (acCalendar.get(Calendar.DAY_OF_MONTH))) + "+" + String.format("%02d", (acCalendar.get(Calendar.HOUR_OF_DAY))) + String.format("%02d", (acCalendar.get(Calendar.MINUTE))) + String.format("%02d", (acCalendar.get(Calendar.SECOND)));
				// The MD5 of the key text is the AES key, and the first 16 characters of its sha
				// value are passed as the third argument.
				String appkey = MD5Utils.getInstance().getStringMD5(key);
				if (TextUtils.isEmpty(AppConfig.sha(key))) {
					return manifest;
				}
				manifest = EncryptUtils.decryptAES(encryptManifestValue, appkey, AppConfig.sha(key).substring(0, 16));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manifest;

	}

	/**
	 * 存储小程序的配置信息
	 *
	 * @param mpkey
	 * @param configJson
	 */
	public void updateMiniGmuConfigJSON(String mpkey, String configJson) {
		// Reads, updates and writes the whole stored config map; a later write for the same key
		// replaces the earlier one.
		String cache = MultiProcessDataHelper.getInstance().get(MINI_CONFIG_JSON);
		Map<String, String> mapStr = null;
		if (!TextUtils.isEmpty(cache)) {
			mapStr = GmuUtils.transStringToMap(cache);
		} else {
			mapStr = new HashMap<String, String>(1);
		}
		mapStr.put(mpkey, configJson);
		MultiProcessDataHelper.getInstance().set(MINI_CONFIG_JSON, GmuUtils.transMapToString(mapStr));
	}

	/**
	 * 获取小程序的配置信息
	 *
	 * @param mpkey
	 * @return
	 */
	public String getMiniGmuConfigJSON(String mpkey) {
		// An empty string means nothing is stored for the key.
		String cache = MultiProcessDataHelper.getInstance().get(MINI_CONFIG_JSON);
		if (!TextUtils.isEmpty(cache)) {
			Map<String, String> mapStr = GmuUtils.transStringToMap(cache);
			Object result = mapStr.get(mpkey);
			if (result != null) {

				return result.toString();
			}
		}
		return "";
	}

	/**
	 * 根据路径获取小程序md5值
	 *
	 * @param path
	 * @param manifestStr
	 * @return
	 * @throws JSONException
	 */
	public String getMiniFileHash(String path, String manifestStr) throws JSONException {

		// Walks the slash-separated path through nested manifest objects. For "/pages/index.js"
		// and {"pages":{"index.js":"abc"}}, it steps into pages, then finds the string "abc".
		// Segments that are absent or hold other value types are skipped, so the last string met
		// along the way is returned; invalid manifest JSON throws to the caller.
		if (TextUtils.isEmpty(manifestStr)) {
			return "";
		}
		JSONObject jsonObject = new JSONObject(manifestStr);

		// Removing one leading slash stops split from producing an empty first segment.
		if(path.startsWith("/")){
			path =  path.substring(1);
		}
		String[] strings = path.split("/");

		String hashCode = "";
		for (String key : strings) {
			if (jsonObject.has(key)) {
				if (jsonObject.get(key) instanceof String) {
					hashCode = jsonObject.getString(key);
				} else if (jsonObject.get(key) instanceof JSONObject) {
					jsonObject = jsonObject.optJSONObject(key);
				}
			}
		}

		return hashCode;
	}

	/**
	 * 更新缓存 入口
	 *
	 * @param configKey
	 * @param config
	 */
	public void updateEncryptMiniConfigCache(String configKey, String config) {
		// The config key itself serves as the map key in the config store.
		updateMiniGmuConfigJSON(configKey, config);
    }

	/**
	 * 获取缓存
	 *
	 * @param cacheKey
	 * @return
	 */
	public String getEncryptMiniConfigCache(String cacheKey) {
		// Reads from the same store that updateEncryptMiniConfigCache writes.
		return getMiniGmuConfigJSON(cacheKey);
	}

	/**
	 * 注册小程序加密包名
	 *
	 * @param protectedPkgList
	 */
	public void registerProtectedPkgList(ArrayList<String> protectedPkgList) {

		// The protected-package list lives in GmuOfflinePackManager; this method and the three
		// that follow pass their calls straight on to it.
		GmuOfflinePackManager.getInstance().registerProtectedPkgList(protectedPkgList);
	}

	/**
	 * 注册单个小程序加密包名
	 *
	 * @param pkgName
	 */
	public void registerProtectedPkg(String pkgName) {

		GmuOfflinePackManager.getInstance().registerProtectedPkg(pkgName);
	}

	/**
	 * 判断包名是否在加密包名集合中
	 *
	 * @param pkgName
	 * @return
	 */
	public boolean isInProtectedPkgList(String pkgName) {

		return GmuOfflinePackManager.getInstance().isInProtectedPkgList(pkgName);
	}

	/**
	 * 删除指定加密包名
	 *
	 * @param pkgName
	 */
	public void unRegisterProtectedPkg(String pkgName) {

		GmuOfflinePackManager.getInstance().unRegisterProtectedPkg(pkgName);
	}

}
