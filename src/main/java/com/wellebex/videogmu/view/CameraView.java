/*
 * Declares the callbacks a camera screen implements: showing a picture, playing a video from a
 * first frame and URL, resetting state, tips and focus handling.
 */
package com.wellebex.videogmu.view;

import android.graphics.Bitmap;

public interface CameraView {
    void confirmState(int type);

    void showPicture(Bitmap bitmap, boolean isVertical);

    void playVideo(Bitmap firstFrame, String url);

    void stopVideo();

    void resetState(int typeDelete);

    void setTip(String tip);

    void startPreviewCallback();

    boolean handlerFoucs(float x, float y);
}
