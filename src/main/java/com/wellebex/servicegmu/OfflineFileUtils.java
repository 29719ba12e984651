/*
 * Maps an offline stream's id and version onto fixed folders under the sandbox path: the installed
 * stream folder, a temp extraction folder for each version, download folders for full and diff
 * zips, and matching gmu cache, zip and temp folders. unzipStream installs a package: a zip named
 * id-version.zip is extracted into its temp folder, moved into stream/id/version and checked, and
 * then the zip is removed; on failure all of these folders and the zip are deleted. The other
 * helpers pick the highest installed version, list or prune versions, delete recursively, and
 * choose the URL an offline request should use via GmuOfflinePackManager.
 */
package com.wellebex.servicegmu;

import com.wellebex.gmubase.bean.GmuStreamPathData;
import com.wellebex.gmubase.bean.OfflineResultData;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.FileTool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.update.GmuOfflinePackManager;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Pattern;

/**
 *  离线包相关文件夹管理
 */
public class OfflineFileUtils {

    /**
     * All path roots are computed once, when the class is first initialized, so they keep the
     * sandbox path of that moment.
     */
    private static final String STREAM_FILE_PATH = GmuUtils.getSandBoxPathNoSlash() + "/stream";     //离线包目标目录
    private static final String STREAM_TEMP_DIRECTORY = GmuUtils.getSandBoxPathNoSlash() + "/streamtemp";   //离线包解压缩目标目录
    private static final String STREAM_ZIP_DIRECTORY = GmuUtils.getSandBoxPathNoSlash() + "/streamzip";        //离线包下载目录
    /**
     * Unlike its neighbours, the diff zip folder is rooted at Constant.LightStreamDirectory rather
     * than the sandbox path.
     */
    private static final String STREAM_DIFF_ZIP_DIRECTORY = Constant.LightStreamDirectory + "/streamdiffzip";     //增量离线包下载目录
    private static final String GMUCacheDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmucache";   //gmu.zip目标目录
    private static final String ConfigZipDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmuzip";        //gmu.zip下载目录
    private static final String ConfigTempDirectory = GmuUtils.getSandBoxPathNoSlash() + "/gmutemp";  //gmu.zip解压缩目标目录
    /**
     * Accepts only names made solely of digits and dots, such as 1.2.10; a folder named 1.0-beta
     * or tmp is ignored when finding the highest version.
     */
    private static final Pattern versionPattern = Pattern.compile("[0-9.]+");


    /**
     * Installed folder of one version, e.g. streamId abc and version 1.0 give
     * <sandbox>/stream/abc/1.0; the File is built whether or not the folder exists.
     */
    public static File getOfflineSourceFile(String streamId, String streamVersion) {
        String filePath = STREAM_FILE_PATH + File.separator + streamId + File.separator + streamVersion;
        return new File(filePath);
    }

    public static File getOfflineSourceFile(String streamId) {
        String filePath = STREAM_FILE_PATH + File.separator + streamId;
        return new File(filePath);
    }

    public static File getOfflineTempFile(String streamId, String streamVersion) {
        // The temp folder is a sibling of streamtemp, not a child: abc and 1.0 give
        // <sandbox>/streamtemp_abc_1.0, the same path unzipStream extracts into.
        String filePath = STREAM_TEMP_DIRECTORY + "_" + streamId + "_" + streamVersion;
        return new File(filePath);
    }

    public static void deleteOfflineTempFile(String tempFileName) {
        // Resolves the name inside the streamtemp folder itself, a different location from the
        // folders getOfflineTempFile builds; nothing happens when the path is absent.
        String filePath = STREAM_TEMP_DIRECTORY + File.separator + tempFileName;
        File streamFilePath = new File(filePath);
        if (streamFilePath.exists()) {
            deleteFile(streamFilePath);
        }
    }
    /**
     * 获取离线包zip下载文件
     *
     * @param streamId
     * @param streamVersion
     * @return
     */
    public static File getOfflineZipFile(String streamId, String streamVersion) {
        // Download name pattern id-version.zip, e.g. abc-1.0.zip; unzipStream parses the id and
        // version back out of this name by splitting on the hyphen.
        String filePath = STREAM_ZIP_DIRECTORY + File.separator + streamId + "-" + streamVersion + ".zip";
        return new File(filePath);
    }

    /**
     * 获取增量离线包zip下载文件
     *
     * @param streamId
     * @param streamVersion
     * @return
     */
    public static File getOfflineDiffZipFile(String streamId, String streamVersion) {
        String diffzipFilePath = STREAM_DIFF_ZIP_DIRECTORY + File.separator + streamId + "-" + streamVersion + ".zip";
        return new File(diffzipFilePath);
    }

    /**
     * 获取gmu.zip目标目录
     *
     * @param streamId
     * @param streamVersion
     * @return
     */
    public static File getGmuCacheFile(String streamId, String streamVersion) {
        return new File(GMUCacheDirectory + File.separator + streamId + File.separator + streamVersion);
    }

