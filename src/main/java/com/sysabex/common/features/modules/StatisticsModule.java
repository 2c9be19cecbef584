/*
 * Fills a screenshot, or a new one when given null, with device statistics at the moment of the
 * call. These are the app's received and transmitted byte totals, a CPU figure parsed from one run
 * of the top command, and available and total memory. Memory is recorded only when a context is
 * set and the API level is 16 or later. Each figure is set only if its step is reached. On an
 * IOException from top, the screenshot keeps the traffic counts but gets no CPU or memory values.
 */
package com.sysabex.common.features.modules;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;

import com.sysabex.common.db.model.Screenshot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatisticsModule extends BaseVideoModule<Screenshot, Screenshot> {

    @Override
    public Screenshot doAction(Screenshot screenshot) {
        if (screenshot == null)
            screenshot = new Screenshot();

        int uid = android.os.Process.myUid();
        // The counts are this app's uid totals since boot, not the traffic of a single capture.
        long rxBytes = TrafficStats.getUidRxBytes(uid);
        long txBytes = TrafficStats.getUidTxBytes(uid);
        screenshot.setRxBytes(rxBytes);
        screenshot.setTxBytes(txBytes);
        try {
            java.lang.Process process = Runtime.getRuntime().exec(
                    "top -n 1 -m 1 -d 0 -s cpu");
            // get the output stream
            InputStream inputStream = process.getInputStream();
            // create a buffer for the output
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream), 8192);
            // read the output from the command
            String read;
            StringBuilder stringBuffer = new StringBuilder();
            // Lines are joined without separators; the pattern below only needs one "User" number,
            // so the lost line breaks do not affect it.
            while ((read = reader.readLine()) != null) {
                stringBuffer.append(read);
            }
            // close the buffer & inputstream
            reader.close();
            inputStream.close();
            process.destroy();
            Pattern pattern = Pattern.compile("User \\d{1,3}");

            Matcher matcher = pattern.matcher(stringBuffer.toString());
            if (matcher.find()) {
                String match = matcher.group();
                // substring(5) drops the "User " prefix, so the match "User 12" stores 12; the
                // regex allows only one to three digits, so parsing cannot fail.
                screenshot.setCpuUsage(Integer.valueOf(match.substring(5)));
            }

            // Memory Statistics

            if ((getContext() != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                // Only reached with a context on API 16 or later, the level at which
                // MemoryInfo.totalMem first appeared.
                ActivityManager actManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actManager.getMemoryInfo(memInfo);
                screenshot.setAvailableMemory(memInfo.availMem);
                screenshot.setTotalMemory(memInfo.totalMem);
            }

            return screenshot;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return screenshot;
    }
}
