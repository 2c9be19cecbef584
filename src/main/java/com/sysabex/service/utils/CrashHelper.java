package com.sysabex.service.utils;

import android.support.annotation.Nullable;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Crash;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHelper {

    /**
     * Builds a crash report from the throwable and the current session and device state. ex must
     * not be null, because its message and trace are read directly.
     */
    @Nullable
    public static Crash getCrash(String appId, Throwable ex, String logCat, ExtraDataMap extraDataMap){

        Storage storage = StorageManager.getInstance().getStorage(appId);
        Crash crash = Crash.getEmpty();

        crash.setMessage(ex.getMessage());

        // The full printed trace, including any "Caused by" chains, is captured into one string
        // through a PrintWriter over a StringWriter.
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        crash.setStackTrace(stackTrace);

        crash.setLogCat(logCat);
        crash.setExtraDataMap(extraDataMap);

        // If no storage exists for appId, the requirement id and access token keep whatever
        // Crash.getEmpty() set.
        if(storage != null){
            if(storage.getCurrentRequirementId() != null){
                crash.setCurrentRequirementId(storage.getCurrentRequirementId());
            }

            crash.setAccessToken(storage.getAccessToken());
        }

        crash.setApiKey(UberService.instance().getAppInfo().getApiKey());
        crash.setAppId(appId);
        crash.setTime(UberService.instance().getCurrentTime());
        crash.setState(DeviceState.getDeviceState());

        return crash;
    }

    private CrashHelper() {
    }
}
