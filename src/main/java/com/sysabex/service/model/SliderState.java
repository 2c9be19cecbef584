package com.sysabex.service.model;

/**
 * The states the floating button shows.
 */
public enum SliderState {
    NORMAL, LOADING, DISABLED, PRESSED,
    PHOTO_CAM, PHOTO_CAM_PRESSED,
    VIDEO_CAM_PLAY, VIDEO_CAM_PLAY_PRESSED,
    VIDEO_CAM_STOP, VIDEO_CAM_STOP_PRESSED
}
