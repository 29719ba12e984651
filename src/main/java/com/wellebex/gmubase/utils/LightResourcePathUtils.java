package com.wellebex.gmubase.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;

import java.io.File;
import java.io.IOException;

public class LightResourcePathUtils {
    private static final String GMU_FILE_URL_SCHEME = "LightResource";
    /**
     * Root directory every real path here starts with. Subdirectory names are appended to it by
     * plain concatenation, with no separator inserted.
     */
    private static final String GMU_LOCAL_FILE_REAL_PATH;
    private static final String GMU_MINI_APP_FILE_PATH_PREFIX = "mp_";
    private static final String GMU_TEMP_FILE_PATH_PREFIX = "tmp_";
    private static final String GMU_FILE_EXTENSION_SYMBOL = ".";
    private static final String GMU_COMMON_FILE_DIR_NAME = "commonFile";
    private static final String GMU_COMMON_TEMP_FILE_DIR_NAME = "commonTempFile";

    /**
     * 轻应用路径文件转换为GMU文件真实路径,默认存储在 commonFile 目录下面
     */
    public static String lightResourceToGmuCommonPath(String path) {
        return lightResourceToGmuCustomPath(path, GMU_COMMON_FILE_DIR_NAME);
    }

    public static String lightResourceToGmuCommonTempPath(String path) {
        // The authority, including any "tmp_" prefix, becomes the first name under commonTempFile.
        return lightResourceToGmuCustomPath(path, GMU_COMMON_TEMP_FILE_DIR_NAME);
    }

    /**
     * 轻应用路径文件转换为GMU文件真实路径,默认存储在 commonFile 目录下面
     */
    public static String lightResourceToGmuCommonPath(GmuLightResource resource) {
        return lightResourceToGmuCommonPath(resource.getSourcePath());
    }

    /**
     * 将GMU真实路径转换为轻应用路径
     */
    public static String gmuPathToLightResourcePath(String realPath) throws IllegalArgumentException {
        // Null or empty input maps to "", and so does a path outside both the commonFile and
        // commonTempFile directories.
        if (TextUtils.isEmpty(realPath)) {
            return "";
        }
        String commonRealPath = getGmuCommonFilePath();
        if (realPath.startsWith(commonRealPath)) {
            return GMU_FILE_URL_SCHEME + "://"
                    + realPath.substring(realPath.indexOf(commonRealPath) + commonRealPath.length() + 1);
        }

        String commonTempRealPath = generateGmuCustomFilePath(GMU_COMMON_TEMP_FILE_DIR_NAME);
        if (realPath.startsWith(commonTempRealPath)) {
            return GMU_FILE_URL_SCHEME + "://" + GMU_TEMP_FILE_PATH_PREFIX
                    + realPath.substring(realPath.indexOf(commonTempRealPath) + commonTempRealPath.length() + 1);
        }
        return "";
    }

    public static String lightResourceToGmuCustomPath(String path, String customPath) {
        Uri uri = Uri.parse(path);
        if (uri != null) {
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String uriPath = uri.getPath();

            if (GMU_FILE_URL_SCHEME.equalsIgnoreCase(scheme) && authority != null) {
                String realPath = GMU_LOCAL_FILE_REAL_PATH + customPath + File.separator + authority;
                if (!TextUtils.isEmpty(uriPath)) {
                    realPath = realPath + uriPath;
                }
                // Comparing canonical forms means an address whose ".." segments or links resolve
                // outside root + customPath returns "" rather than a path there.
                if (!isInsideDirectory(GMU_LOCAL_FILE_REAL_PATH + customPath, realPath)) {
                    return "";
                }
                return realPath;
            }
        }

        return "";
    }

    /**
     * Both paths are canonicalized first so that "." and ".." segments and symbolic links resolve
     * before the comparison. Appending the separator keeps a sibling such as "commonFileX" from
     * matching the base "commonFile", and an IOException during canonicalization counts as
     * outside.
     */
    private static boolean isInsideDirectory(String baseDir, String realPath) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(realPath).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 轻应用路径文件转换为GMU小程序文件真实路径,默认存储在 commonFile 目录下面
     */
    public static String lightResourceToGmuMiniAppFilePath(String path, String miniAppId) {
        Uri uri = Uri.parse(path);
        if (uri != null) {
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            String uriPath = uri.getPath();
            if (GMU_FILE_URL_SCHEME.equalsIgnoreCase(scheme) && authority != null) {
                String realPath = GMU_LOCAL_FILE_REAL_PATH + GMU_COMMON_FILE_DIR_NAME + File.separator + authority;
                if (!TextUtils.isEmpty(uriPath)) {
                    realPath = realPath + uriPath;
                }
                if (!isInsideDirectory(GMU_LOCAL_FILE_REAL_PATH + GMU_COMMON_FILE_DIR_NAME, realPath)) {
                    return "";
                }
                return realPath;
            }
        }
        return "";
    }

    /**
     * 轻应用路径文件转换为GMU小程序文件真实路径,默认存储在 commonFile 目录下面
     */
    public static String lightResourceToGmuMiniAppFilePath(GmuLightResource resource, String miniAppId) {
        return lightResourceToGmuMiniAppFilePath(resource.getSourcePath(), miniAppId);
    }

