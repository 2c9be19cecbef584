package com.sysabex.service.utils;

/**
 * Carries the integer code given at construction, for callers to inspect.
 */
public class ServerConnectionException extends Exception
{
    private int mResponseCode;
    public int getResponseCode(){
        return mResponseCode;
    }
    public ServerConnectionException(int responseCode){
        mResponseCode = responseCode;
    }
}
