package com.sysabex.common.models;

/**
 * How a tested app's user opens the hub's panel.
 */
public enum ActivationMode {
    Shake, Manual, Manually, Slider, Widget
}
