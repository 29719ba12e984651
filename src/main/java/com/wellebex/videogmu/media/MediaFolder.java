package com.wellebex.videogmu.media;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册中的一个目录（bucket），第一项为“全部”；medias 为已分页加载的内容
 */
public class MediaFolder {

    private final long bucketId;
    private final String bucketName;
    private final Uri coverUri;
    private final int count;
    private int page = 0;
    private final List<Media> medias = new ArrayList<>();

    public MediaFolder(long bucketId, String bucketName, Uri coverUri, int count) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverUri = coverUri;
        this.count = count;
    }

    public long getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public int getCount() {
        return count;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public boolean hasMore() {
        return medias.size() < count;
    }
}