    /**
     * 获取gmu.zip下载目录
     *
     * @param streamId
     * @return
     */
    public static File getGmuZipFile(String streamId, String streamVersion) {
        return new File(ConfigZipDirectory + "/" + streamId + "-" + streamVersion + ".zip");
    }

    /**
     * 获取gmu.zip解压缩目录
     *
     * @return
     */
    public static File getGmuTempFile(String streamId, String streamVersion) {
        return new File(ConfigTempDirectory + "_" + streamId + "_" + streamVersion);
    }

    public static File findOfflineMaxVersionFile(String streamId) {
        // Returns null when the stream folder is missing, is not a directory, or holds no
        // version-named subdirectories.
        File streamDir = new File(STREAM_FILE_PATH, streamId);
        if (streamDir.exists() && streamDir.isDirectory()) {
            File[] children = streamDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.isDirectory() && versionPattern.matcher(pathname.getName()).matches();
                }
            });
            if (children != null && children.length > 0) {
                Arrays.sort(children, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // Ascending order under BaseTool.compareVersion, so the element taken from
                        // the end is the one that comparator ranks highest.
                        return BaseTool.compareVersion(o1.getName(), o2.getName());
                    }
                });
                return children[children.length - 1];
            }
        }
        return null;
    }

    /**
     * Installs each file in the zip download folder through unzipStream; results are ignored, so a
     * zip that fails is skipped once unzipStream has removed it.
     */
    public static void unzipAllOfflineStreamFile() {
        File streamZipDirectory = new File(STREAM_ZIP_DIRECTORY);
        if (streamZipDirectory.exists() && streamZipDirectory.isDirectory()) {
            try {
                File[] children = streamZipDirectory.listFiles();
                for (File zipFile : children) {
                    // getCanonicalPath can throw IOException; the catch sits outside the loop, so
                    // the remaining zips wait for a later call.
                    unzipStream(zipFile.getCanonicalPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解压缩离线包，并进行离线包目录移动
     *
     * @param filePath
     */
    public static boolean unzipStream(String filePath) {

        // Returns true only when the zip exists, extracts, moves into the installed folder and
        // passes GmuUtils.createFolderCheckFile; every other outcome returns false.
        try {
            boolean isRight = true;
            File zipFile = new File(filePath);
            // 检查zip文件是否存在
            if (zipFile.exists()) {
                LogUtils.d("HSLight", "unzipStream: 开始解压缩 " + filePath);
                // Strips the extension and splits on hyphens: abc-1.0.zip gives abc-1.0, streamId
                // abc and streamVersion 1.0. A name with no dot or no hyphen throws here, and the
                // outer catch turns that into false without deleting the zip.
                String zipFileName = zipFile.getName().substring(0, zipFile.getName().lastIndexOf("."));
                String streamId = zipFileName.split("-")[0];
                String streamVersion = zipFileName.split("-")[1];
                String streamFilePath = STREAM_FILE_PATH + "/" + streamId + "/" + streamVersion;
                String tempStreamPath = STREAM_TEMP_DIRECTORY + "_" + streamId + "_" + streamVersion;
                File tempFile = new File(tempStreamPath);

                //清空缓存文件夹
                LogUtils.d("HSLight", "离线包 unzipStream: 清空缓存文件夹 " + tempStreamPath);
                // Removes leftovers of an earlier attempt so extraction starts in an empty temp
                // folder.
                GmuUtils.deleteFile(tempFile);

                // 检查指定的文件夹是否存在
                if (!tempFile.exists()) {
                    // 如果不存在，则创建文件夹
                    tempFile.mkdirs();
                }
                try {
                    //解压缩文件到指定文件夹
                    LogUtils.d("HSLight", "离线包 " + zipFile.getCanonicalPath() + "开始解压缩到缓存目录 " + tempStreamPath);
                    // Extracting into the temp folder first means the installed folder only
                    // receives content through the move below.
                    FileTool.unzipFiles(zipFile, tempStreamPath);
                    LogUtils.d("HSLight", "离线包 " + zipFile.getCanonicalPath() + "解压缩到缓存目录 " + tempStreamPath + " 成功");

                    LogUtils.d("HSLight", "离线包 从缓存目录 " + tempStreamPath + "移动到正式目录 " + streamFilePath);
                    boolean mvSuccess = FileTool.moveDirectory(tempStreamPath, streamFilePath);
                    LogUtils.d("HSLight", "离线包 从缓存目录 " + tempStreamPath + "移动到正式目录 " + streamFilePath + (mvSuccess ? " 成功" : " 失败"));

                    //检查
                    if (!mvSuccess || !GmuUtils.createFolderCheckFile(streamId, streamVersion)) {
                        isRight = false;
                    }

                    if (!isRight) {
                        //清空正式目录&&缓存目录
                        LogUtils.d("HSLight", "离线包 清空正式目录 " + streamFilePath);
                        // On failure the installed folder, the temp folder and the zip are all
                        // removed, so the next download starts from nothing.
                        GmuUtils.deleteFile(new File(streamFilePath));

                        GmuUtils.deleteFile(tempFile);

                        //删除zip
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    // Any exception from extraction, move or check gets the same cleanup as a
                    // failed check.
                    LogUtils.e("HSLight", "解压缩zip文件：" + tempStreamPath + "失败！ " + "err:" + e.getMessage());
                    isRight = false;

                    //清空正式目录&&缓存目录
                    LogUtils.d("HSLight", "离线包 清空正式目录 " + streamFilePath);
                    GmuUtils.deleteFile(tempFile);

                    GmuUtils.deleteFile(new File(streamFilePath));

                    //删除zip
                    zipFile.delete();
                }

                if (isRight) {
                    LogUtils.d("HSLight", "离线包 " + streamId + "更新完成...");
                    // The zip is removed after a successful install as well, so
                    // unzipAllOfflineStreamFile will not install it again.
                    zipFile.delete();
                }
            } else {
                isRight = false;
            }

            return isRight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 文件删除方法
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file == null) {
            return;
        }
        // Depth-first: children are deleted before their directory, because File.delete fails on a
        // non-empty directory. A null file is ignored and delete results are not checked.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除id目录下的其他历史版本目录
     *
     * @param streamId
     * @param exist
     */
    public static void deleteOtherVersionDir(String streamId, final String... exist) {
        // Deletes each entry under stream/<streamId> whose name is not in exist, files and folders
        // alike; with no exist names every version goes, and exist {1.2} on folders 1.0, 1.1, 1.2
        // removes 1.0 and 1.1.
        File currentPath = new File(STREAM_FILE_PATH + File.separator + streamId);
        if (currentPath.exists() && currentPath.isDirectory()) {
            File[] children = currentPath.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return !Arrays.asList(exist).contains(name);
                }
            });
            if (children != null && children.length > 0) {
                for (File file : children) {
                    deleteFile(file);
                    LogUtils.d("HSLight", "删除:" + file.getName());
                }
            }
        }
    }

    /**
     * 删除离线包相关所有文件
     *
     * @param streamId
     * @param streamVersion
     */
    public static void deleteOfflineAllFiles(String streamId, String streamVersion) {
        //清空正式目录
        deleteFile(getOfflineSourceFile(streamId, streamVersion));
        //清空缓存目录
        deleteFile(getOfflineTempFile(streamId, streamVersion));
        //清空zip
        deleteFile(getOfflineZipFile(streamId, streamVersion));
        //清空diffzip
        deleteFile(getOfflineDiffZipFile(streamId, streamVersion));
    }

    /**
     * 获取已有的离线包版本s
     *
     * @param streamId
     * @return
     */
    public static ArrayList<String> getLocalStreamVersionListById(String streamId) {
        // Collects the names of all subdirectories under stream/<streamId>, unsorted and not
        // filtered by the version pattern; a missing or empty folder gives an empty list rather
        // than null.
        ArrayList<String> versions = new ArrayList<>();
        File rootStreamDirectory = getOfflineSourceFile(streamId);
        // 检查文件夹是否存在
        if (rootStreamDirectory.exists() && rootStreamDirectory.isDirectory() && rootStreamDirectory.listFiles() != null && rootStreamDirectory.listFiles().length > 0) {
            File[] files = rootStreamDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    if (pathname.isDirectory())
                        return true;
                    return false;
                }
            });

            for (File file : files) {
                versions.add(file.getName());
            }
        }

        return versions;
    }

    public static OfflineResultData getOfflineResultData(String originUrl){
       return getOfflineResultData(originUrl,"");
    }
    public static OfflineResultData getOfflineResultData(String originUrl,String version){
        // Order of choice: the URL already opened for this stream id wins if it is a vhost
        // fallback or a local offline pack; otherwise originUrl is used, as fallback data if
        // checkVhostFallbackUrl accepts it, else as success data with its own stream version.
        GmuStreamPathData gmuStreamPathData = GmuOfflinePackManager.getInstance().getStreamPathData(originUrl);
        String streamId = gmuStreamPathData.getStreamId();
        String targetUrl = GmuOfflinePackManager.getInstance().getOfflineHasOpenUrl(streamId);
        if(GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(targetUrl)) {
            return OfflineResultData.generateFallbackData(targetUrl);
        } else if(GmuOfflinePackManager.getInstance().isLocalOfflinePack(targetUrl)) {
            // The reported version comes from the opened URL's path data, not from originUrl.
            return OfflineResultData.generateSuccessData(targetUrl, GmuOfflinePackManager.getInstance()
                    .getStreamPathData(targetUrl).getStreamVersion());

        } else if(GmuOfflinePackManager.getInstance().checkVhostFallbackUrl(originUrl)) {
            return OfflineResultData.generateFallbackData(originUrl);
        } else {
            return OfflineResultData.generateSuccessData(originUrl, gmuStreamPathData.getStreamVersion());
        }
    }
}
