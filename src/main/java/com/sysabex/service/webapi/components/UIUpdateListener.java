/*
 * Callback pair that splits a finished request into success and failure.
 */
package com.sysabex.service.webapi.components;

public interface UIUpdateListener {

    void onRequestSuccess(Response response);

    void onRequestFail(Response response);
}
