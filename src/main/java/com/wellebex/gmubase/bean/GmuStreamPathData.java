/*
 * Splits local offline-package URLs into stream id, version, package root and the file path inside
 * the stream, for three layouts: normal stream files, fallback pages and sub-packages. Each static
 * factory parses the URI path with Uri, cuts it on "/" by position and fills a fresh bean through
 * the setters, and the getters hand back what was set. The parsers index fixed segments, so they
 * expect the URL to hold at least as many segments as they read.
 */
package com.wellebex.gmubase.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;

/**
 * @Description: GMU容器流的路径相关信息保存类
 */
public class GmuStreamPathData {
    // 流的ID
    private String streamId;
    // 流的版本号
    private String streamVersion;
    // 离线包在本地的路径
    private String offlinePath;
    // 去掉streamId和streamVersion之后的相对路径
    private String streamRelativeFilePath;
    // streamSub包id
    private String streamSubPackId;
    /**
     * Path inside the sub-package, below its id; only generateStreamSubPackPathData sets it.
     */
    private String steamSubRelativeFilePath;

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getStreamVersion() {
        return streamVersion;
    }

    public void setStreamVersion(String streamVersion) {
        this.streamVersion = streamVersion;
    }

    public String getOfflinePath() {
        return offlinePath;
    }

    public void setOfflinePath(String offlinePath) {
        this.offlinePath = offlinePath;
    }

    public String getStreamRelativeFilePath() {
        return streamRelativeFilePath;
    }

    public void setStreamRelativeFilePath(String streamRelativeFilePath) {
        this.streamRelativeFilePath = streamRelativeFilePath;
    }

    public String getStreamSubPackId() {
        return streamSubPackId;
    }

    public void setStreamSubPackId(String streamSubPackId) {
        this.streamSubPackId = streamSubPackId;
    }

    public static GmuStreamPathData generateStreamPathData(String url) {
        // An empty or null url yields a bean with every field null.
        if (TextUtils.isEmpty(url)) {
            return new GmuStreamPathData();
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();


        GmuStreamPathData gmuStreamPathData = new GmuStreamPathData();
        // Strips the local stream prefix so the path starts with the stream id; e.g. prefix +
        // "s1/2.0/pages/index.html" becomes "s1/2.0/pages/index.html", giving id "s1" and version
        // "2.0".
        path = path.replace(AppConfig.QII_LOCAL_STREAM_PATH, "");
        String[] fileStrings = path.split("/");
        gmuStreamPathData.setStreamId(fileStrings[0]);
        gmuStreamPathData.setStreamVersion(fileStrings[1]);
        // String.replace drops every occurrence of "s1/2.0/", leaving "pages/index.html" as the
        // relative path.
        path = path.replace(fileStrings[0] + "/" + fileStrings[1] + "/", "");
        gmuStreamPathData.setStreamRelativeFilePath(path);
        String url2path = uri.getPath();
        // The offline path is the unmodified URI path up to the first place the relative path
        // appears, i.e. prefix + "s1/2.0/".
        gmuStreamPathData.setOfflinePath(url2path.substring(0, url2path.indexOf(path)));

        return gmuStreamPathData;
    }

    /**
     * 解析降级页面地址中的信息
     */
    public static GmuStreamPathData generateStreamFallbackPathData(String url) {
        GmuStreamPathData gmuStreamPathData = new GmuStreamPathData();
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Starts the path at "fallback" so the segment indexes below count from there; without
        // that word the whole URI path is used.
        if (path.contains("fallback")) {
            path = path.substring(path.indexOf("fallback"));
        }
        String[] fileStrings = path.split("/");
        // Segment 3 is the version and segment 2 the id; e.g. "fallback/x/s1/2.0_3/a.html" gives
        // id "s1", version "2.0" after cutting at "_", and relative path "a.html".
        String version = fileStrings[3];
        if (version.contains("_")) {
            version = version.substring(0, version.indexOf("_"));
        }
        gmuStreamPathData.setStreamVersion(version);
        gmuStreamPathData.setStreamId(fileStrings[2]);
        path = path.replace(fileStrings[0] + "/" + fileStrings[1] + "/" + fileStrings[2] + "/" + fileStrings[3] + "/", "");
        gmuStreamPathData.setStreamRelativeFilePath(path);
        String url3path = url;
        // Unlike generateStreamPathData, the offline path is cut from the whole url string, so it
        // keeps the scheme and host.
        gmuStreamPathData.setOfflinePath(url3path.substring(0, url3path.indexOf(path)));
        return gmuStreamPathData;
    }

    public static GmuStreamPathData generateStreamSubPackPathData(String url) {
        if (TextUtils.isEmpty(url)) {
            return new GmuStreamPathData();
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();

        GmuStreamPathData gmuStreamPathData = new GmuStreamPathData();
        path = path.replace(AppConfig.QII_LOCAL_STREAM_PATH, "");
        String[] fileStrings = path.split("/");
        gmuStreamPathData.setStreamId(fileStrings[0]);
        gmuStreamPathData.setStreamVersion(fileStrings[1]);
        // The relative path keeps the sub-package segments; e.g. "s1/2.0/sub/p1/a.html" gives
        // "sub/p1/a.html".
        gmuStreamPathData.setStreamRelativeFilePath(path.replace(fileStrings[0] + "/" + fileStrings[1] + "/", ""));
        String subPath = path
                .replace(fileStrings[0] + "/" + fileStrings[1] + "/" + fileStrings[2] + "/" + fileStrings[3] + "/", "");
        // Segment 3 is the sub-package id ("p1" above), and what follows four segments ("a.html")
        // is its relative path; the offline path is left null here.
        gmuStreamPathData.setStreamSubPackId(fileStrings[3]);
        gmuStreamPathData.setSteamSubRelativeFilePath(subPath);
        return gmuStreamPathData;
    }

    public String getSteamSubRelativeFilePath() {
        return steamSubRelativeFilePath;
    }

    public void setSteamSubRelativeFilePath(String steamSubRelativeFilePath) {
        this.steamSubRelativeFilePath = steamSubRelativeFilePath;
    }
}
