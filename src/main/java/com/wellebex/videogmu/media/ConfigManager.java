/*
 * Holds one process-wide set of media picker options, created lazily by getInstance and then read
 * and written through plain getters and setters. Every caller shares the same fields, so a value
 * set by one screen stays until something overwrites it. setShowMode is the only method that
 * derives a value: it turns a list of mode strings into one of the four SELECT_MODE_ constants.
 */
package com.wellebex.videogmu.media;

import com.wellebex.videogmu.VideoBean;

import java.util.ArrayList;

public class ConfigManager {

    /**
     * Values stored in selectionMode; setShowMode picks one and getSelectionMode returns it.
     */
    public static final int SELECT_MODE_SINGLEIMAGE = 0;
    public static final int SELECT_MODE_SINGLEVIDEO = 1;
    public static final int SELECT_MODE_MULTI_MUTEX = 2;
    public static final int SELECT_MODE_MULTI_MIX = 3;

    private ArrayList<VideoBean> images;
    private boolean showImage = true;
    private boolean showVideo = true;

    /**
     * Starts as SELECT_MODE_MULTI_MUTEX (2) until setShowMode runs.
     */
    private int selectionMode = 2;

    private int maxCount = 9;

    private boolean videoCompressed = true;

    /**
     * Null until setSizeTypeList is called; the list is stored and returned by reference, so later
     * changes by the caller show through here.
     */
    private ArrayList<String> sizeTypeList = null;

    private String title;

    private boolean mediaMode = false;

    private String cameraType = "back";

    private int maxDuration = 60;

    private boolean saveImage = false;

    private ConfigManager() {

    }

    public void setMediaMode(boolean mediaMode) {
        this.mediaMode = mediaMode;
    }

    public boolean isMediaMode() {
        return mediaMode;
    }

    /**
     * volatile, so a thread that sees a non-null reference in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile ConfigManager mConfigManager;

    /**
     * Double-checked locking: the first null test skips the lock once the instance exists, and the
     * second stops two threads that both passed it from each making an instance.
     */
    public static ConfigManager getInstance() {
        if (mConfigManager == null) {
            synchronized (ConfigManager.class) {
                if (mConfigManager == null) {
                    mConfigManager = new ConfigManager();
                }
            }
        }
        return mConfigManager;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    /**
     * "mix" wins over everything; otherwise exactly one of "image" or "video" gives a single mode,
     * and both or neither fall to MULTI_MUTEX. Example: ["image","video"] gives 2, ["video"] gives
     * 1, ["mix","image"] gives 3. showImage and showVideo are left unchanged.
     */
    public void setShowMode(ArrayList<String> modeList){
        if (modeList.contains("mix")){
            selectionMode = SELECT_MODE_MULTI_MIX;
        }else if (modeList.contains("image") && !modeList.contains("video")){
            selectionMode = SELECT_MODE_SINGLEIMAGE;
        }else if (modeList.contains("video") && !modeList.contains("image")){
            selectionMode = SELECT_MODE_SINGLEVIDEO;
        }else {
            selectionMode = SELECT_MODE_MULTI_MUTEX;
        }
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setSizeTypeList(ArrayList<String> sizeTypeList) {
        this.sizeTypeList = sizeTypeList;
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public ArrayList<VideoBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<VideoBean> images) {
        this.images = images;
    }

    public ArrayList<String> getSizeTypeList() {
        return sizeTypeList;
    }

    public boolean isVideoCompressed() {
        return videoCompressed;
    }

    public void setVideoCompressed(boolean videoCompressed) {
        this.videoCompressed = videoCompressed;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public boolean isSaveImage() {
        return saveImage;
    }

    public void setSaveImage(boolean saveImage) {
        this.saveImage = saveImage;
    }
}
