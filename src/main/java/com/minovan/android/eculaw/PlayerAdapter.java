/*
 * Declares, without implementing, the playback calls an implementing class must provide, from
 * loading media through release.
 */
package com.minovan.android.eculaw;

public interface PlayerAdapter {
    void initializeProgressCallback();

    void play();

    void reset();

    void pause();

    void seekTo(int position);

    boolean isPlaying();

    void release();

    void loadMedia(String image);
}
