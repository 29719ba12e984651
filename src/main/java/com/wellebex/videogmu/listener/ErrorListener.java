/*
 * Two no-argument callbacks: a general error and an audio-permission error.
 */
package com.wellebex.videogmu.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
