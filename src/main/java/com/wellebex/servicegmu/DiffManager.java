/*
 * Applies a downloaded incremental package to an app's cached offline resources. diffAction runs
 * three steps in order and stops at the first failure. First it checks the CRC32 of the downloaded
 * file against an AES-encrypted expected value. Next it extracts the package into a per-app,
 * per-version temp folder and deletes the package. Last, it copies the cached old version into a
 * merge folder, extracts the inner diff.zip over it and removes listed files. The merged result is
 * then checked against the counts in patchMetadata.json and moved to stream/<appId>/<newVersion>.
 * Any false result is logged as falling back to a full-package download.
 */
package com.wellebex.servicegmu;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.EncryptUtils;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MD5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiffManager {


	private static final String OFFLINE_VERSION_MAP = "offline_version_map";
	/**
	 * Root where each app's versions live as stream/<appId>/<version>.
	 */
	private static final String StreamDirectory = GmuUtils.getSandBoxPathNoSlash() + "/stream";

	private DiffManager() {
	}

	/**
	 * The holder class is initialized on the first call, so the single instance is built lazily
	 * and once.
	 */
	public static DiffManager getInstance() {
		return Inner.instance;
	}

	private static class Inner {
		private static final DiffManager instance = new DiffManager();
	}



	/**
	 * 返回是否成功合并
	 */
	public boolean diffAction(String appId, String newVersion, String crc, String versionCode, String savePath) {
		boolean canCombine = false;

		if (checkFileCRC32(crc, versionCode, savePath)) {
			canCombine = true;
		} else {
			LogUtils.e("HSLight", "文件校验失败，执行全量包下载逻辑");
			return canCombine;
		}

		if (unzipDiffStream(savePath)) {

		} else {
			canCombine = false;
			LogUtils.e("HSLight", "解压缩失败，执行全量包下载逻辑");
			return canCombine;
		}

		// Always true at this point, because both earlier failures have already returned.
		if (canCombine) {
			if (combineFile(appId, newVersion)) {
				LogUtils.d("HSLight", appId + "差量包合并成功");
				return true;
			} else {
				LogUtils.e("HSLight", "合并文件失败，执行全量包下载逻辑");
			}
		}

		return false;
	}

	/**
	 * 校验文件CRC32
	 *
	 * @param crc         服务器给的校验文件CRC32
	 * @param versionCode 激活码，用于解密
	 * @param savePath    储存路径
	 * @return true: 通过校验
	 */
	private boolean checkFileCRC32(String crc, String versionCode, String savePath) {

		try {
			// The AES key is the MD5 of the upper-cased versionCode plus a fixed suffix, and the
			// IV is the first 16 characters of the sha of the app id; a null versionCode throws
			// here and gives false.
			String keyStr = versionCode.toUpperCase() + "KEY_SUFFIX_PLACEHOLDER";
			String keyEncoded = MD5Utils.getInstance().getStringMD5(keyStr);
			/**AES 解密*/
			String decryptCRC = EncryptUtils.decryptAES(crc, keyEncoded, AppConfig.sha(AppConfig.getAppId()).substring(0, 16));
			List<String> encodeFiles = new ArrayList<>();
			encodeFiles.add(savePath);
			String eTag = encodeStream(encodeFiles);
			// The comparison is case-sensitive against upper-case hex without leading zeros, e.g.
			// a CRC of 0x0000ABCD must decrypt to "ABCD".
			return decryptCRC.equals(eTag);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 计算校验文件CRC32
	 *
	 * @param files 待校验的文件
	 * @return 相加后的CRC
	 */
	private String encodeStream(List<String> files) {
		String etag = "";
		FileInputStream fileInputStream = null;
		try {
			// Sorting makes the result independent of list order, because one CRC32 runs over all
			// files read back to back; note it reorders the caller's list.
			Collections.sort(files);
			CRC32 crc32 = new CRC32();
			byte[] buffer = new byte[8192];

			for (String file : files) {
				fileInputStream = new FileInputStream(file);
				while (true) {
					int length = fileInputStream.read(buffer);
					if (length == -1) {
						break;
					}
					crc32.update(buffer, 0, length);
				}
				fileInputStream.close();
			}

			// If reading throws, this line is skipped and the empty initial value is returned.
			etag = Long.toHexString(crc32.getValue()).toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return etag;
	}

	/**
	 * 获取差量包中的删除文件
	 */
	private String[] getDeleteList(String patchMetadataJsonStr) {
		// Returns null only when the metadata is not valid JSON; a missing or non-array delFiles
		// gives an empty array.
		String[] delFilesList = null;
		try {
			JSONObject jsonObj = new JSONObject(patchMetadataJsonStr);
			if (jsonObj.has("delFiles")){
				JSONArray delFiles = jsonObj.optJSONArray("delFiles");
				if (delFiles != null) {
					delFilesList = new String[delFiles.length()];
					for (int i = 0; i < delFiles.length(); i++) {
						delFilesList[i] = delFiles.getString(i);
					}
					return delFilesList;
				}
				return new String[0];
			}
			return new String[0];
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return delFilesList;
	}

	/**
	 * 计算文件大小
	 */
	private long getSize(List<String> files) {
		// File.length() is 0 for a missing path, so such entries add nothing to the total.
		long size = 0;
		for (int i = 0; i < files.size(); i++) {
			File file = new File(files.get(i));
			size += file.length();

		}
		return size;
	}

	/**
	 * 解压到临时文件夹下，便于合并
	 *
	 * @return true：解压成功  false：解压失败
	 */
	private boolean unzipDiffStream(String savePath) {
		try{
			boolean canCombine = false;
			File patchFile = new File(savePath);
			if (patchFile.exists()) {
				canCombine = true;
				LogUtils.d("HSLight", "unzipDiffStream: 开始解压缩 " + savePath);
			} else {
				return  canCombine;
			}

			/**重建差量包解压后临时文件夹*/
			String appId = patchFile.getName().substring(0, patchFile.getName().lastIndexOf(".")).split("-")[0];
			String newVersion = patchFile.getName().substring(0, patchFile.getName().lastIndexOf(".")).split("-")[1];
			// combineFile rebuilds this path from diffAction's own arguments, so they must match
			// the names parsed from the file.
			String downloadPath = Constant.StreamDiffTempDirectory + "_" + appId + "_" + newVersion;
			File downloadFile = new File(downloadPath);
			LogUtils.d("HSLight", "差量包 unzipDiffStream: 清空缓存文件夹 " + downloadPath);
			// Clearing first keeps files left by an earlier attempt out of this extraction.
			GmuUtils.deleteFile(downloadFile);//删除临时文件夹
			if (!downloadFile.exists()) {
				downloadFile.mkdirs();
			}

			/**解压缩差量包，如果失败，临时文件夹和差量包都会被删除*/
			boolean isUnZipSuccess = true;
			try {
				LogUtils.d("HSLight", "差量包 " + patchFile.getCanonicalPath() + "开始解压缩到缓存目录 " + downloadPath);
				FileTool.unzipFiles(patchFile, downloadPath);
				LogUtils.d("HSLight", "差量包 " + patchFile.getCanonicalPath() + "解压缩到缓存目录 " + downloadPath + " 成功");
			} catch (Exception e) {
				isUnZipSuccess = false;
				LogUtils.e("HSLight", "解压缩zip文件：" + downloadPath + "失败！ err:" + e.getMessage());
				GmuUtils.deleteFile(downloadFile);  //解压失败删除临时文件
				patchFile.delete();
			}
			if (isUnZipSuccess) {
				//解压成功删除差量包
				boolean delete = patchFile.delete();
				LogUtils.d("HSLight", "差量包 " + appId + "解压完成...");
			}

			return isUnZipSuccess;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 拷贝本地文件和差量包文件到diff_merge_tmp文件夹，再将文件夹重命名为版本好
	 */
	private boolean combineFile(String appId, String newVersion) {
		// Must match the temp path built in unzipDiffStream.
		String downloadPath = Constant.StreamDiffTempDirectory + "_" + appId + "_" + newVersion;
		String mergeDirPath = Constant.StreamDiffDirectory + "/" + appId;
		String newVersionPath = StreamDirectory + "/" + appId + "/" + newVersion;
		// The map gives each app id its currently cached version; only the entry for this app is
		// used.
		Map<String, String> luaOfflineVersionMap = OfflineLocalCacheUtils.getOfflineVersionCacheMap();
		if (luaOfflineVersionMap != null) {
			try {
				for (Map.Entry<String, String> entry : luaOfflineVersionMap.entrySet()) {

					String itemAppId = entry.getKey();
					String oldVersion = entry.getValue();
					boolean appIdNode = appId.equals(itemAppId);
					if (!appIdNode) {
						continue;
					}
					// The extracted package must hold diff.zip and patchMetadata.json at its top
					// level.
					File stream = new File(downloadPath + "/diff.zip");
					String patchMetadataJsonStr = GmuUtils.readFileFromStorage(HybridCore.getInstance().getContext(), downloadPath + "/patchMetadata.json");
					JSONObject patchMetadata = new JSONObject(patchMetadataJsonStr);
					String[] delList = getDeleteList(patchMetadataJsonStr);
					String oldVersionPath = StreamDirectory + "/" + appId + "/" + oldVersion;
					String mergeVersionPath = mergeDirPath + "_" + newVersion;
					boolean isCopy = GmuUtils.copyDirectory(oldVersionPath, mergeVersionPath, false, new FilenameFilter() {

						@Override
						public boolean accept(File dir, String name) {
							if (name.equals(GmuUtils.getFolderCheckFileName(oldVersion)))   //跳过crc校验文件
								return false;
							return true;
						}
					});
					//拷贝成功
					if (isCopy) {

						//将差量包中新增文件解压到合并的文件夹
						FileTool.unzipFiles(stream, mergeVersionPath);

						//删除差量包中删除的文件和文件夹
						if (delList != null) {
							for (String delPath : delList) {
								// Deletions run after extraction, so a path both in the zip and in
								// delFiles ends up removed.
								GmuUtils.deleteFolder(mergeVersionPath + "/" + delPath);
							}
						}

						List<String> allNewVersionFiles = FileUtil.fetchFileList(mergeVersionPath);
						// If either key is missing, no check or move happens and the method
						// returns false.
						if (patchMetadata.has("newFileCount") && patchMetadata.has("newFileSize")) {
							/**校验文件数量和大小*/
							long newFileSize = patchMetadata.optLong("newFileSize");
							int newFileCount = patchMetadata.optInt("newFileCount");
							// For example, newFileCount 3 and newFileSize 1200 require exactly
							// three files totalling 1200 bytes.
							if (allNewVersionFiles != null && newFileSize == getSize(allNewVersionFiles) && newFileCount == allNewVersionFiles.size()) {
								File newVersionFile = new File(newVersionPath);

								//整个文件夹一次性copy到对应的版本目录下
								if (newVersionFile.exists()) {
									return true;
								}
								boolean moveFile = FileTool.moveDirectory(mergeVersionPath, newVersionPath);
								if (moveFile) {
									return true;
								}
							}

						}

					}
				}

			} catch (Exception e) {
				// Any exception, including invalid metadata JSON, ends in false.
				e.printStackTrace();
			}
		}

		return false;
	}

}
