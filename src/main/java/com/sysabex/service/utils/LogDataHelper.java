package com.sysabex.service.utils;

import android.text.TextUtils;

import com.sysabex.common.models.LogData;
import com.sysabex.common.utils.FileUtility;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;

public class LogDataHelper {

    /**
     * Returns null for empty input, for a record that does not split into 3 or 4 fields, or when
     * parsing throws.
     */
    public static LogData parseLogData(String strLogData){
        if(TextUtils.isEmpty(strLogData)){
            return null;
        }

        LogData logData = null;

        try{
            Storage storage = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
            String token = storage.getInactiveAccessToken();
            // Line separators are stripped first so they cannot end up inside a field.
            strLogData = strLogData.replace(FileUtility.SEPARATOR_NEW_LINE, "");
            // The limit of 4 keeps any separators after the third one inside the last field, so
            // there are never more than 4 parts.
            String[] data = strLogData.split(FileUtility.SEPARATOR, 4);

            if(data.length == 3) {
                // data[0], and data[3] in the 4-field form, must be decimal longs. Otherwise the
                // exception is caught and null is returned.
                logData = new LogData(Long.valueOf(data[0]), data[1], data[2], token);
            } else if(data.length == 4){
                logData = new LogData(Long.valueOf(data[0]), data[1], data[2], Long.valueOf(data[3]), token);
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

        return logData;
    }
}
