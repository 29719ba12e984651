/*
 * Receives a captured bitmap, or a recording's URL string with its first frame.
 */
package com.wellebex.videogmu.listener;

import android.graphics.Bitmap;

public interface JCameraListener {

    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
