/*
 * Converts a batch of picked videos on background threads and reports the outcome to a caller's
 * Handler. handlevideoConverEvent starts a HandlerThread whose MediaHandler launches one
 * conversion per video, waits on a CountDownLatch until each has finished, then posts message 1001
 * with the converted Media list, or 1002 when none succeeded. Each conversion reads width, height,
 * frame rate and bitrate, derives target values from CustomVideoManager checks, then either copies
 * the file or re-encodes it with VideoProcessor. The target size passes from convertVideo to the
 * success callback through a ThreadLocal, because both run on the same conversion thread.
 */
package com.wellebex.videogmu.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.videogmu.CustomVideoManager;
import com.wellebex.videogmu.videoprocessor.VideoProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaController {
    public String path;
    /**
     * Declared volatile and paired with double-checked locking in getInstance, so only one
     * instance is created and other threads see it fully built.
     */
    private volatile static MediaController Instance = null;
    /**
     * Holds a per-thread [width, height] pair, set by convertVideo and read by the success
     * callback on that same thread.
     */
    private final ThreadLocal<int[]> realSize = new ThreadLocal<>();

    public static MediaController getInstance() {
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MediaController();
                }
            }
        }
        return localInstance;
    }

    public void handlevideoConverEvent(ArrayList<Media> videoList, Handler handler, boolean deleteSource) {
        // Each batch gets its own thread, so handleMessage blocks that thread and not the
        // caller's.
        HandlerThread handlerThread = new HandlerThread("videoConverTask");
        handlerThread.start();
        MediaHandler mediaHandler = new MediaHandler(handlerThread.getLooper(), videoList, handler, deleteSource);
        // handleMessage reads neither what nor the object, so any message starts the batch.
        Message message = mediaHandler.obtainMessage(1, "videoTask");
        mediaHandler.sendMessage(message);

    }

    public static class ConvertRunnable implements Runnable {

        private String videoPath;
        private String destPath;
        private ConvertListener callBack;
        private CountDownLatch countDownLatch;

        private ConvertRunnable(String videoPath, String destPath, ConvertListener callBack, CountDownLatch countDownLatch) {
            this.videoPath = videoPath;
            this.destPath = destPath;
            this.callBack = callBack;
            this.countDownLatch = countDownLatch;
        }


        /**
         * Starts an outer thread that starts the worker and joins it, so the caller returns at
         * once. Errors from starting or joining are logged; the worker's finally block counts down
         * the latch.
         */
        public static void runConversion(final String videoPath, final String destPath, final ConvertListener callBack, final CountDownLatch countDownLatch) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ConvertRunnable wrapper = new ConvertRunnable(videoPath, destPath, callBack, countDownLatch);

                        Thread th = new Thread(wrapper, "ConvertRunnable");
                        th.start();
                        th.join();
                    } catch (Exception e) {
                        Log.e("tmessages", e.getMessage());
                    }
                }
            }).start();
        }

        @Override
        public void run() {
            // The callback runs on this worker thread, which is why the realSize value stored by
            // convertVideo is visible to it.
            try {
                boolean converted = MediaController.getInstance().convertVideo(videoPath, destPath);
                if (callBack != null) {
                    if (converted) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFail();
                    }
                }
            } catch (NumberFormatException e) {
                Log.e("tmessages", "convert failed", e);
                if (callBack != null) {
                    callBack.onFail();
                }
            } finally {
                // Counts down on every outcome so the batch's await can finish.
                countDownLatch.countDown();
            }
        }
    }

    static class MediaHandler extends Handler {


        private ArrayList<Media> sourceVideoList;
        private Handler mainHandler;
        private boolean deleteFile;

        public MediaHandler(Looper looper, ArrayList<Media> videoList, Handler handler, boolean deleteSource) {
            super(looper);
            sourceVideoList = videoList;
            mainHandler = handler;
            deleteFile = deleteSource;
        }

        @Override
        public void handleMessage(Message msg) {
            // The latch is sized to the full list, and null entries count down at once so the
            // count still reaches zero.
            final CountDownLatch countDownLatch = new CountDownLatch(sourceVideoList.size());
            final ArrayList<Media> convertVideoList = new ArrayList<>();
            for (final Media media : sourceVideoList) {
                if (media == null) {
                    countDownLatch.countDown();
                    continue;
                }
                final String sourcePath = media.getPath();
                GmuUtils.md5(System.currentTimeMillis() + "CompressedVideo");
                final String newPath ;
                final String newRealPath;
                // Compressed output always gets ".mp4". Otherwise the source extension is kept:
                // "/a/b/clip.mov" gives ".mov", and a name without a dot falls back to ".mp4".
                if(ConfigManager.getInstance().isVideoCompressed()){
                    // newPath is the light-resource path stored on the Media, and newRealPath is
                    // its file-system form, which the converter writes to.
                    newPath = LightResourcePathUtils.generateGmuLightResource("tmp_","CompressedVideo",".mp4").getSourcePath();
                    newRealPath = LightResourcePathUtils.lightResourceToGmuCommonTempPath(newPath);
                }else {
                    String file = sourcePath;
                    if (file.lastIndexOf(File.separator) > 0) {
                        file = file.substring(file.lastIndexOf(File.separator) + 1);
                    }
                    String type;
                    if (file.lastIndexOf(".") > 0) {
                        type = file.substring(file.lastIndexOf("."));
                    } else {
                        type = ".mp4";
                    }
                    newPath = LightResourcePathUtils.generateGmuLightResource("tmp_","CompressedVideo",type).getSourcePath();
                    newRealPath = LightResourcePathUtils.lightResourceToGmuCommonTempPath(newPath);
                }
                final String newThumbTempFilePath = LightResourcePathUtils.generateGmuLightResource("tmp_","CompressedVideo",".image").getSourcePath();
                final String thumbTempFilePath = LightResourcePathUtils.lightResourceToGmuCommonTempPath(newThumbTempFilePath);

                // Each call returns at once; the latch, not this loop, waits for every conversion
                // to finish.
                ConvertRunnable.runConversion(sourcePath, newRealPath, new ConvertListener() {
                    @Override
                    public void onSuccess() {
                        Log.d("HJR", "runConversion onSuccess");
                        // The result is a clone, so the source Media is left unchanged. The
                        // thumbnail is taken from the source file.
                        Media convertVideoMedia = media.clone();
                        Bitmap bitmap = MediaUtil.createVideoThumbnail(sourcePath);
                        try {
                            FileOutputStream stream = new FileOutputStream(thumbTempFilePath);
                            if(bitmap!=null) {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        File convertFile = new File(newRealPath);
                        // Converts the duration from milliseconds to whole seconds, so 12500
                        // becomes 12.
                        convertVideoMedia.setDuration(TimeUnit.MILLISECONDS.toSeconds(convertVideoMedia.getDuration()));
                        // Index 0 holds the width and index 1 the height, as stored by
                        // convertVideo.
                        int[] size = MediaController.getInstance().realSize.get();
                        convertVideoMedia.setHeight(size[1]);
                        convertVideoMedia.setWidth(size[0]);
                        convertVideoMedia.setSize(convertFile.length());
                        convertVideoMedia.setTempFilePath(newPath);
                        convertVideoMedia.setThumbTempFilePath(newThumbTempFilePath);
                        convertVideoMedia.setFileType("video");

                        // The source is deleted only after a successful conversion.
                        if (deleteFile) {
                            GmuUtils.deleteFile(sourcePath);
                        }
                        // conversions run on several threads at once
                        synchronized (convertVideoList) {
                            convertVideoList.add(convertVideoMedia);
                        }

                    }

                    @Override
                    public void onFail() {
                        Log.d("HJR", "runConversion onFail");
                    }
                }, countDownLatch);
            }
            try {
                // Blocks this HandlerThread until every video has counted down.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Message 1001 carries the list under "videoConvertList". Message 1002 means nothing
            // succeeded, which includes an empty input list.
            if (convertVideoList.size() > 0) {
                Message message = Message.obtain();
                message.what = 1001;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("videoConvertList", convertVideoList);
                message.setData(bundle);
                mainHandler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 1002;
                mainHandler.sendMessage(message);
            }


        }
    }

    public boolean convertVideo(String sourcePath, String destPath) {

        // The FFmpeg retriever supplies size and frame rate, and the platform retriever supplies
        // bitrate. A missing width, height or bitrate makes parsing throw NumberFormatException,
        // which ConvertRunnable.run handles.
        FFmpegMediaMetadataRetriever ffMdr = new FFmpegMediaMetadataRetriever();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        ffMdr.setDataSource(sourcePath);
        mmr.setDataSource(sourcePath);
        String originalWidth = ffMdr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String originalHeight = ffMdr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String frameRateStr = ffMdr.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_FRAMERATE);

        int originalWidthInt = Integer.valueOf(originalWidth);
        int originalHeightInt = Integer.valueOf(originalHeight);
        // Defaults to 30 fps when no frame rate is present. A value such as "29.97" rounds to 30.
        int frameRate = 30;
        if (frameRateStr != null) {
            Double frameRateDouble = Double.valueOf(frameRateStr);
            frameRate = (int) Math.round(frameRateDouble);
        }
        String bitRate = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        int bitRateInt = Integer.parseInt(bitRate);
        ffMdr.release();
        try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        int realWidth = originalWidthInt;
        int realHeight = originalHeightInt;

        // scale the shorter side to 720, keeping the aspect ratio
        if (CustomVideoManager.getInstance().needCompressedByHW(originalHeightInt, originalWidthInt)) {
            // For a 1080x1920 portrait video, the height becomes 1920 * 720 / 1080 = 1280 and the
            // width 720. A square video keeps its size.
            if (originalHeightInt > originalWidthInt) {
                realHeight = (int) (originalHeightInt * (720.0f / (originalWidthInt * 1.0f)));
                realWidth = 720;
            } else if (originalWidthInt > originalHeightInt) {
                realWidth = (int) (originalWidthInt * (720.0f / (originalHeightInt * 1.0f)));
                realHeight = 720;
            }
        }
        if (CustomVideoManager.getInstance().needCompressedByFps(frameRate)) {
            frameRate = 30;
        }
        if (CustomVideoManager.getInstance().needCompressedByBits()) {
            // Bitrate is width * height * fps * 0.1; for example, 720 * 1280 * 30 * 0.1 = 2764800.
            float ratio = 0.1F;
            bitRateInt = (int) (realHeight * realWidth * frameRate * ratio);
        }
        // The size is recorded before the copy-or-encode choice, so a copied file is still
        // reported with the computed size.
        MediaManager.getInstance().setRealHeight(realHeight);
        MediaManager.getInstance().setRealWidth(realWidth);
        realSize.set(new int[]{realWidth, realHeight});

        // Without compression, the source is copied to destPath and the copy counts as a success.
        if (!ConfigManager.getInstance().isVideoCompressed()) {
            GmuUtils.copyFile(sourcePath, destPath, true);
            return true;
        }

        try {
            // The result of process() decides success. Any exception is logged and the method
            // returns false.
            return VideoProcessor.processor(HybridCore.getInstance().getContext()).input(sourcePath)
                    .output(destPath)
                    .outWidth(realWidth)
                    .outHeight(realHeight)
                    .frameRate(frameRate)
                    .bitrate(bitRateInt)
                    .compressListener(null)
                    .process();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both methods are called from ConvertRunnable.run on the worker thread.
     */
    public interface ConvertListener {
        void onSuccess();

        void onFail();
    }


    public interface CompressProgressListener {
        void onProgress(float percent);
    }
}
