/*
 * Forwards tagged messages to android.util.Log at debug, info, warning or error level, but only
 * while the static enable flag is set. The flag is shared by all callers and starts false, so
 * nothing reaches logcat until setEnable(true). After setEnable(false), messages are dropped
 * without any trace.
 */
package com.sysabex.common.tools;

public class Log {

    private static boolean _canWrite;

    public static void setEnable(boolean enable) {
        _canWrite = enable;
    }

    private enum Priority {Debug, Info, Warning, Error}

    public static void e(String tag, String msg) {
        writeLog(tag, msg, Priority.Error);
    }

    public static void i(String tag, String msg) {
        writeLog(tag, msg, Priority.Info);
    }

    public static void w(String tag, String msg) {
        writeLog(tag, msg, Priority.Warning);
    }

    public static void d(String tag, String msg) {
        writeLog(tag, msg, Priority.Debug);
    }

    /**
     * Maps each Priority constant to the matching android.util.Log method; every constant has a
     * case.
     */
    private static void writeLog(String tag, String msg, Priority priority) {
        if (_canWrite) {
            switch (priority) {
                case Debug: {
                    android.util.Log.d(tag, msg);
                    break;
                }
                case Error: {
                    android.util.Log.e(tag, msg);
                    break;
                }
                case Info: {
                    android.util.Log.i(tag, msg);
                    break;
                }
                case Warning: {
                    android.util.Log.w(tag, msg);
                    break;
                }
            }
        }
    }

}
