/*
 * Per-app video settings and start and stop recording requests, each keyed by an app id.
 */
package com.sysabex.service;

public interface ISysabexVideoService {

    boolean isUserVideoEnabled(String appId);

    boolean isVideoEnabled(String appId);

    void setVideoEnabled(String appId, final boolean isUserSetting, final boolean isEnabled);

    void sendStartRecordVideoIntent(String appId);

    void sendStopRecordVideoIntent(String appId);

}
