package com.wellebex.videogmu.media;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册中的一项（图片或视频），以及选择/压缩后要返回给页面的信息
 */
public class Media implements Parcelable, Cloneable {

    private Uri uri;
    private String path;
    private String mimeType;
    private long size;
    /**
     * 相册中为毫秒，压缩处理后为秒
     */
    private long duration;
    private int width;
    private int height;
    private int choseNum;
    private String tempFilePath;
    private String thumbTempFilePath;
    private String fileType;

    public Media(Uri uri, String path, String mimeType, long size, long duration, int width, int height) {
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    protected Media(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        mimeType = in.readString();
        size = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        choseNum = in.readInt();
        tempFilePath = in.readString();
        thumbTempFilePath = in.readString();
        fileType = in.readString();
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(choseNum);
        dest.writeString(tempFilePath);
        dest.writeString(thumbTempFilePath);
        dest.writeString(fileType);
    }

    @Override
    public Media clone() {
        try {
            return (Media) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    public Uri getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getChoseNum() {
        return choseNum;
    }

    public void setChoseNum(int choseNum) {
        this.choseNum = choseNum;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public String getThumbTempFilePath() {
        return thumbTempFilePath;
    }

    public void setThumbTempFilePath(String thumbTempFilePath) {
        this.thumbTempFilePath = thumbTempFilePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
