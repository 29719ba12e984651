package com.wellebex.videogmu.videocompressor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.gmubase.manager.HSThreadPool;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.videogmu.media.MediaController;
import com.wellebex.videogmu.videoprocessor.VideoProcessor;

/**
 * 压缩视频（video.compress）：按质量档位（high/medium/low）或按给定码率/帧率/分辨率比例，
 * 在后台线程用 VideoProcessor 转码，回调在主线程。
 * 质量档位的规则：短边上限 high 1080 / medium 720 / low 480，帧率上限 30 / 30 / 24，
 * 码率 = 输出宽 x 高 x 帧率 x 每像素系数（0.15 / 0.1 / 0.07），且不超过原视频码率。
 * 给定 bitrate/fps/resolution（&gt;0）时，它们分别替代档位的码率、帧率上限、缩放
 */
public class VideoCompress {

    private static final String TAG = "VideoCompress";

    static final int QUALITY_HIGH = 1;
    static final int QUALITY_MEDIUM = 2;
    static final int QUALITY_LOW = 3;
    /**
     * 只按给定的 bitrate/fps/resolution
     */
    static final int QUALITY_CUSTOM = 0;

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoHigh(String srcPath, String destPath, int bitrate, int fps, float resolution, CompressListener listener) {
        compress(QUALITY_HIGH, srcPath, destPath, bitrate, fps, resolution, listener);
    }

    public static void compressVideoMedium(String srcPath, String destPath, int bitrate, int fps, float resolution, CompressListener listener) {
        compress(QUALITY_MEDIUM, srcPath, destPath, bitrate, fps, resolution, listener);
    }

    public static void compressVideoLow(String srcPath, String destPath, int bitrate, int fps, float resolution, CompressListener listener) {
        compress(QUALITY_LOW, srcPath, destPath, bitrate, fps, resolution, listener);
    }

    /**
     * @param bitrate    输出码率 bps
     * @param fps        输出帧率（不超过原帧率）
     * @param resolution 宽高缩放比例 (0,1]
     */
    public static void compressVideo(String srcPath, String destPath, int bitrate, int fps, float resolution, CompressListener listener) {
        compress(QUALITY_CUSTOM, srcPath, destPath, bitrate, fps, resolution, listener);
    }

    private static void compress(final int quality, final String srcPath, final String destPath, final int bitrate, final int fps,
                                 final float resolution, final CompressListener listener) {
        listener.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HSThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    int[] source = readSource(srcPath);
                    int[] params = chooseParams(quality, source[0], source[1], source[2], source[3], bitrate, fps, resolution);
                    LogUtils.d(TAG, "compress " + source[0] + "x" + source[1] + "@" + source[2] + " " + source[3] + "bps -> "
                            + params[0] + "x" + params[1] + "@" + params[2] + " " + params[3] + "bps");
                    success = VideoProcessor.processor(HybridCore.getInstance().getContext())
                            .input(srcPath)
                            .output(destPath)
                            .outWidth(params[0])
                            .outHeight(params[1])
                            .frameRate(params[2])
                            .bitrate(params[3])
                            .compressListener(new MediaController.CompressProgressListener() {
                                @Override
                                public void onProgress(final float percent) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onProgress(percent);
                                        }
                                    });
                                }
                            })
                            .process();
                } catch (Exception e) {
                    LogUtils.e(TAG, "compress failed: " + e.getMessage());
                }
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        });
    }

    /**
     * @return {宽, 高, 帧率(未知为0), 码率(未知为0)}
     */
    private static int[] readSource(String srcPath) throws Exception {
        int[] source = new int[4];
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(srcPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    source[0] = format.getInteger(MediaFormat.KEY_WIDTH);
                    source[1] = format.getInteger(MediaFormat.KEY_HEIGHT);
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        try {
                            source[2] = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                        } catch (ClassCastException e) {
                            source[2] = Math.round(format.getFloat(MediaFormat.KEY_FRAME_RATE));
                        }
                    }
                    break;
                }
            }
        } finally {
            extractor.release();
        }
        if (source[0] <= 0 || source[1] <= 0) {
            throw new IllegalArgumentException("no video track in " + srcPath);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(srcPath);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            if (bitrate != null) {
                source[3] = Integer.parseInt(bitrate.trim());
            }
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "no bitrate for " + srcPath);
        } finally {
            retriever.release();
        }
        return source;
    }

    /**
     * 输出参数的选择
     *
     * @return {宽, 高, 帧率, 码率}，宽高为偶数
     */
    static int[] chooseParams(int quality, int srcWidth, int srcHeight, int srcFps, int srcBitrate, int bitrate, int fps, float resolution) {
        int maxShortSide;
        int maxFps;
        float bitsPerPixel;
        switch (quality) {
            case QUALITY_HIGH:
                maxShortSide = 1080;
                maxFps = 30;
                bitsPerPixel = 0.15f;
                break;
            case QUALITY_MEDIUM:
                maxShortSide = 720;
                maxFps = 30;
                bitsPerPixel = 0.1f;
                break;
            case QUALITY_LOW:
                maxShortSide = 480;
                maxFps = 24;
                bitsPerPixel = 0.07f;
                break;
            default:
                maxShortSide = 0;
                maxFps = 0;
                bitsPerPixel = 0.1f;
                break;
        }

        float scale = 1f;
        if (resolution > 0 && resolution <= 1) {
            scale = resolution;
        } else if (maxShortSide > 0) {
            int shortSide = Math.min(srcWidth, srcHeight);
            if (shortSide > maxShortSide) {
                scale = maxShortSide / (float) shortSide;
            }
        }
        int outWidth = even(Math.round(srcWidth * scale));
        int outHeight = even(Math.round(srcHeight * scale));

        int outFps = srcFps > 0 ? srcFps : 30;
        int cap = fps > 0 ? fps : maxFps;
        if (cap > 0 && outFps > cap) {
            outFps = cap;
        }

        int outBitrate;
        if (bitrate > 0) {
            outBitrate = bitrate;
        } else {
            outBitrate = (int) (outWidth * outHeight * outFps * bitsPerPixel);
            if (srcBitrate > 0 && outBitrate > srcBitrate) {
                outBitrate = srcBitrate;
            }
        }
        return new int[]{outWidth, outHeight, outFps, outBitrate};
    }

    private static int even(int value) {
        return Math.max(2, value - value % 2);
    }
}
