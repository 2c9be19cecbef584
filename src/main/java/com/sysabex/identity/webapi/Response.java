/*
 * Result of a web API call: a response code, an error message, a server timestamp, an optional
 * payload and an optional UrlScheme. It also carries a flag marking it as served from cache.
 * RequestParameter.parseResponse builds one from a server reply. WebClient builds an error one
 * through getResponse when a request throws.
 */
package com.sysabex.identity.webapi;

import java.io.Serializable;

public class Response implements Serializable {

    /**
     * Named codes that callers can compare with getResponceCode; this class never assigns them
     * itself.
     */
    public static final int SERVER_ERROR = 30;
    public static final int SERVER_UNAVAILABLE_CODE = 500;
    public static final int SERVER_DISABLED_CODE = 502;
    public static final int UNKNOWN_ERROR = -5;
    protected int mResponseCode = 0;
    protected boolean mIsCached = false;
    protected String mErrorMessage;
    protected IPayload mPayload;
    protected long mTimeStamp;
    protected UrlScheme mUrlScheme;

    /**
     * This form leaves the url scheme null.
     */
    public Response(int responseCode, String errorMessage, long timeStamp, IPayload payload) {
        this.mResponseCode = responseCode;
        this.mErrorMessage = errorMessage;
        this.mPayload = payload;
        this.mTimeStamp = timeStamp;
    }

    public Response(int responseCode, String errorMessage, long timeStamp, IPayload payload,
            UrlScheme urlScheme) {
        this.mResponseCode = responseCode;
        this.mErrorMessage = errorMessage;
        this.mPayload = payload;
        this.mTimeStamp = timeStamp;
        this.mUrlScheme = urlScheme;
    }

    /**
     * Builds a local result with timestamp 0, no payload, and a UrlScheme with no url or title but
     * with reload set. WebClient passes -1 and the exception message.
     */
    public static Response getResponse(int responseCode, String responseMessage) {
        return new Response(responseCode, responseMessage, 0, null,
                new UrlScheme(null, null, true));
    }

    public void setPayload(IPayload value) {
        this.mPayload = value;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public boolean isCachedResponse() {
        return mIsCached;
    }

    public void setIsCached(boolean value) {
        mIsCached = value;
    }

    public UrlScheme getUrlScheme() {
        return mUrlScheme;
    }

    /**
     * Returns the code exactly as it was given; nothing here validates it.
     */
    public int getResponceCode() {
        return mResponseCode;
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
