/*
 * Callbacks for capture events: taking pictures, short or ended recording, zoom, error.
 */
package com.wellebex.videogmu.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
