package com.belrazo.binder.ui.vo;

/**
 * What a voice message row is doing.
 */
public enum AudioFeedState {
    NORMAL, DOWNLOAD, PLAYING, RECORDING
}
