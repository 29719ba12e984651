package com.wellebex.videogmu.videocompressor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.videogmu.CustomVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Compression parameter rules. video.compress (VideoCompress): short side limit, fps cap and bits per pixel by quality,
 * given values instead. chooseMedia/choose (CustomVideoManager, used by MediaController.convertVideo, which
 * FFmpegMediaMetadataRetriever keeps from running on the JVM): short side 720, fps 30, new bitrate, only when compressing.
 */
@RunWith(RobolectricTestRunner.class)
public class CompressRulesTest {

    @Test
    public void parametersFollowQualityAndGivenValues() {
        // a 1920x1080 60 fps source at 20 Mbps: {width, height, fps, bitrate}
        assertArrayEquals(new int[]{1920, 1080, 30, 9331200}, VideoCompress.chooseParams(VideoCompress.QUALITY_HIGH, 1920, 1080, 60, 20000000, -1, -1, -1));
        assertArrayEquals(new int[]{1280, 720, 30, 2764800}, VideoCompress.chooseParams(VideoCompress.QUALITY_MEDIUM, 1920, 1080, 60, 20000000, -1, -1, -1));
        assertArrayEquals(new int[]{852, 480, 24, 687052}, VideoCompress.chooseParams(VideoCompress.QUALITY_LOW, 1920, 1080, 60, 20000000, -1, -1, -1));
        // portrait: the short side is the width; an odd size is made even; no source fps means 30
        assertArrayEquals(new int[]{720, 1280, 30, 2764800}, VideoCompress.chooseParams(VideoCompress.QUALITY_MEDIUM, 1080, 1920, 0, 0, -1, -1, -1));
        assertArrayEquals(new int[]{480, 852, 24, 687052}, VideoCompress.chooseParams(VideoCompress.QUALITY_LOW, 721, 1281, 25, 0, -1, -1, -1));
        // the source's bitrate is an upper bound; a given bitrate, fps cap and resolution replace the quality's
        assertArrayEquals(new int[]{1280, 720, 30, 1500000}, VideoCompress.chooseParams(VideoCompress.QUALITY_MEDIUM, 1920, 1080, 30, 1500000, -1, -1, -1));
        assertArrayEquals(new int[]{960, 540, 20, 3000000}, VideoCompress.chooseParams(VideoCompress.QUALITY_CUSTOM, 1920, 1080, 60, 1500000, 3000000, 20, 0.5f));
        assertArrayEquals(new int[]{1920, 1080, 25, 5184000}, VideoCompress.chooseParams(VideoCompress.QUALITY_CUSTOM, 1920, 1080, 25, 0, -1, 30, -1));

        CustomVideoManager manager = CustomVideoManager.getInstance();
        manager.setCompressed(true);
        assertTrue(manager.needCompressedByHW(1080, 1920));
        assertFalse(manager.needCompressedByHW(720, 1280));
        assertTrue(manager.needCompressedByFps(60));
        assertFalse(manager.needCompressedByFps(30));
        assertTrue(manager.needCompressedByBits());
        manager.setCompressed(false);
        assertFalse(manager.needCompressedByHW(1080, 1920));
        assertFalse(manager.needCompressedByFps(60));
        assertFalse(manager.needCompressedByBits());
    }
}
