package com.wellebex.videogmu.videocompressor;

import static com.wellebex.host.AppStart.callJsapi;
import static com.wellebex.videogmu.Answers.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.webkit.WebView;

import com.wellebex.gmubase.utils.LightResourcePathUtils;
import com.wellebex.host.AppStart;
import com.wellebex.videogmu.Answers;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * videogmu.compress from the home page, by quality and by bitrate/fps/resolution, through Robolectric's media shadows:
 * the extractor serves a 960x540 60 fps H.264 track, the decoder hands out I420 frames, the encoder and muxer write.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.PageEngine.class, CompressVideoTest.FailingStop.class})
public class CompressVideoTest {

    /** The muxer, failing to finalise its file while {@code fail} is set (as a write error would). */
    @Implements(MediaMuxer.class)
    public static class FailingStop extends ShadowMediaMuxer {
        static boolean fail;

        @Implementation
        protected static void nativeStop(long handle) {
            ShadowMediaMuxer.nativeStop(handle);
            if (fail) {
                throw new IllegalStateException("Failed to stop the muxer");
            }
        }
    }

    private static final int W = 960;
    private static final int H = 540;
    private WebView web;
    private final List<MediaFormat> encoded = new ArrayList<>();

    private JSONObject compress(String params) throws Exception {
        return Answers.next(web, () -> callJsapi(web, "videogmu.compress", params));
    }

    /** The encoder's output format: width x height @ fps bitrate. */
    private String lastEncoded() {
        MediaFormat f = encoded.get(encoded.size() - 1);
        return f.getInteger(MediaFormat.KEY_WIDTH) + "x" + f.getInteger(MediaFormat.KEY_HEIGHT) + "@"
                + f.getInteger(MediaFormat.KEY_FRAME_RATE) + " " + f.getInteger(MediaFormat.KEY_BIT_RATE);
    }

    @Test
    public void aVideoIsCompressedByQualityOrByGivenParameters() throws Exception {
        web = AppStart.findWebView(AppStart.follow(AppStart.launch(AppStart.launcherIntent())).getWindow().getDecorView());
        String movie = LightResourcePathUtils.generateGmuLightResource("tmp_", "movie", ".mp4").getSourcePath();
        File file = new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(movie));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        MediaFormat track = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, W, H);
        track.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        track.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), track, new byte[4000]);
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        // decoder: each 1000-byte sample becomes one I420 frame; encoder: each frame becomes 100 bytes
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1000, W * H * 3 / 2,
                (in, out) -> out.put(new byte[W * H * 3 / 2])));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, 100,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(new byte[100]);
                    }

                    public void onConfigured(MediaFormat format, android.view.Surface s, android.media.MediaCrypto c, int flags) {
                        encoded.add(format);
                    }
                }));
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, W, H))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());

        // low: short side 480, fps capped at 24, bitrate w x h x fps x 0.07
        JSONObject low = compress("{\"src\":\"" + movie + "\",\"quality\":\"low\"}");
        assertEquals(low.toString(), "0", low.getJSONObject("info").getString("error_code"));
        assertEquals("852x480@24 687052", lastEncoded());
        String out = low.getJSONObject("data").getString("tempFilePath");
        assertTrue(out, out.startsWith("LightResource://tmp_") && out.endsWith(".mp4"));
        File written = new File(LightResourcePathUtils.lightResourceToGmuCommonTempPath(out));
        assertEquals(written.length(), low.getJSONObject("data").getLong("size"));
        assertTrue(written.length() > 0);

        // medium and high keep a short side under their limit (720, 1080) and cap fps at 30; the bitrate never
        // exceeds the source's
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "1000000");
        assertEquals("0", error(compress("{\"src\":\"" + movie + "\",\"quality\":\"medium\"}")).trim());
        assertEquals("960x540@30 1000000", lastEncoded());
        assertEquals("0", error(compress("{\"src\":\"" + movie + "\",\"quality\":\"high\"}")).trim());
        assertEquals("960x540@30 1000000", lastEncoded());
        // given bitrate (kbps), fps and resolution; a resolution out of (0,1] is 1, an fps above the source's keeps it;
        // a quality beside them wins
        assertEquals("0", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":500,\"fps\":15,\"resolution\":0.5}")).trim());
        assertEquals("480x270@15 500000", lastEncoded());
        assertEquals("0", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":800,\"fps\":90,\"resolution\":1.5}")).trim());
        assertEquals("960x540@60 800000", lastEncoded());
        assertEquals("0", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":800,\"quality\":\"low\"}")).trim());
        assertEquals("852x480@24 687052", lastEncoded());

        // the parameters the code checks, and a file with no video track
        int runs = encoded.size();
        assertEquals("10001 缺少必要的参数:[src必须非空]", error(compress("{\"quality\":\"low\"}")));
        assertEquals("10002 参数格式不正确:[src]", error(compress("{\"src\":7}")));
        assertEquals("10004 API内部错误:file doesn't exist", error(compress("{\"src\":\"LightResource://tmp_none.mp4\"}")));
        assertEquals("10001 缺少必要的参数:[quality必须非空]", error(compress("{\"src\":\"" + movie + "\"}")));
        assertEquals("10002 参数格式不正确:[quality必须为high、medium或low]", error(compress("{\"src\":\"" + movie + "\",\"quality\":\"best\"}")));
        assertEquals("10001 缺少必要的参数:[fps必须非空]", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":800}")));
        assertEquals("10002 参数格式不正确:[bitrate]", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":-1,\"fps\":15,\"resolution\":1}")));
        assertEquals("10001 缺少必要的参数:[resolution必须非空]", error(compress("{\"src\":\"" + movie + "\",\"bitrate\":800,\"fps\":15}")));
        assertEquals(runs, encoded.size());
        String empty = LightResourcePathUtils.generateGmuLightResource("tmp_", "empty", ".mp4").getSourcePath();
        new FileOutputStream(LightResourcePathUtils.lightResourceToGmuCommonTempPath(empty)).close();
        assertEquals("10004 API内部错误:compressed fail", error(compress("{\"src\":\"" + empty + "\",\"quality\":\"low\"}")));
        // a file the muxer fails to finalise is a failure, and no part of it is left
        int files = written.getParentFile().list().length;
        FailingStop.fail = true;
        assertEquals("10004 API内部错误:compressed fail", error(compress("{\"src\":\"" + movie + "\",\"quality\":\"low\"}")));
        FailingStop.fail = false;
        assertEquals(runs + 1, encoded.size());
        assertEquals(files, written.getParentFile().list().length);
    }
}
