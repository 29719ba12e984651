package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.wellebex.gmubase.manager.HybridCore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具
 */
public class FileTool {

    private static final String TAG = "FileTool";

    /**
     * 文件扩展名(小写，不含".")与MIME类型对照表
     */
    public static final String[][] MIME_MAPTABLE = {
            {"3gp", "video/3gpp"},
            {"apk", "application/vnd.android.package-archive"},
            {"avi", "video/x-msvideo"},
            {"bmp", "image/bmp"},
            {"csv", "text/csv"},
            {"doc", "application/msword"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"gif", "image/gif"},
            {"gz", "application/gzip"},
            {"htm", "text/html"},
            {"html", "text/html"},
            {"jpeg", "image/jpeg"},
            {"jpg", "image/jpeg"},
            {"js", "application/javascript"},
            {"json", "application/json"},
            {"m4a", "audio/mp4"},
            {"mov", "video/quicktime"},
            {"mp3", "audio/mpeg"},
            {"mp4", "video/mp4"},
            {"mpeg", "video/mpeg"},
            {"mpg", "video/mpeg"},
            {"ogg", "audio/ogg"},
            {"pdf", "application/pdf"},
            {"png", "image/png"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"rar", "application/x-rar-compressed"},
            {"rtf", "application/rtf"},
            {"tar", "application/x-tar"},
            {"txt", "text/plain"},
            {"wav", "audio/x-wav"},
            {"wps", "application/vnd.ms-works"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"xml", "text/xml"},
            {"zip", "application/zip"}
    };

    /**
     * 需下载后打开(而非在WebView中直接加载)的文件类型
     */
    private static final String[] SUPPORT_FILE_EXTENSIONS = {
            "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "rtf", "csv",
            "zip", "rar", "apk"
    };

    /**
     * 路径是否为需下载打开的文档/附件类型
     */
    public static boolean isSupportFile(String path) {
        String extension = getExtensionName(path);
        if (TextUtils.isEmpty(extension)) {
            return false;
        }
        for (String support : SUPPORT_FILE_EXTENSIONS) {
            if (support.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文件扩展名(小写，不含".")，无扩展名时返回""
     */
    public static String getExtensionName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String name = fileName;
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            return name.substring(dot + 1).toLowerCase();
        }
        return "";
    }

    public static void unzipFiles(File zipFile, String outPutPathDir) throws IOException {
        GmuUtils.unzipFiles(zipFile, outPutPathDir);
    }

    public static boolean moveDirectory(String srcDir, String dstDir) {
        return GmuUtils.moveDirectory(srcDir, dstDir);
    }

    /**
     * 递归列出目录下所有文件的路径
     */
    public static List<String> fetchFileList(String dirPath) {
        List<String> fileList = new ArrayList<>();
        if (!TextUtils.isEmpty(dirPath)) {
            fetchFileList(new File(dirPath), fileList);
        }
        return fileList;
    }

    private static void fetchFileList(File dir, List<String> fileList) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                fetchFileList(file, fileList);
            } else {
                fileList.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * 读取输入流为UTF-8字符串（读完后关闭流）
     */
    public static String readStreamToString(InputStream inputStream) throws Exception {
        return new String(GmuUtils.readStreamByte(inputStream), "UTF-8");
    }

    /**
     * 用系统中能处理该类型的应用打开文件
     */
    public static void openSystemFileRead(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Activity activity = HybridCore.getInstance().getCurrentActivity();
        if (activity == null || !file.exists()) {
            LogUtils.e(TAG, "openSystemFileRead: no activity or file not exists " + filePath);
            return;
        }
        String extension = getExtensionName(filePath);
        String type = "*/*";
        for (String[] mime : MIME_MAPTABLE) {
            if (mime[0].equals(extension)) {
                type = mime[1];
                break;
            }
        }
        try {
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getApplicationContext().getPackageName() + ".filegmu.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e(TAG, "openSystemFileRead failed: " + e.getMessage());
        }
    }
}
