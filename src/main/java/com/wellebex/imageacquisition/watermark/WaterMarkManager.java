/*
 * Lazily creates one shared manager whose build method returns a new watermark of the requested
 * type. An unknown type returns the object stored by the previous build, or null if there was
 * none.
 */
package com.wellebex.imageacquisition.watermark;

public class WaterMarkManager {
    public static WaterMarkManager waterMarkManager = null;

    public static int WATERMARK_TEXT = 0;
    public static int WATERMARK_LOG = 1;

    private BaseWaterMark waterFactory = null;

    public static WaterMarkManager getInstance() {
        if (waterMarkManager == null) {
            waterMarkManager = new WaterMarkManager();
        }
        return waterMarkManager;
    }

    public BaseWaterMark build(int type) {
        if (type == WATERMARK_TEXT) {
            waterFactory = new WaterMarkText();
        }
        if (type == WATERMARK_LOG) {
            waterFactory = new WaterMarkLog();
        }
        return waterFactory;
    }
}
