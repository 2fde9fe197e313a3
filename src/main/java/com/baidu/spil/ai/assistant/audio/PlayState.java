/*
 * Playback lifecycle states, each carrying an integer code from -1 for ERROR up to 6 for
 * COMPLETED.
 */
package com.baidu.spil.ai.assistant.audio;

enum PlayState {
    ERROR(-1),
    IDLE(0),
    PREPARING(1),
    PREPARED(2),
    PLAYING(3),
    PAUSED(4),
    STOPPED(5),
    COMPLETED(6);

    private int state;

    PlayState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }
}
