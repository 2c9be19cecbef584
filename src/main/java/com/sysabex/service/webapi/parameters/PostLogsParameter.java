/*
 * Builds the post_logs request at low priority, sending each log entry's time, level, message and
 * action id in a "logs" array. The constructor changes the caller's LogData objects in place. Any
 * action time shorter than 13 digits is replaced with the current time from UberService.
 */
package com.sysabex.service.webapi.parameters;

import com.sysabex.common.models.LogData;
import com.sysabex.service.UberService;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostLogsParameter extends AccessTokenRequestParameter {
    private List<LogData> mLogs;

    public PostLogsParameter(String accessToken, List<LogData> logs) {
        super(System.currentTimeMillis(), false, RequestPriority.LOW_LEVEL_PRIORITY, ApiMethod.POST_LOGS, accessToken);
        mLogs = logs;
        if (mLogs != null && mLogs.size() > 0) {
            for (LogData logData : logs) {
                // action times shorter than 13 digits are not in milliseconds
                if (String.valueOf(logData.getActionTime()).length() < 13) {
                    // For example, 123456789 has 9 digits and is replaced, while a 13-digit
                    // millisecond value is kept.
                    logData.setActionTime(generateActionTime());
                }
            }
        }
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject jsParameter = super.serialize();
        try {
            JSONArray jsLogs = new JSONArray();
            // With null logs an empty "logs" array is still sent, and null entries are skipped.
            if (mLogs != null) {
                for (LogData log : mLogs) {
                    if (log != null) {
                        JSONObject jsLog = new JSONObject();
                        jsLog.put("at", log.getActionTime());
                        jsLog.put("log_level", log.getLevel().toString());
                        jsLog.put("message", log.getMessage());
                        jsLog.put("aid", log.getActionId());
                        jsLogs.put(jsLog);
                    }
                }
            }
            jsParameter.put("logs", jsLogs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsParameter;
    }

    /**
     * Takes the time from the service clock; the constructor reaches it through this override.
     */
    @Override
    protected long generateActionTime() {
        return UberService.instance().getCurrentTimeInMills();
    }
}
