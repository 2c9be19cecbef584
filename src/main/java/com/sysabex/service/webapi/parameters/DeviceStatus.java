/*
 * Holds the device-updated status code, the same 69 that ErrorCode defines.
 */
package com.sysabex.service.webapi.parameters;

/**
 * Device status values
 */
public final class DeviceStatus {
    public static int DEVICE_UPDATED = 69;

    private DeviceStatus() {
    }
}
