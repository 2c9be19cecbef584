/*
 * Lists the numeric error codes a response can carry, ranging from 30 to 405; DEVICE_UPDATED
 * repeats the value also defined in DeviceStatus.
 */
package com.sysabex.service.webapi.parameters;

// Each request can send response with error code
public class ErrorCode {
    public static final int INTERNAL_ERROR = 30;
    public static final int DEVICE_UPDATED = 69;
    public static final int DEVICE_NOT_FOUND = 71;
    public static final int APPLICATION_NOT_FOUND = 74;
    public static final int INVALID_API_KEY = 75;
    public static final int ACCESS_DENIED = 76;
    public static final int BUILD_IS_CLOSED = 77;
    public static final int AUTH_MISSING_USER = 401;
    public static final int DEVICE_IS_BLOCKED = 405;
}
