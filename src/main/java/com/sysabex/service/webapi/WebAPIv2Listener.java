package com.sysabex.service.webapi;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Crash;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LogData;
import com.sysabex.service.webapi.components.UIUpdateListener;

import java.util.List;

/**
 * Operations against the server API. Apart from the check, auth, destroy and server URL calls,
 * each takes the access token as its first argument.
 */
public interface WebAPIv2Listener {

    void destroy();

    String getServerUrl();

    void setServerUrl(String value);

    void webCheckAuth();

    void webAuth(String udId, String apiKey, UIUpdateListener listener);

    void webResume(String accessToken, UIUpdateListener listener);

    void webSuspend(String accessToken, UIUpdateListener listener);

    void webIdle(String accessToken);

    void webUnIdle(String accessToken);

    void webPostCrash(String accessToken, Crash crash);

    /**
     * The two flags choose whether the latest logs and screenshots are attached to the issue.
     */
    void webPostIssue(String accessToken, Issue issue, ExtraDataMap extraMap, boolean attachLastLogs, boolean attachScreenshots);

    void webPostLogs(String accessToken, List<LogData> logs);
}
