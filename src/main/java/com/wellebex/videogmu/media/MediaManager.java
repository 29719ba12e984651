package com.wellebex.videogmu.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理选中的媒体：只有图片时交给图片结果（MeidaCallback.onImageSuccess），
 * 有视频时视频经 MediaController 压缩/复制，图片存为临时文件，一起交给 onMediaSuccess
 */
public class MediaManager {

    private static final String TAG = "MediaManager";

    /**
     * 压缩图片时的最大宽高（短边1080）
     */
    public static final int MAXWIDTHDEFAULT = 1080;
    public static final int MAXHEIGHTDEFAULT = 1920;

    private static final int MSG_CONVERT_SUCCESS = 1001;
    private static final int MSG_CONVERT_FAIL = 1002;

    private static volatile MediaManager instance;

    private int totalMediaListSize;
    private volatile int realWidth;
    private volatile int realHeight;

    public interface MeidaCallback {
        void onImageSuccess(List<ImageBean> list, boolean compressed);

        void onMediaSuccess(List<Media> list);

        void onError(String errorMsg);
    }

    private MediaManager() {
    }

    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * 最近一次选中的媒体总数（返回数与它的差为失败数）
     */
    public int getTotalMediaListSize() {
        return totalMediaListSize;
    }

    public void setRealWidth(int realWidth) {
        this.realWidth = realWidth;
    }

    public void setRealHeight(int realHeight) {
        this.realHeight = realHeight;
    }

    /**
     * @param originalImage 图片是否返回原图
     */
    public void handleMedias(List<Media> medias, final boolean originalImage, final MeidaCallback callback) {
        totalMediaListSize = medias.size();
        final List<Media> images = new ArrayList<>();
        ArrayList<Media> videos = new ArrayList<>();
        for (Media media : medias) {
            if (media.isVideo()) {
                videos.add(media);
            } else {
                images.add(media);
            }
        }
        if (videos.isEmpty()) {
            List<ImageBean> imageBeans = new ArrayList<>();
            for (Media media : images) {
                imageBeans.add(new ImageBean(media.getUri().toString()));
            }
            callback.onImageSuccess(imageBeans, originalImage);
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                final ArrayList<Media> converted = new ArrayList<>();
                if (msg.what == MSG_CONVERT_SUCCESS) {
                    Bundle bundle = msg.getData();
                    bundle.setClassLoader(Media.class.getClassLoader());
                    ArrayList<Media> list = bundle.getParcelableArrayList("videoConvertList");
                    if (list != null) {
                        converted.addAll(list);
                    }
                } else if (msg.what != MSG_CONVERT_FAIL) {
                    return;
                }
                if (images.isEmpty()) {
                    deliver(converted, callback);
                    return;
                }
                HSThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Media image : images) {
                            Media saved = saveImage(image, originalImage);
                            if (saved != null) {
                                converted.add(saved);
                            }
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(converted, callback);
                            }
                        });
                    }
                });
            }
        };
        MediaController.getInstance().handlevideoConverEvent(videos, handler, false);
    }

    private void deliver(List<Media> result, MeidaCallback callback) {
        if (result.isEmpty()) {
            callback.onError("media handle failed");
        } else {
            callback.onMediaSuccess(result);
        }
    }

    /**
     * 图片存为临时文件；非原图时短边超过1080的缩小后以JPEG 70保存
     */
    private Media saveImage(Media image, boolean original) {
        try {
            String localPath = image.getPath();
            String lightPath = null;
            if (!original && !"image/gif".equals(image.getMimeType())) {
                Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                if (bitmap != null) {
                    if (Math.min(bitmap.getWidth(), bitmap.getHeight()) > MAXWIDTHDEFAULT) {
                        bitmap = MediaUtil.getResizeBmp(bitmap, MAXWIDTHDEFAULT, MAXHEIGHTDEFAULT);
                    }
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    lightPath = GmuUtils.saveToCommonFileData(localPath, "image", new ByteArrayInputStream(out.toByteArray()));
                }
            }
            if (TextUtils.isEmpty(lightPath)) {
                lightPath = GmuUtils.saveToCommonFileData(localPath, "image");
            }
            if (TextUtils.isEmpty(lightPath)) {
                return null;
            }
            Media saved = image.clone();
            saved.setTempFilePath(lightPath);
            saved.setSize(new File(GmuUtils.getCommonFilePath(lightPath)).length());
            saved.setFileType("image");
            return saved;
        } catch (Exception e) {
            LogUtils.e(TAG, "save image failed: " + e.getMessage());
            return null;
        }
    }
}
