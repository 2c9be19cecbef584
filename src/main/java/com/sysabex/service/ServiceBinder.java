/*
 * Dispatches Binder transactions from client apps to the service held by UberService. onTransact
 * turns the integer code into a TransactCode and, for each code, reads the Parcel arguments in the
 * exact order the sender wrote them. It then forwards them to the service, its network connector
 * or the ControllerManager. Work on the service's camera, button, init state and termination is
 * posted to the service handler, so the binder call returns before that work runs.
 * mLastSendIssueTime is the only instance state; it is used to drop an ISSUE call that follows the
 * previous one within 100 ms.
 */
package com.sysabex.service;

import android.os.Binder;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.Crash;
import com.sysabex.common.models.InitData;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.LogData;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.transactions.TransactionConverter;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.controllers.AbstractIssueController;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.controllers.StartUserController;
import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.CrashHelper;
import com.sysabex.service.utils.LogDataHelper;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceBinder extends Binder {

    private final static String TAG = "UtServiceBinder";

    /**
     * Minimum gap, in milliseconds, between two ISSUE transactions for the second one to be
     * handled.
     */
    private static final int MIN_TRANSACT_TIME_DIFFERENCE = 100;

    /**
     * Time of the most recent ISSUE transaction, whether it was handled or skipped; 0 until the
     * first one arrives.
     */
    private long mLastSendIssueTime = 0;

    public ServiceBinder() {
    }

    @Override
    public boolean onTransact(int code, final Parcel data, Parcel reply,int flags) {
        Log.i(TAG, "onReceive(Context context, Intent intent) code=" + code);
        // This value is never changed, so every transaction that completes reports true, including
        // codes with no case here.
        boolean result = true;
        final ISysabexService service = UberService.instance();

        TransactCode transactCode = TransactCode.valueOf(code);

        switch (transactCode) {

            case PACKAGE_INFO:
                try {
                    // Parcel reads are sequential, so the order here must match the sender: a
                    // serialized PackageInfo, then an int that turns additional issue info on only
                    // when it equals 1248. Any failure, such as a wrong cast, is printed and ends
                    // the case.
                    PackageInfo info = (PackageInfo) data.readSerializable();
                    service.setPackageInfo(info);
                    service.setUseAdditionalIssueInfo(data.readInt() == 1248);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case PACKAGE_INFO_V2:
                try {
                    // The V2 form carries the package info as a string that TransactionConverter
                    // decodes. It adds a library version string after the flag.
                    String info = data.readString();
                    service.setPackageInfo(TransactionConverter.toPackageInfo(info));
                    service.setUseAdditionalIssueInfo(data.readInt() == 1248);
                    String libVersion = data.readString();
                    putLibVersionToCache(libVersion);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case CRASH:
            case CRASH_V2:
                try {
                    // Both crash forms share this layout: Throwable, log text, extra data, app id,
                    // package name. Only the extra data encoding differs: a serialized map for
                    // CRASH and a converted string for CRASH_V2.
                    Throwable error = (Throwable) data.readValue(Throwable.class.getClassLoader());
                    String logs = data.readString();
                    ExtraDataMap map = transactCode == TransactCode.CRASH ? (ExtraDataMap)data.readSerializable() : TransactionConverter.toExtraDataMap(data.readString());
                    String appId = getAppId(data);
                    String packageName = data.readString();

                    // The crash is posted and the package is reported as crashed only when
                    // CrashHelper builds a Crash; a null result skips both.
                    Crash crash = CrashHelper.getCrash(appId, error, logs, map);
                    if (crash != null) {
                        service.getNetworkConnector().webPostCrash(appId, crash);
                        service.appCrashed(packageName);
                    }

                    // Controllers are cleared whether or not a Crash was built, but not when an
                    // earlier read throws.
                    ControllerManager.getInstance().clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case ISSUE:
            case ISSUE_V2:
                Log.i("ISSUE", "onTransact ISSUE_V2 " + System.currentTimeMillis());
                // With the last ISSUE at 1000 ms, a call at 1050 is skipped because the gap is 50.
                // A call at 1100 is handled because a gap of 100 is not below 100.
                if (!isDoubledCall(System.currentTimeMillis())) {
                    try {
                        ExtraDataMap map = transactCode == TransactCode.ISSUE ? (ExtraDataMap) data.readSerializable()
                                : TransactionConverter.toExtraDataMap(data.readString());
                        // The extra data reaches only an issue controller on top of the stack;
                        // otherwise the map is read and dropped.
                        AbstractController controller = ControllerManager.getInstance().getLastController();
                        if (controller instanceof AbstractIssueController) {
                            ((AbstractIssueController) controller).setExtraData(map);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // This is updated on skipped calls too, so a run of calls each under 100 ms apart
                // stays skipped until a gap of at least 100 ms.
                mLastSendIssueTime = System.currentTimeMillis();
                break;

            case SCREENSHOT_SAVED:
                String path = data.readString();
                service.onScreenShotTaken(path);
                break;

            case VIDEO_RECORDED:
                // The Screenshot is read only when a storage exists for the id and has a non-empty
                // feed id. The screenshot then takes that feed id before it is passed on.
                String id = data.readString();
                final Storage storage = StorageManager.getInstance().getStorage(id);
                if(storage != null) {
                    final String feedId = storage.getFeedId();
                    if(!TextUtils.isEmpty(feedId)) {
                        Screenshot screenshot = data.readParcelable(Screenshot.class.getClassLoader());
                        screenshot.setFeedId(feedId);
                        service.onVideoRecorded(screenshot);
                    }
                }
                break;

            case TAKE_SCREENSHOT:
                // Posted to the service handler; the transaction returns true before onCameraClick
                // runs.
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        service.onCameraClick();
                    }
                });
                break;

            case LOGS:
                try {
                    // The legacy form sends one log string, which is parsed into a single LogData
                    // and posted under the service's own app id.
                    String logs = data.readString();
                    LogData logData = LogDataHelper.parseLogData(logs);
                    service.getNetworkConnector().webPostLogs(service.getAppInfo().getAppId(), Arrays.asList(logData));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case LOGS_V2:
                try {
                    // The V2 form sends an app id, with fallback, followed by a typed list of
                    // LogData.
                    String appId = getAppId(data);
                    List<LogData> list = data.createTypedArrayList(LogData.CREATOR);
                    service.getNetworkConnector().webPostLogs(appId, list);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case OPEN_UT_PAGE:
                // The page opens only when no controller is showing, so a request while one is
                // open does nothing.
                if (ControllerManager.getInstance().isEmpty()) {
                    service.onUberButtonClick();
                }
                break;

            case HIDE_UT_PAGE:
                AbstractController controller = ControllerManager.getInstance().getLastController();
                // Only a StartUserController on top is closed; any other top controller stays.
                if (controller instanceof StartUserController) {
                    service.closeCurrentController();
                }
                break;

            case SHOW_UT_BUTTON:
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        service.displayUberButton();
                    }
                });
                break;

            case HIDE_UT_BUTTON:
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        service.hideUberButton();
                    }
                });
                break;

            case INIT_CHANGED:
                try {
                    // All values are read from the Parcel here on the binder thread; the posted
                    // runnable receives only the final locals.
                    final LockingMode lockingMode = (LockingMode) data.readSerializable();
                    final ActivationMode activationMode = (ActivationMode) data.readSerializable();
                    final boolean useWidePostIssue = data.readInt() == 1248;

                    service.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            service.initChanged(lockingMode, activationMode, useWidePostIssue);
                        }
                    });


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case INIT_CHANGED_V2:
                // The V2 form packs both modes and the library version into one converted string.
                // The 1248 flag is read after it.
                InitData initData = TransactionConverter.toInitData(data.readString());
                final LockingMode lockingMode = initData.getLockingMode();
                final ActivationMode activationMode = initData.getActivationMode();
                String libVersion = initData.getLibVersion();
                putLibVersionToCache(libVersion);

                final boolean useWidePostIssue = data.readInt() == 1248;

                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        service.initChanged(lockingMode, activationMode, useWidePostIssue);
                    }
                });

                break;

            // The braces give each appId its own scope, since all cases share one switch block.
            case IDLE: {
                String appId = getAppId(data);
                service.getNetworkConnector().webIdle(appId);
            }
                break;

            case UNIDLE: {
                String appId = getAppId(data);
                service.getNetworkConnector().webUnIdle(appId);
            }
                break;

            case TERMINATE:
                service.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        service.terminate();
                    }
                });
                break;

            default:
                break;
        }

        return result;
    }

    /**
     * Consumes one string from the Parcel whenever data is non-null, even an empty one, so senders
     * must always write this slot. A null or empty value falls back to the service's own app id.
     */
    private String getAppId(Parcel data) {
        String appId = null;
        if(data != null) {
            appId = data.readString();
        }
        if(TextUtils.isEmpty(appId)) {
            appId = UberService.instance().getAppInfo().getAppId();
        }
        return appId;
    }

    /**
     * A null or empty string removes the cached SDK version. Otherwise the first match is stored,
     * and a string with no match leaves the cache unchanged.
     */
    private void putLibVersionToCache(String strContainsVersion) {
        if(TextUtils.isEmpty(strContainsVersion)) {
            PreferenceCache.getInstance().removeValue(UberService.instance().getAndroidService(), PreferenceCache.SDK_VERSION);
        } else {
            // extracts the text between "version:" and the next "^"
            Pattern p = Pattern.compile("version:.+?\\^");
            // The reluctant .+? stops at the first "^" after "version:". So "id:7^version:ab^x:1^"
            // matches "version:ab^" and "ab" is stored.
            Matcher m = p.matcher(strContainsVersion);
            if(m.find()) {
                String result = m.group(0).replace("version:", "").replace("^", "");
                PreferenceCache.getInstance()
                        .putString(UberService.instance().getAndroidService(), PreferenceCache.SDK_VERSION, result);
            }
        }
    }

    /**
     * With mLastSendIssueTime at 0, the first ISSUE is never treated as a doubled call, since the
     * current time is far above 100 ms.
     */
    private boolean isDoubledCall(long currentTime) {
        return currentTime - mLastSendIssueTime < MIN_TRANSACT_TIME_DIFFERENCE;
    }
}
