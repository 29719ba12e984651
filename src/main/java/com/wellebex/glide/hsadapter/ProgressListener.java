/*
 * Single-method callback that receives a loading progress value as an int.
 */
package com.wellebex.glide.hsadapter;

public interface ProgressListener {
    void onProgress(int progress);
}
