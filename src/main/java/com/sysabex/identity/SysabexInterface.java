package com.sysabex.identity;

import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.sysabex.common.utils.api.ApiHelper;
import com.sysabex.identity.activity.MainActivity;
import com.sysabex.identity.auth.AuthSettings;
import com.sysabex.identity.utils.RevisionUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The JavaScript bridge of the hub's page: hands the page's calls on to MainActivity.
 */
public class SysabexInterface {
    private static final String TAG = "SysabexInterface";
    private static final String APP_FILE = "app.apk";

    private final MainActivity mActivity;

    public SysabexInterface(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * The user's avatar URL; empty when no user is signed in.
     */
    @JavascriptInterface
    public void setUserIcon(String url) {
        Message.obtain(mActivity.iconHandler, 0, url).sendToTarget();
    }

    /**
     * "enable" or "disable" the action bar's back; null asks whether to close the hub.
     */
    @JavascriptInterface
    public void setBack(String state) {
        Message.obtain(mActivity.backHandler, 0, state).sendToTarget();
    }

    /**
     * Downloads the app into the hub's files, telling the page the percent done, then installs it.
     */
    @JavascriptInterface
    public void downloadApp(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    int total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = mActivity.openFileOutput(APP_FILE, ApiHelper.getInstance().getContextWordReadableMode());
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        int done = 0;
                        int percent = -1;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            int now = total > 0 ? (int) (100L * done / total) : 0;
                            if (now != percent) {
                                percent = now;
                                Message.obtain(mActivity.downloadAppHandler, 0, percent, 0).sendToTarget();
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                    Message.obtain(mActivity.downloadAppHandler, 0, 100, 0).sendToTarget();
                    mActivity.installApplication(new File(mActivity.getFilesDir(), APP_FILE).getAbsolutePath());
                } catch (Exception e) {
                    Log.e(TAG, "downloadApp: " + e.getMessage());
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void storeAuthAccount(String provider, String username, String token, String accountType) {
        AuthSettings settings = AuthSettings.createSettings(provider);
        settings.setUsername(username);
        settings.setToken(token);
        settings.setAccountType(accountType);
        mActivity.storeAuthAccount(settings);
    }

    @JavascriptInterface
    public String getInstalledBuild(String packageName) {
        return RevisionUtils.getInstalledBuild(mActivity, packageName);
    }

    @JavascriptInterface
    public boolean isAppInstalled(String packageName, String build) {
        return RevisionUtils.isAppInstalled(mActivity, packageName, build);
    }

    @JavascriptInterface
    public boolean openApplication(String packageName, String build) {
        return RevisionUtils.openApplication(mActivity, packageName, build);
    }

    @JavascriptInterface
    public boolean uninstallApplication(String packageName, String build) {
        return RevisionUtils.uninstallApplication(mActivity, packageName, build);
    }
}
