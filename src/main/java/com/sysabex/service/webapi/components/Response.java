/*
 * Result of one API call: a response code, an error message, a server timestamp, an optional
 * payload and an optional URL scheme. Code 0 means success, and hasError is true for any other
 * code. isServerError picks out the subset of errors that come from server faults or connection
 * failures. The payload and timestamp can still be set after construction.
 */
package com.sysabex.service.webapi.components;

import com.sysabex.service.utils.UrlScheme;
import com.sysabex.service.webapi.RESTClient;

import java.io.Serializable;

public class Response implements Serializable {

    public static final int RESPONSE_SUCCESS = 0;
    public static final int RESPONSE_SERVER_ERROR = 30;
    public static final int RESPONSE_BAD_GATEWAY_CODE = 502;
    public static final int RESPONSE_INTERNAL_SERVER_ERROR_CODE = 500;

    /**
     * Starts as success, but both constructors overwrite it.
     */
    protected int mResponseCode = RESPONSE_SUCCESS;

    protected UrlScheme mUrlScheme;

    protected String mErrorMessage;

    protected IPayload mPayload;

    protected long mTimeStamp;

    /**
     * This constructor leaves mUrlScheme null.
     */
    public Response(int responseCode, String errorMessage, long timeStamp, IPayload payload) {
        mResponseCode = responseCode;
        mErrorMessage = errorMessage;
        mPayload = payload;
        mTimeStamp = timeStamp;
    }

    public Response(int responseCode, String errorMessage, long timeStamp, IPayload payload, UrlScheme urlScheme) {
        mResponseCode = responseCode;
        mErrorMessage = errorMessage;
        mPayload = payload;
        mTimeStamp = timeStamp;
        mUrlScheme = urlScheme;
    }

    public static Response getResponse(int responseCode, String errorMessage) {
        // Builds a locally made response with timestamp 0 and no payload, but with a non-null
        // UrlScheme, so getUrlScheme on it never returns null.
        return new Response(responseCode, errorMessage, 0, null, new UrlScheme(null, null, true));
    }

    public void setPayload(IPayload value) {
        mPayload = value;
    }

    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public UrlScheme getUrlScheme() {
        return mUrlScheme;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public boolean hasError() {
        // For example, code 30 makes both hasError and isServerError true, while code 1 makes only
        // hasError true.
        return mResponseCode != RESPONSE_SUCCESS;
    }

    /**
     * Counts 30, 500, 502, -1 (no connection) and -4 (server unreachable) as server errors; any
     * other non-zero code is an error but not a server error.
     */
    public boolean isServerError() {
        return mResponseCode == RESPONSE_SERVER_ERROR ||
                mResponseCode == RESPONSE_BAD_GATEWAY_CODE ||
                mResponseCode == RESPONSE_INTERNAL_SERVER_ERROR_CODE ||
                mResponseCode == RESTClient.INTERNET_ERROR_CODE || mResponseCode == RESTClient.SERVER_ERROR_CODE;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public IPayload getPayload() {
        return mPayload;
    }
}
