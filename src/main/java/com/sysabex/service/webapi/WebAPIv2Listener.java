package com.sysabex.service.webapi;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Crash;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LogData;
import com.sysabex.service.webapi.components.UIUpdateListener;

import java.util.List;

/**
 * Operations against the server API. Apart from the check, auth, destroy and server URL calls,
 * each takes the app id as its first argument.
 */
public interface WebAPIv2Listener {

    void destroy();

    String getServerUrl();

    void setServerUrl(String value);

    void webCheckAuth();

    void webAuth(String apiKey, String appId, UIUpdateListener listener);

    void webResume(String appId, UIUpdateListener listener);

    void webSuspend(String appId, UIUpdateListener listener);

    void webIdle(String appId);

    void webUnIdle(String appId);

    void webPostCrash(String appId, Crash crash);

    /**
     * isDraft marks the issue as a draft; attachVideo chooses whether the recorded screenshots
     * are attached to the issue.
     */
    void webPostIssue(String appId, Issue issue, ExtraDataMap extraMap, boolean isDraft, boolean attachVideo);

    void webPostLogs(String appId, List<LogData> logs);
}