    /**
     * 查找GMU文件真实路径,需要遍历目录
     */
    public static String searchGmuFileRealPath(String path) {
        // The name searched for is the address's authority plus path, with no prefix split off. A
        // name starting with "tmp_" is searched only under commonTempFile, and any other name
        // across the whole root, commonTempFile included; an address that getGmuLightResource
        // rejects gives "".
        GmuLightResource resource = getGmuLightResource(path);
        if (resource == null) {
            return "";
        }
        String fullFileName = resource.getFileName();
        if (!TextUtils.isEmpty(fullFileName) && fullFileName.startsWith(GMU_TEMP_FILE_PATH_PREFIX)) {
            return findFile(new File(GMU_LOCAL_FILE_REAL_PATH, GMU_COMMON_TEMP_FILE_DIR_NAME), fullFileName);
        }
        return findFile(new File(GMU_LOCAL_FILE_REAL_PATH), fullFileName);
    }

    /**
     * Depth-first search that returns the canonical path of the first regular file whose name
     * equals fileName exactly, descending into each subdirectory as it is met. listFiles gives no
     * ordering guarantee, so when names are duplicated, which match wins is not fixed. A directory
     * that cannot be listed, or an IOException, yields "".
     */
    private static String findFile(File directory, String fileName) {
        File[] files = directory.listFiles();
        String filePath = "";
        if (files == null) {
            return filePath;
        }
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    filePath = findFile(file, fileName);
                    if (!filePath.isEmpty()) {
                        return filePath;
                    }
                } else {
                    if (file.getName().equals(fileName)) {
                        return file.getCanonicalPath();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }


    /**
     * 轻应用路径文件转换为GMU文件真实路径
     */
    public static String lightResourceToGmuCustomPath(GmuLightResource resource, String customPath) {
        return lightResourceToGmuCustomPath(resource.getSourcePath(), customPath);
    }

    /**
     * 获取默认存储GMU文件路径
     */
    public static String getGmuCommonFilePath() {
        return GMU_LOCAL_FILE_REAL_PATH + GMU_COMMON_FILE_DIR_NAME;
    }

    /**
     * 获取小程序的文件存储路径
     */
    public static String getGmuMiniAppFilePath(String miniAppId) {
        // For miniAppId "123" this is root + "commonFile" + separator + "mp_123".
        return GMU_LOCAL_FILE_REAL_PATH + GMU_COMMON_FILE_DIR_NAME + File.separator + GMU_MINI_APP_FILE_PATH_PREFIX + miniAppId;
    }

    public static String generateGmuCustomFilePath(String customPath) {
        return GMU_LOCAL_FILE_REAL_PATH + customPath;
    }

    public static String generateGmuLightResourcePath(String fileName) {
        return generateGmuLightResourcePath("", fileName, "");
    }

    public static String generateGmuLightResourcePath(String prefix, String fileName) {
        return generateGmuLightResourcePath(prefix, fileName, "");
    }

    /**
     * 生成GMU轻应用文件存储路径
     */
    public static String generateGmuLightResourcePath(String prefix, String fileName, String urlPrefix) {
        String newFileName = "";
        StringBuilder fileNameBuilder = new StringBuilder();
        String suffix = "";
        if (!TextUtils.isEmpty(prefix)) {
            fileNameBuilder.append(prefix);
        }
        if (!TextUtils.isEmpty(fileName)) {
            String timeStr = System.currentTimeMillis() + fileName;
            fileNameBuilder.append(GmuUtils.md5(timeStr));
            // Only the last segment is kept for the extension lookup; the hash above was already
            // taken over the full original string.
            if (fileName.lastIndexOf(File.separator) > 0) {
                fileName = fileName.substring(fileName.lastIndexOf(File.separator) + 1);
            }
            // The > 0 test skips a dot at index 0, so a name like ".profile" contributes no
            // extension.
            if (fileName.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL) > 0) {
                suffix = fileName.substring(fileName.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL));
            }
        }
        if (!TextUtils.isEmpty(urlPrefix)) {
            fileNameBuilder.append(urlPrefix);
        } else if (!suffix.isEmpty()) {
            fileNameBuilder.append(suffix);
        }
        newFileName = fileNameBuilder.toString();
        return new Uri.Builder().scheme(GMU_FILE_URL_SCHEME).authority(newFileName).build().toString();
    }

    /**
     * @param appId    小程序应用ID
     * @param url      路径前缀
     * @param file     文件名称
     * @param fileType 文件的类型，可以为空
     * @return 轻应用文件规则
     */
    public static String generateGmuMiniAppLightResourcePath(String appId, String url, String file, String fileType) {
        // Uses the same naming scheme as generateGmuLightResourcePath, but the hash name goes into
        // the URI path under the authority "mp_" + appId. The url goes in front of the hash, and
        // fileType (or else the extension of file) goes after it. A null or empty appId gives ""
        // before anything is built.
        String newFileName = "";
        StringBuilder fileNameBuilder = new StringBuilder();
        String fileExtension = "";
        if (appId == null || appId.length() == 0) {
            return "";
        }
        if (!TextUtils.isEmpty(url)) {
            fileNameBuilder.append(url);
        }
        if (!TextUtils.isEmpty(file)) {
            String timeStr = System.currentTimeMillis() + file;
            fileNameBuilder.append(GmuUtils.md5(timeStr));
            if (file.lastIndexOf(File.separator) > 0) {
                file = file.substring(file.lastIndexOf(File.separator) + 1);
            }
            if (file.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL) > 0) {
                fileExtension = file.substring(file.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL));
            }
        }
        if (!TextUtils.isEmpty(fileType)) {
            fileNameBuilder.append(fileType);
        } else if (!fileExtension.isEmpty()) {
            fileNameBuilder.append(fileExtension);
        }
        newFileName = fileNameBuilder.toString();
        return new Uri.Builder().scheme(GMU_FILE_URL_SCHEME).authority(GMU_MINI_APP_FILE_PATH_PREFIX + appId).path(newFileName).build().toString();
    }

    public static GmuLightResource generateGmuLightResource(String prefix, String fileName, String urlPrefix) {
        // Mints an address and parses it back with the same prefix, so the returned resource
        // already has the prefix split from fileName. For example, prefix "tmp_" gives prefix
        // "tmp_" and fileName equal to the hash plus extension.
        return getGmuLightResource(generateGmuLightResourcePath(prefix, fileName, urlPrefix), prefix);
    }

    /**
     * 判断文件路径是否轻应用文件
     */
    public static boolean isLightResourcePath(String path) {
        Uri uri = Uri.parse(path);
        return uri != null && GMU_FILE_URL_SCHEME.equalsIgnoreCase(uri.getScheme()) && uri.getAuthority() != null;
    }

    /**
     * 判断文件路径是否轻应用临时文件
     */
    public static boolean isLightResourceTempFilePath(String path) {
        return isLightResourcePath(path, GMU_TEMP_FILE_PATH_PREFIX);
    }

    /**
     * 判断文件路径是否带指定前缀的轻应用文件
     */
    public static boolean isLightResourcePath(String path, String prefix) {
        Uri uri = Uri.parse(path);
        return uri != null && GMU_FILE_URL_SCHEME.equalsIgnoreCase(uri.getScheme()) && uri.getAuthority() != null && uri.getAuthority().startsWith(prefix);
    }

    /**
     * 获取文件后缀
     */
    public static String getFileExtension(String fileName) {
        // Drops any directory part at the last "/" and returns the text from the last dot on.
        // "dir/a.tar.gz" gives ".gz", while "a" and ".bashrc" give "", because a dot at index 0 is
        // not taken as an extension.
        String fileExtension = "";
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.lastIndexOf("/") > 0) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
            }
            if (fileName.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL) > 0) {
                fileExtension = fileName.substring(fileName.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL));
            }

        }
        return fileExtension;
    }

    public static GmuLightResource getGmuLightResource(String source) {
        return getGmuLightResource(source, "");
    }

    /**
     * 将uri解析
     *
     * @param source 轻应用文件路径
     */
    public static GmuLightResource getGmuLightResource(String source, String prefix) {
        if (isLightResourcePath(source)) {
            GmuLightResource result = null;
            Uri sourceUri = Uri.parse(source);
            String scheme = sourceUri.getScheme();
            String authority = sourceUri.getAuthority();
            String path = sourceUri.getPath();

            result = new GmuLightResource();
            result.setSourcePath(source);
            result.setScheme(scheme);
            String fullFileName = authority;
            if (!TextUtils.isEmpty(path)) {
                fullFileName = authority + path;
            }
            result.setFullFileName(fullFileName);
            if (authority != null && authority.length() > 0) {
                if (!TextUtils.isEmpty(prefix)) {
                    // This cuts after the first occurrence of prefix anywhere in fullFileName, but
                    // the result is only used when one of the startsWith tests below holds.
                    String fileName = fullFileName.substring(fullFileName.indexOf(prefix) + prefix.length());
                    if (authority.startsWith(prefix)) {
                        result.setPrefix(prefix);
                        result.setFileName(fileName);
                    } else if (path != null && path.startsWith(prefix)) {
                        result.setPrefix(prefix);
                        result.setFileName(fileName);
                    } else {
                        result.setFileName(fullFileName);
                        result.setPrefix("");
                    }
                } else {
                    result.setFileName(fullFileName);
                    result.setPrefix("");
                }
                if (authority.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL) > 0) {
                    result.setSuffix(authority.substring(authority.lastIndexOf(GMU_FILE_EXTENSION_SYMBOL)));
                } else {
                    result.setSuffix("");
                }
                return result;
            }
            return null;
        }

        return null;
    }

    static {
        // Read once at class initialization into a final field, so later changes to the AppConfig
        // value are not seen by this class.
        GMU_LOCAL_FILE_REAL_PATH = AppConfig.QII__LOCAL_FILEPATH_TRANSFER;
    }
}
