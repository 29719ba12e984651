package com.wellebex.videogmu;

/**
 * 拍摄或选择的一个视频的结果：视频（LightResource 临时文件）、时长（秒）、大小、宽高
 */
public class VideoBean {

    private final String tempFilePath;
    private final long duration;
    private final long size;
    private final int width;
    private final int height;

    public VideoBean(String tempFilePath, long duration, long size, int width, int height) {
        this.tempFilePath = tempFilePath;
        this.duration = duration;
        this.size = size;
        this.width = width;
        this.height = height;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
