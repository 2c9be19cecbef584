/*
 * Contract for the main background service. It combines the floating button, controller stack and
 * screenshot and video callbacks of its three parent interfaces with lock state, activation and
 * locking modes, and the current issue. It also covers running-package bookkeeping by package id,
 * video settings, and access to the Android Service, its Handler, WindowManager, app info and
 * network connector.
 */
package com.sysabex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.service.utils.UrlScheme;
import com.sysabex.service.webapi.WebAPIv2Listener;

public interface ISysabexService extends IUberButtonService, IUberControllerInterface, IUberMediaInterface {

    /**
     * Receivers must match these action strings exactly, spelling included.
     */
    public static final String ACTION_SYSABEX_LOGOUT = "com.sysabex.serveice.UT_LOGOUT";
    public static final String ACTION_VISIBILITY_CHANGE = "com.sysabex.serveice.UT_VISIBILITY_CHANGE";

    String getVisibleApp();

    @Deprecated
    void terminate();

    void setUseAdditionalIssueInfo(boolean useAdditionalIssueInfo);

    boolean useAdditionalIssueInfo();

    /**
     * Applies the new locking mode, activation mode and issue info setting in one call.
     */
    void initChanged(LockingMode lockingMode, ActivationMode activationMode, boolean useAdditionalIssueInfo);

    boolean isLocked();

    void setupWidgetUI();

    void makeAuth();

    void prepareUTforTest();

    void prepareButtonAfterTest();

    void onCameraClick();

    void tryStartIntent(Intent intent);

    void sendIssueIntent();

    void setIsScreenshotInProgress(boolean state);

    /**
     * Running packages are looked up and removed by package id.
     */
    PackageInfo findRunningPackageByName(String packageId);

    void removeRunningPackage(String packageId);

    PackageInfo getPackageInfo();

    void appCrashed(String packageId);

    void setPackageInfo(PackageInfo packageInfo);

    LibraryInfo getLibInfo();

    /**
     * Gives callers the underlying Android Service object.
     */
    Service getAndroidService();

    ActivationMode getActivationMode();

    void setVideoEnabled(String appId, final boolean isUserSetting, final boolean isEnabled);

    boolean isVideoEnabled();

    boolean isUserVideoEnabled();

    /**
     * urlScheme is com.sysabex.service.utils.UrlScheme, not the identity webapi class with the
     * same name.
     */
    void showLockScreen(String message, UrlScheme urlScheme);

    Handler getHandler();

    WebAPIv2Listener getNetworkConnector();

    AppInfo getAppInfo();

    WindowManager getWindowManager();

    boolean isHubAuthorized();

    void sendStartRecordVideoIntent();

    void sendStopRecordVideoIntent();

    long getCurrentTime();

    String getAppDir();

    long getCurrentTimeInMills();

    String getAttachDirPath();

    Issue getCurrentIssue();

    void setCurrentIssue(Issue issue);
}
