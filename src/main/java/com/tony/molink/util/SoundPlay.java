/*
 * Preloads the three MediaActionSound clips at construction so a later play doesn't wait on
 * loading; each play method starts one clip.
 */
package com.tony.molink.util;

import android.content.Context;
import android.media.MediaActionSound;

/** The system's recording-start, recording-stop and shutter sounds. */
public class SoundPlay {
    /**
     * One player holds all three clips.
     */
    private final MediaActionSound mSound = new MediaActionSound();

    public SoundPlay(Context context) {
        mSound.load(MediaActionSound.START_VIDEO_RECORDING);
        mSound.load(MediaActionSound.STOP_VIDEO_RECORDING);
        mSound.load(MediaActionSound.SHUTTER_CLICK);
    }

    public void playRecStart() {
        mSound.play(MediaActionSound.START_VIDEO_RECORDING);
    }

    public void playRecStop() {
        mSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
    }

    public void playShutter() {
        mSound.play(MediaActionSound.SHUTTER_CLICK);
    }
}
