/*
 * Runs the logic behind an Android service that sits over a tested app and lets testers report
 * issues from it. It keeps a map of registered packages plus a current one, and tracks which
 * package is on top from visibility broadcasts. From that visibility, the activation mode, the
 * granted permissions and the last server result, it decides whether to show the floating button
 * or the stacked controller screens. Server results arrive through onRequestSuccess and
 * onRequestFail, which cache the response code and may push lock or login controllers. start must
 * run before any other call, and most UI changes are posted to the handler created there.
 */
package com.sysabex.service;

import android.Manifest;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.sysabex.common.Device;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.managers.SchedulerManager;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.service.IHubService;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.service.controllers.AbstractIssueController;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.controllers.LockController;
import com.sysabex.service.controllers.LoginController;
import com.sysabex.service.controllers.PostFeedbackController;
import com.sysabex.service.controllers.PostIssueController;
import com.sysabex.service.controllers.StartUserController;
import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.model.Trim;
import com.sysabex.service.model.TrimEnum;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.AppStateChecker;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.BitmapsCaching;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.utils.OldForegroundChecker;
import com.sysabex.service.utils.PermissionsChecker;
import com.sysabex.service.utils.ShakeIndicator;
import com.sysabex.service.utils.UrlScheme;
import com.sysabex.service.video.ScreenshotsManager;
import com.sysabex.service.video.TrimModule;
import com.sysabex.service.views.uberbutton.BaseUberButton;
import com.sysabex.service.webapi.NetworkLayerConnector;
import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.WebAPIv2Listener;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.components.UIUpdateListener;
import com.sysabex.service.webapi.parameters.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.util.VersionUtil;

/**
 * Implements the network, shake, app-state and UI-update listener interfaces, so all of those
 * callbacks land on this one object and share its fields.
 */
public class DefaultSysabexServiceV2 implements
		ISysabexService,
		NetworkStateChecker.NetworkStateListener,
		ShakeIndicator.IShakeListener,
		AppStateChecker.OnAppStateChanged,
		IHubService,
		UIUpdateListener {

	private static final String TAG = DefaultSysabexServiceV2.class.getSimpleName();

	/**
	 * Set by start and cleared by destroy. getContext and most methods dereference it, so they
	 * cannot run after destroy.
	 */
	private Service mAndroidService;
	private Handler mHandler;
	private WindowManager mWindowManager;
	private MediaPlayer mShootSound;
	/**
	 * Guards registerBroadcast and destroy so the receiver is registered at most once and
	 * unregistered only while registered.
	 */
	private boolean mIsReceiverRegistered = false;
	protected boolean mIsScreenshotInProgress = false;

	// Support muliple app flows
	private Map<String, PackageInfo> mRegisteredPackages = new HashMap<String, PackageInfo>();
	/**
	 * Every per-app getter reads this package. It starts as an empty PackageInfo, is replaced by
	 * setPackageInfo, and is reset by terminate and by removeRunningPackage when the current
	 * package is removed.
	 */
	private PackageInfo mCurrentPackageInfo = new PackageInfo();
	/**
	 * Kept so closeCurrentController can re-check the last server result and lock again once the
	 * controller stack becomes empty.
	 */
	private Response mLatestResponse;
	/**
	 * True between onAppResuming and onAppClosing or terminate. Each of those transitions runs its
	 * body only once per change.
	 */
	private boolean isAppResumed = false;
	/**
	 * Written through setHubAuthorized, which also persists it, and restored from preferences in
	 * start.
	 */
	private boolean mIsAuthorized = false; // auth in Hub Activity
	/**
	 * True from makeAuth until a success or failure callback. While set, the button shows LOADING
	 * and onNetworkChanged does not start another auth.
	 */
	private boolean mWaitingServerData = false;
	private boolean mUseWidePostIssue;
	private BaseUberButton mBaseUberButton;

	/**
	 * Added to Device.currentGMTTime. getCurrentTimeInMills multiplies it by 1000, so it is kept
	 * in seconds.
	 */
	private long mTimeOffset = 0;

	/**
	 * Starts at 200. setupUberButton and showLockIfNeed compare it against the error codes.
	 */
	private int mServerResponseCode = 200; //success

	private NetworkLayerConnector networkLayerConnector;
	private PermissionsChecker permissionsChecker;
	/**
	 * Periodic trim job started with recording. Null means none is scheduled, which lets
	 * sendStartRecordVideoIntent create at most one.
	 */
	private ScheduledFuture mTrimModuleByTimeSchedule;
	private ServiceBinder mBinder = new ServiceBinder();

	@Override
	public IBinder getBinder() {
		return mBinder;
	}

	private Context getContext() {
		return mAndroidService.getApplicationContext();
	}

	@Override
	public void setIsScreenshotInProgress(boolean val) {
		mIsScreenshotInProgress = val;
	}

	@Override
	public void start(Service androidService) {
		// Must come first because getContext reads this field.
		mAndroidService = androidService;
		Context context = getContext();

		permissionsChecker = new PermissionsChecker(context);

		// The database helper is created before anything builds a TrimModule from
		// DatabaseHelperFactory.getHelper.
		DatabaseHelperFactory.createHelper(context);

		// Created before setupServerUrl so the URL is set on this instance rather than on a fresh
		// one.
		networkLayerConnector = new NetworkLayerConnector();
		setupServerUrl();

		// Restores the persisted flag. setHubAuthorized writes the same value straight back to
		// preferences.
		setHubAuthorized(PreferenceCache.getInstance().getBoolean(context, PreferenceCache.IS_HUB_AUTHORIZED));

		// Registers this instance globally. setTimeOffset reaches the Android service through
		// UberService.instance.
		UberService.set(this);

		// A Handler built with no arguments binds to the calling thread's looper, so every
		// runnable posted through getHandler runs on the thread that called start.
		mHandler = new Handler();

		NetworkStateChecker.getInstance().initialize(context);
		NetworkStateChecker.getInstance().addNetworkStateListener(this);

		// Explicit broadcast to AlarmReceiver, sent once on every start.
		Intent intent = new Intent(context, AlarmReceiver.class);
		context.sendBroadcast(intent);

		mBaseUberButton = new BaseUberButton(context);

		// The receiver is registered only after mBaseUberButton exists, because onReceive uses the
		// button.
		registerBroadcast();
		setupAppStateChecker();

		ScreenshotsManager.getInstance().start();
	}

	@Override
	public void prepareUTforTest() {
		// clearStackControllers is posted, so the stack empties after this returns, while the
		// button flags change at once.
		clearStackControllers();
		mBaseUberButton.setFlagsForTest();
	}

	@Override
	public void prepareButtonAfterTest() {
		mBaseUberButton.setFlagsAfterTest();
	}

	@Override
	public void notifyTimeChanged() {
		// When online, posts logs with the current app's access token and recomputes the offset
		// only if that request reports an error. Offline, it recomputes directly. Any exception,
		// such as one from a null storage for the app, is swallowed.
		try {
			if (NetworkStateChecker.getInstance().isNetworkConnected()) {
				Log.i(TAG, "onReceive()");
				RESTClient.postLogs(
						StorageManager.getInstance().getStorage(getAppInfo().getAppId()).getAccessToken(),
						null,
						new IWebListener() {
							@Override
							public void onResponse(final Response response) throws Exception {
								if (response.hasError()) {
									updateTimeOffset();
								}
							}
						}
				);
			} else {
				updateTimeOffset();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void destroy() {
		Log.i(TAG, "destroy");

		// Teardown order is the connector, the network listener and receivers, then the button.
		// mAndroidService is cleared last because the unregister calls need it.
		if (networkLayerConnector != null) {
			networkLayerConnector.destroy();
		}

		NetworkStateChecker.getInstance().removeNetworkStateListener(this);
		NetworkStateChecker.getInstance().unregisterReceiver(mAndroidService);
		if (mIsReceiverRegistered) {
			mAndroidService.unregisterReceiver(mBroadcastReceiver);
			mIsReceiverRegistered = false;
		}

		removeUberButton();
		mAndroidService = null;
	}

	/**
	 * The offset is the stored server time minus now. For example, a stored 1000 and a now of 990
	 * give 10, so getCurrentTime reports 1000 at that moment. Nothing changes when no server time
	 * is stored.
	 */
	private void updateTimeOffset() {
		if (PreferenceCache.getInstance().hasValue(mAndroidService, PreferenceCache.LAST_SERVER_TIME)) {
			long old = PreferenceCache.getInstance().getLong(mAndroidService, PreferenceCache.LAST_SERVER_TIME);
			long now = Device.currentGMTTime();
			long offset = old - now;
			setTimeOffset(offset);
		}
	}

	@Override
	public void onCameraClick() {
		onTakeScreenShot();
	}

	@Override
	public void initChanged(LockingMode lockingMode, ActivationMode activationMode, boolean useAdditionalIssueInfo) {
		Log.i(TAG, "updateViewParams(int flags, int screenOrientation)");
		mUseWidePostIssue = useAdditionalIssueInfo;
		mCurrentPackageInfo.setActivationMode(activationMode);
		mCurrentPackageInfo.setLockingMode(lockingMode);
		// Only Shake keeps the shake sensor running, and every other listed mode disposes of it.
		// setupWidgetUI then reapplies button and controller visibility for the new mode.
		switch (mCurrentPackageInfo.getActivationMode()) {
			case Shake:
				ShakeIndicator.instance().start(getContext());
				ShakeIndicator.instance().registerListener(this);
				break;
			case Manual:
			case Manually:
				ShakeIndicator.instance().dispose();
				break;
			case Slider:
			case Widget:
				ShakeIndicator.instance().dispose();
				break;
		}

		setupWidgetUI();
	}


	/*
	 * Both Uberbutton and controllers widgets shouldn't be visible in the same time
	 */
	@Override
	public void setupWidgetUI() {
		// Without all four permissions, no overlay is touched and the hub activity is opened
		// instead.
		if (!isPermissionsGranted()) {
			openSysabexHub();
		} else {
			getHandler().post(new Runnable() {
				public void run() {
					// In Widget mode, a stacked controller is shown while the tested app is on
					// top. Whenever the app is not on top the controller is hidden whatever the
					// mode, and in the remaining case it is left as it is.
					if (mCurrentPackageInfo.getActivationMode() == ActivationMode.Widget && !ControllerManager.getInstance().isEmpty() && isTestedAppForeground()) {
						ControllerManager.getInstance().showCurrentController();
					} else if (!isTestedAppForeground()) {
						ControllerManager.getInstance().hideCurrentController();
					}
					setupUberButton();
				}
			});
		}
	}

	@Override
	public String getVisibleApp() {
		// Falls back to OldForegroundChecker when the registered-package count differs from the
		// visibility map size or the current library build is older than 2.1.6. Otherwise it
		// returns the first key marked visible. HashMap order is unspecified, so with several
		// visible entries the choice is not fixed, and with none the result is null.
		if (arePossibleOldBuildExists() || isOldForegroundDeterminingUsed()) {
			return OldForegroundChecker.getPackageNameForeground();
		} else {
			Iterator<Map.Entry<String, Boolean>> iterator = mAppVisibilityMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Boolean> entry = iterator.next();
				if (entry.getValue()) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	private boolean isOldForegroundDeterminingUsed() {
		// True only when the build parses to a non-null version below 2.1.6. For example, "2.1.5"
		// gives true, while "2.1.6" or "2.2.0" give false.
		String buildVersion = getPackageInfo().getLibraryInfo().getBuild();
		Version libVersion = VersionUtil.parseVersion(buildVersion);
		Version visibilityVersion = VersionUtil.parseVersion("2.1.6");
		return libVersion != null && visibilityVersion.compareTo(libVersion) > 0;
	}

	@Deprecated
	private boolean arePossibleOldBuildExists() {
		// True whenever the counts differ. For example, three registered packages but only two
		// visibility entries give true.
		return mRegisteredPackages.size() != mAppVisibilityMap.size();
	}

	private void setupUberButton() {
		// Recording and the button are active only while the tested app is on top with no
		// controller stacked. Slider and Widget show the button, while Shake and Manual hide it.
		// Otherwise the button is hidden and recording stops.
		if (isTestedAppForeground() && ControllerManager.getInstance().isEmpty()) {
			sendStartRecordVideoIntent();
			switch (mCurrentPackageInfo.getActivationMode()) {
				case Shake:
					hideUberButton();
					break;
				case Manual:
				case Manually:
					hideUberButton();
					break;
				case Slider:
				case Widget:
					displayUberButton();
					break;
			}
		} else {
			hideUberButton();
			sendStopRecordVideoIntent();
		}

		// LOADING wins while auth is pending. DISABLED needs the DisableSysabex locking mode
		// together with an error code, missing storage or no authorization. Anything else is
		// NORMAL, so ACCESS_DENIED under LockApplication still gives NORMAL.
		if (mWaitingServerData) {
			mBaseUberButton.setUberButtonState(SliderState.LOADING);
		} else if (
				(mServerResponseCode == ErrorCode.APPLICATION_NOT_FOUND || mServerResponseCode == ErrorCode.ACCESS_DENIED || mServerResponseCode == ErrorCode.BUILD_IS_CLOSED || mServerResponseCode == RESTClient.SERVER_ERROR_CODE
						|| StorageManager.getInstance().getStorage(getAppInfo().getAppId()) == null ||
						!isHubAuthorized())
								&& mCurrentPackageInfo.getLockingMode() == LockingMode.DisableSysabex) {
			mBaseUberButton.setUberButtonState(SliderState.DISABLED);
		} else {
			mBaseUberButton.setUberButtonState(SliderState.NORMAL);
		}
	}

	@Override
	public void setCurrentIssue(Issue issue) {
		mCurrentPackageInfo.setCurrentIssue(issue);
	}

	@Override
	public void sendIssueIntent() {
		Log.i(TAG, "sendIssueIntent()");
		// The issue, screenshot and record broadcasts all use this action. They differ only in
		// which boolean extra is set.
		Intent intent = new Intent();
		intent.setAction("com.sysabex.identity");
		intent.putExtra("issue", true);
		mAndroidService.sendBroadcast(intent);
	}

	@Override
	public LibraryInfo getLibInfo() {
		return mCurrentPackageInfo.getLibraryInfo();
	}

	@Override
	public void terminate() {
		Log.i(TAG, "terminate()");
		// Reset on logout. The web session is suspended first, while app info is still present,
		// and then the UI, screenshots, shake and all storage are cleared. The first exception
		// skips the remaining steps.
		try {
			onSuspend();
			removeUberButton();
			ControllerManager.getInstance().clear();
			ScreenshotsManager.getInstance().stop();
			ShakeIndicator.instance().dispose();
			StorageManager.getInstance().clearStorage();
			// mRegisteredPackages is left as it is, and only the current package becomes empty.
			mCurrentPackageInfo = new PackageInfo();
			isAppResumed = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void removeUberButton() {
		mBaseUberButton.removeUberButton();
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public Service getAndroidService() {
		return mAndroidService;
	}

	@Override
	public WindowManager getWindowManager() {
		// Looked up once and cached on first use.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) mAndroidService.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	@Override
	public boolean isVideoEnabled() {
		// Server and user video flags are separate and both false without storage.
		// sendStartRecordVideoIntent needs both.
		Storage storage = StorageManager.getInstance().getStorage(getAppInfo().getAppId());
		return storage != null ? storage.isVideoEnabled() : false;
	}

	@Override
	public boolean isUserVideoEnabled() {
		Storage storage = StorageManager.getInstance().getStorage(getAppInfo().getAppId());
		return storage != null ? storage.isUserVideoEnabled() : false;
	}

	@Override
	public void setVideoEnabled(String appId, boolean isUserSetting, boolean isEnabled) {
		// The flag is written for the given appId, but the start or stop broadcast below uses the
		// current app. Enabling one flag still records nothing while the other is off.
		if (isUserSetting) {
			StorageManager.getInstance().setUserVideoEnabled(appId, isEnabled);
		} else {
			StorageManager.getInstance().setVideoEnabled(appId, isEnabled);
		}

		if (isEnabled) {
			sendStartRecordVideoIntent();
		} else {
			sendStopRecordVideoIntent();

			final Storage storage = StorageManager.getInstance().getStorage(appId);
			if (storage != null) {
				// Disabling also trims stored video for that app's feed, off this thread. This
				// needs storage because the feed id comes from it.
				SchedulerManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						TrimModule module = new TrimModule(DatabaseHelperFactory.getHelper());

						Trim methodParams = new Trim(TrimEnum.TRIM_BY_FEED_ID, storage.getFeedId());
						module.doAction(methodParams);
					}
				});
			}
		}
	}

	@Override
	public void updateUberButton(int x, int y) {
		mBaseUberButton.updateUberButtonPosition(x, y);
	}

	@Override
	public ActivationMode getActivationMode() {
		return mCurrentPackageInfo.getActivationMode();
	}

	private boolean isTestedAppForeground() {
		boolean isTestedAppForeground = false;
		// Old library builds are asked through OldForegroundChecker. Newer ones read the
		// visibility map, where a missing entry counts as not visible.
		if (isOldForegroundDeterminingUsed()) {
			isTestedAppForeground = OldForegroundChecker.isOnTop(mCurrentPackageInfo.getAppInfo().getPackageName());
		} else {
			Boolean value = mAppVisibilityMap.get(mCurrentPackageInfo.getAppInfo().getPackageName());
			isTestedAppForeground = value == null ? false : value.booleanValue();
		}

		return isTestedAppForeground;
	}

	@Override
	public void displayUberButton() {
		Log.i(TAG, "displayUberButton()");
		ActivationMode activationMode = mCurrentPackageInfo.getActivationMode();
		// Shown only in Slider or Widget mode while the app is on top, and the show itself is
		// posted to the handler.
		if (isTestedAppForeground() && (activationMode == ActivationMode.Slider || activationMode == ActivationMode.Widget)) {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					mBaseUberButton.showUberButton();
				}
			});
		}
	}

	private void registerBroadcast() {
		Log.i(TAG, "registerBroadcast()");
		if (!mIsReceiverRegistered) {
			// Two filters share one receiver. Package events need the "package" data scheme to
			// match, and an intent without data cannot match a filter that declares a scheme, so
			// the first filter must list the plain system, screen, logout and visibility actions.
			// A failure is printed and the flag stays false, so makeAuth tries again later.
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
				intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_USER_PRESENT);
				intentFilter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
				intentFilter.addAction(ACTION_SYSABEX_LOGOUT);
				intentFilter.addAction("com.sysabex.visibility");
				mAndroidService.registerReceiver(mBroadcastReceiver, intentFilter);

				intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
				intentFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
				intentFilter.addAction("com.sysabex.visibility");
				intentFilter.addDataScheme("package");
				mAndroidService.registerReceiver(mBroadcastReceiver, intentFilter);

				mIsReceiverRegistered = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public boolean isLocked() {
		// Locked means the top controller is a LockController.
		return ControllerManager.getInstance().getLastController() instanceof LockController;
	}

	@Override
	public String getAppDir() {
		return mCurrentPackageInfo.getAppDir();
	}

	/**
	 * When screen on -> off or off -> on
	 */
	private void onScreenStateChanged(boolean isLocked) {
		// The logged result is computed only for the log. Screen off stops app-state polling and
		// runs the closing path, while screen on restarts polling.
		Log.i(TAG, "Screen state change result = " + (isLocked && !isAppResumed || !isLocked && isAppResumed) + " isLocked=" + isLocked + " isAppResumed=" + isAppResumed);
		if (isLocked) {
			AppStateChecker.getInstance().stop();
			onAppClosing();
		} else {
			setupAppStateChecker();
		}
		setupWidgetUI();
	}

	@Override
	public void onNetworkChanged(boolean isNetworkEnabled) {
		Log.i(TAG, "onNetworkChanged(boolean isNetworkEnabled)");

		if (networkLayerConnector != null) {
			// The connector allows requests only while connected. Regaining the network retries
			// auth only when not already waiting and not authorized.
			networkLayerConnector.setRequestAllowed(isNetworkEnabled);
		}

		if (isNetworkEnabled) {
			if (!mWaitingServerData && !isHubAuthorized()) {
				makeAuth();
			}
		}
	}

	@Override
	public void appCrashed(String pkg) {
		// Removing the entry instead of storing false also changes the map size, which
		// getVisibleApp compares with the registered count.
		mAppVisibilityMap.remove(pkg);
		setupWidgetUI();
	}

	public void onSuspend() {
		if (networkLayerConnector != null) {
			// Suspends the current app's session with no listener, so no callback reaches this
			// object.
			networkLayerConnector.webSuspend(getAppInfo().getAppId(), null);
		}
	}

	@Override
	public AppInfo getAppInfo() {
		return mCurrentPackageInfo.getAppInfo();
	}

	@Override
	public boolean isHubAuthorized() {
		return mIsAuthorized;
	}

	public void setHubAuthorized(boolean isHubAuthorized) {
		this.mIsAuthorized = isHubAuthorized;
		// Persisted so the next start restores it.
		PreferenceCache.getInstance().putBoolean(getContext(), PreferenceCache.IS_HUB_AUTHORIZED, mIsAuthorized);
	}

	@Override
	public void makeAuth() {
		// Without permissions nothing is sent. Otherwise the button goes to LOADING, and an
		// existing feed id resumes the session while a missing one triggers a full auth with the
		// API key. Both paths report back to this object.
		if (isPermissionsGranted()) {
			if (!mIsReceiverRegistered) {
				registerBroadcast();
			}

			mWaitingServerData = true;

			Storage storage = StorageManager.getInstance().getStorage(getAppInfo().getAppId());
			if (storage != null && !TextUtils.isEmpty(storage.getFeedId())) {
				networkLayerConnector.webResume(getAppInfo().getAppId(), this);
			} else {
				networkLayerConnector.webAuth(getAppInfo().getApiKey(), getAppInfo().getAppId(), this);
			}
		}
	}

	private void checkForBuildNumber() {
		String newBuild = getAppInfo().getBuildNumber();
		// The last seen build is stored under the app id as key. On first sight it is saved
		// silently. On a change, for example from 41 to 42, it is saved and a dialog offers to
		// clear the cache, where "yes" empties the package attachments and helper paths.
		String oldBuild = PreferenceCache.getInstance().getString(mAndroidService, getAppInfo().getAppId());
		if (!newBuild.equals(oldBuild)) {
			PreferenceCache.getInstance().putString(mAndroidService, getAppInfo().getAppId(), newBuild);
			if (!TextUtils.isEmpty(oldBuild)) {
				DialogUtils.showAlertDialog(mAndroidService.getResources().getString(R.string.build_updated),
						mAndroidService.getResources().getString(R.string.need_clean_cache),
						mAndroidService.getResources().getString(R.string.yes), mAndroidService.getResources().getString(R.string.no),
						new Runnable() {
							public void run() {
								mCurrentPackageInfo.setAttachments(new ArrayList<String>());
								AttachmentHelper.clearPathsOfAttachments();
							}
						}, null, false);
			}
		}
	}

	private void showAuthToast(String fullName) {
		// No toast for an empty or null name.
		if (!TextUtils.isEmpty(fullName)) {
			Toast.makeText(mAndroidService, String.format(mAndroidService.getResources().getString(R.string.signed_in), fullName), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public PackageInfo getPackageInfo() {
		return mCurrentPackageInfo;
	}

	@Override
	public PackageInfo findRunningPackageByName(final String packageName) {
		return mRegisteredPackages != null ? mRegisteredPackages.get(packageName) : null;
	}

	@Override
	public void removeRunningPackage(final String packageName) {
		// Removes the entry. If it was the current package, setPackageInfo replaces the current
		// one with an empty PackageInfo.
		if (mRegisteredPackages == null || packageName == null) {
			return;
		}

		PackageInfo currentPackageInfo = getPackageInfo();
		PackageInfo packageInfoToRemove = mRegisteredPackages.get(packageName);
		mRegisteredPackages.remove(packageName);

		if (currentPackageInfo != null && packageInfoToRemove != null) {
			if (currentPackageInfo.isSamePackage(packageInfoToRemove)) {
				setPackageInfo(new PackageInfo());
			}
		}
	}

	@Override
	public void setPackageInfo(@NonNull final PackageInfo info) {
		if (info != null && info.getAppInfo() != null) {
			Log.i(TAG, "setPackageInfo() " + info.getAppInfo().getPackageName() + " " + info.getAppInfo().getVersionCode());
		}

		// For the same, already registered package, only onAppResuming is scheduled, and the
		// passed info is not stored, so the existing PackageInfo keeps its state. Otherwise the
		// info is registered by package name, becomes current, and onPackageChanged is posted.
		if (mCurrentPackageInfo.isSamePackage(info) && mRegisteredPackages.containsKey(info.getAppInfo().getPackageName())) {
			if (info != null && mRegisteredPackages.containsKey(info.getAppInfo().getPackageName())) {
				mHandler.post(new Runnable() {
					public void run() {
						onAppResuming();
					}
				});
			}
		} else {
			mRegisteredPackages.put(info.getAppInfo().getPackageName(), info);
			mCurrentPackageInfo = info;
			mHandler.post(new Runnable() {
				public void run() {
					onPackageChanged();
				}
			});
		}
	}

	private void onPackageChanged() {
		Log.i(TAG, "onPackageChanged()");

		setupAppStateChecker();

		// Bitmap caching is pointed at this service's cache dir and the tested app's dir.
		// Attachment paths are then reloaded from the new package, and shake detection is started
		// or stopped to match its mode.
		BitmapsCaching.setAppDirPath(mAndroidService.getCacheDir().getAbsolutePath());
		BitmapsCaching.setTestedAppDirPath(mCurrentPackageInfo.getAppDir());
		AttachmentHelper.clearPathsOfAttachments();
		AttachmentHelper.loadPathsFromPackage(mCurrentPackageInfo.getAttachments());

		if (mCurrentPackageInfo.getActivationMode() != ActivationMode.Shake && ShakeIndicator.instance().getIsRegistered()) {
			ShakeIndicator.instance().stop(mAndroidService);
		}

		if (mCurrentPackageInfo.getActivationMode() == ActivationMode.Shake && !ShakeIndicator.instance().getIsRegistered()) {
			ShakeIndicator.instance().start(mAndroidService.getBaseContext());
			ShakeIndicator.instance().registerListener(this);
		}

		setupWidgetUI();
	}

	public void setupAppStateChecker() {
		Log.i(TAG, "setupAppStateChecker()");
		// The listener is rebound on every call, but polling starts only when it is not already
		// running.
		AppStateChecker.getInstance().setListener(this);
		if (!AppStateChecker.getIsRunning()) {
			AppStateChecker.getInstance().start();
		}
	}

	@Override
	public void onShake() {
		Log.i(TAG, "onShake()");
		// Opens the start screen only when the app is on top, nothing is stacked and the hub is
		// authorized.
		if (isTestedAppForeground() && ControllerManager.getInstance().isEmpty() && isHubAuthorized()) {
			StartUserController controller = new StartUserController(getContext());
			showController(controller);
		}
	}

	@Override
	public void showLockScreen(String error, UrlScheme scheme) {
		if (isTestedAppForeground()) {
			// The lock controller reads the message and scheme from these bundle keys. Nothing is
			// shown while the tested app is not on top.
			Bundle bundle = new Bundle();
			bundle.putString("error_msg", error);
			bundle.putSerializable("scheme", scheme);

			LockController controller = new LockController(getContext(), bundle);
			showController(controller);
		}
	}

	@Override
	public void hideUberButton() {
		Log.i(TAG, "hideUberButton()");
		mBaseUberButton.hideUberButton();
	}

	@Override
	public String getAttachDirPath() {
		// Appends the UT-Screenshots folder and a trailing slash to the current app dir.
		return String.format("%s/%s/", mCurrentPackageInfo.getAppDir(), "UT-Screenshots");
	}

	@Override
	public void onAppClosing() {
		// Only the first close after a resume suspends the session and hides the controller.
		// setupWidgetUI runs on every call.
		if (isAppResumed) {
			try {
				onSuspend();
				ControllerManager.getInstance().hideCurrentController();
				isAppResumed = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		setupWidgetUI();
	}

	@Override
	public void onAppResuming() {
		// Resuming restarts polling and re-authenticates, which resumes the stored session when a
		// feed id exists, then refreshes the UI.
		if (!isAppResumed) {
			isAppResumed = true;
			setupAppStateChecker();
			makeAuth();
			setupWidgetUI();
		}
	}

	public void sendScreenshotIntent() {
		Intent intent = new Intent();
		intent.setAction("com.sysabex.identity");
		intent.putExtra("screen", true);
		mAndroidService.sendBroadcast(intent);
	}

	@Override
	public void sendStartRecordVideoIntent() {
		// Recording needs an empty controller stack and both video flags. The trim schedule is
		// created once per recording and cancelled by sendStopRecordVideoIntent.
		if (ControllerManager.getInstance().isEmpty() && isVideoEnabled() && isUserVideoEnabled()) {
			// Index 2 of the stack trace is the caller of this method, after getStackTrace and
			// this method itself.
			Log.i(TAG, Thread.currentThread().getStackTrace()[2].getMethodName());
			Intent intent = new Intent();
			intent.setAction("com.sysabex.identity");
			intent.putExtra("start_record", true);
			intent.putExtra("app_id", getAppInfo().getAppId());
			mAndroidService.sendBroadcast(intent);

			if (mTrimModuleByTimeSchedule == null) {
				Storage storage = StorageManager.getInstance().getStorage(getAppInfo().getAppId());
				if (storage != null) {
					TrimModule module = new TrimModule(DatabaseHelperFactory.getHelper());
					module.setFeedId(storage.getFeedId());
					mTrimModuleByTimeSchedule = SchedulerManager.getInstance().startModule(module, null);
				}
			}
		}
	}

	@Override
	public void sendStopRecordVideoIntent() {
		// Sent whether or not recording was started.
		Intent intent = new Intent();
		intent.setAction("com.sysabex.identity");
		intent.putExtra("stop_record", true);

		// app info may be missing
		if (getAppInfo() != null)
			intent.putExtra("app_id", getAppInfo().getAppId());

		mAndroidService.sendBroadcast(intent);
		// Cancel the trim schedule; it is created again when recording starts
		SchedulerManager.getInstance().cancelSchedule(mTrimModuleByTimeSchedule);
		mTrimModuleByTimeSchedule = null;
	}

	@Override
	public WebAPIv2Listener getNetworkConnector() {
		return networkLayerConnector;
	}

	@Override
	public void tryStartIntent(Intent intent) {
		// Does nothing after destroy.
		if (mAndroidService != null) {
			mAndroidService.startActivity(intent);
		}
	}

	@Override
	public Issue getCurrentIssue() {
		// An Issue is created and stored lazily. For a "feedback" report type, its tracker is set
		// to -1 on every call.
		Issue currentIssue = mCurrentPackageInfo.getCurrentIssue();
		if (currentIssue == null) {
			currentIssue = new Issue();
			mCurrentPackageInfo.setCurrentIssue(currentIssue);
		}

		Storage storage = StorageManager.getInstance().getStorage(getAppInfo().getAppId());
		if (storage != null && "feedback".equalsIgnoreCase(storage.getProperties().getReportType())) {
			currentIssue.setTracker(-1);
		}

		return currentIssue;
	}

	@Override
	public void setUseAdditionalIssueInfo(boolean useAdditionalIssueInfo) {
		mUseWidePostIssue = useAdditionalIssueInfo;
	}

	@Override
	public boolean useAdditionalIssueInfo() {
		return mUseWidePostIssue;
	}

	@Override
	public long getCurrentTime() {
		return Device.currentGMTTime() + mTimeOffset;
	}

	/**
	 * For example, an offset of 10 adds 10000 ms.
	 */
	@Override
	public long getCurrentTimeInMills() {
		return Device.currentGMTTimeInMills() + mTimeOffset * 1000;
	}

	@Override
	public void showController(final AbstractController controller) {
		// The current top is hidden rather than removed. Recording stops because a stacked
		// controller blocks it.
		if (!ControllerManager.getInstance().isEmpty()) {
			ControllerManager.getInstance().hideCurrentController();
		}

		sendStopRecordVideoIntent();

		getHandler().post(new Runnable() {
			public void run() {
				ControllerManager.getInstance().startController(controller);
			}
		});

		// Its own work is posted after the startController runnable, so it already sees the new
		// controller.
		setupWidgetUI();
	}

	@Override
	public void closeCurrentController() {
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Pops the top and reveals the next one. With an empty stack under
				// LockApplication, the last response is re-checked and the lock screen may return.
				ControllerManager.getInstance().removeLastController();
				if (!ControllerManager.getInstance().isEmpty()) {
					ControllerManager.getInstance().getLastController().showController();
				} else if (getPackageInfo() != null && getPackageInfo().getLockingMode() == LockingMode.LockApplication) {
					int responseCode = mLatestResponse != null ? mLatestResponse.getResponseCode() : -1;
					LockingMode lockingMode = getPackageInfo() != null ? getPackageInfo().getLockingMode() : LockingMode.LockApplication;
					if (canShowLockScreen(responseCode, lockingMode)) {
						showLockScreen(mLatestResponse.getErrorMessage(), mLatestResponse.getUrlScheme());
					}
				}
				setupWidgetUI();
			}
		});
	}

	@Override
	public void clearStackControllers() {
		// The stack is cleared on the handler thread, and the UI is then refreshed for an empty
		// stack.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!ControllerManager.getInstance().isEmpty()) {
					ControllerManager.getInstance().clear();
				}
				setupWidgetUI();
			}
		});
	}

	public void setTimeOffset(long timeOffset) {
		mTimeOffset = timeOffset;
		// Persisted through the globally registered service, so start must already have run.
		PreferenceCache.getInstance().putLong(UberService.instance().getAndroidService(), PreferenceCache.TIME_OFFSET, mTimeOffset);
	}

	@Override
	public void onRequestSuccess(final Response response) {
		mServerResponseCode = response.getResponseCode();
		mLatestResponse = response;
		mWaitingServerData = false;

		// The toast appears only on the first authorization, because the flag is still false here.
		if (!isHubAuthorized() && StorageManager.getInstance().getUser() != null) {
			showAuthToast(StorageManager.getInstance().getUser().getFullName());
		}

		setHubAuthorized(true);

		// A success closes a lock screen on top. Only without one is the build number checked.
		if (ControllerManager.getInstance().getLastController() instanceof LockController) {
			closeCurrentController();
		} else {
			checkForBuildNumber();
		}

		setupWidgetUI();
	}

	@Override
	public void onRequestFail(final Response response) {
		// A failure leaves the authorization flag unchanged.
		mWaitingServerData = false;
		mLatestResponse = response;
		mServerResponseCode = response.getResponseCode();

		showLockIfNeed(response);

		setupWidgetUI();
	}

	private boolean canShowLockScreen(int serverResponseCode, LockingMode lockingMode) {
		// && binds tighter than ||, so the locking mode matters only for SERVER_ERROR_CODE.
		// APPLICATION_NOT_FOUND, ACCESS_DENIED and BUILD_IS_CLOSED give true in any mode.
		return serverResponseCode == ErrorCode.APPLICATION_NOT_FOUND
				|| serverResponseCode == ErrorCode.ACCESS_DENIED
				|| serverResponseCode == ErrorCode.BUILD_IS_CLOSED
				|| serverResponseCode == RESTClient.SERVER_ERROR_CODE && lockingMode == LockingMode.LockApplication;
	}

	private void showLockIfNeed(final Response response) {
		final UrlScheme urlScheme = response.getUrlScheme();
		final LockingMode lockingMode = mCurrentPackageInfo.getLockingMode();

		boolean isShowLockScreen = canShowLockScreen(mServerResponseCode, lockingMode);

		// When a lock is due but the app is not on top, the dialog branch runs instead.
		if (isShowLockScreen && isTestedAppForeground()) {
			// If app locked show lockScreen
			showLockScreen(response.getErrorMessage(), urlScheme);
		} else {
			String err = response.getErrorMessage();
			// No dialog for an empty message or the internet error code.
			if (!TextUtils.isEmpty(err) && response.getResponseCode() != RESTClient.INTERNET_ERROR_CODE) {
				DialogUtils.showAlertDialog(err, getContext().getString(android.R.string.ok), new Runnable() {

					public void run() {
						// For these codes, OK clears a non-empty stack unless a LoginController is
						// on top, then pushes a new LoginController either way.
						if (mServerResponseCode == ErrorCode.AUTH_MISSING_USER || mServerResponseCode == 78) {
							if (!(ControllerManager.getInstance().getLastController() instanceof LoginController) && !ControllerManager.getInstance().isEmpty()) {
								ControllerManager.getInstance().clear();
							}

							LoginController controller = new LoginController(getContext());
							showController(controller);
						}
					}
				});
			}
		}
	}

	private void openIssueController(String savedScreenShot) {
		// The path is added first, so it stays attached even when no storage exists and nothing
		// opens. An issue controller already on top is simply shown again.
		AttachmentHelper.getInstance().addFilePath(savedScreenShot);
		AbstractController controller = ControllerManager.getInstance().getLastController();
		if (controller instanceof AbstractIssueController) {
			ControllerManager.getInstance().showCurrentController();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("path", savedScreenShot);
			bundle.putBoolean("is_video", false);

			Context context = getContext();

			final String appId = getAppInfo().getAppId();
			Storage storage = StorageManager.getInstance().getStorage(appId);
			if (storage != null) {
				String reportType = storage.getProperties().getReportType();
				AbstractIssueController issueController;
				// Feedback gets PostFeedbackController without the bundle, and any other report
				// type gets PostIssueController with the path.
				if ("feedback".equalsIgnoreCase(reportType)) {
					issueController = new PostFeedbackController(context);
				} else {
					issueController = new PostIssueController(context, bundle);
				}
				showController(issueController);
			}
		}
	}

	private void shootSound() {
		try {
			AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			// Silent at zero notification volume. The player is created once and reused, and
			// errors are printed.
			if (volume != 0) {
				if (mShootSound == null) {
					mShootSound = MediaPlayer.create(getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
				}

				if (mShootSound != null) {
					mShootSound.setVolume(1.0F, 1.0F);
				}

				mShootSound.start();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public void onUberButtonClick() {
		if (isTestedAppForeground() && isHubAuthorized()) {
			ActivationMode activationMode = mCurrentPackageInfo.getActivationMode();

			// shake or view mode
			if (mBaseUberButton.isUberButtonVisible() || ControllerManager.getInstance().isEmpty() && activationMode == ActivationMode.Shake
					|| ControllerManager.getInstance().isEmpty() && activationMode == ActivationMode.Manual) {
				StartUserController controller = new StartUserController(getContext());
				showController(controller);
			} else {
				clearStackControllers();
			}
		} else {
			setupWidgetUI();
		}
	}

	@Override
	public void onTakeScreenShot() {
		// The maximum count is passed both as the plural quantity and as the format argument.
		if (!AttachmentHelper.canAddScreenshot()) {
			int num = AttachmentHelper.getMaxAttachmentCount();
			DialogUtils.showAlertDialog(getContext().getResources().getQuantityString(R.plurals.attach_number_warning, num, num), getContext().getResources().getString(R.string.ok), null);
		} else {
			// The controller is hidden before the capture broadcast so it is off screen when the
			// capture is taken.
			ControllerManager.getInstance().hideCurrentController();
			shootSound();
			sendScreenshotIntent();
		}
	}

	@Override
	public void onScreenShotTaken(final String path) {
		getHandler().post(new Runnable() {

			public void run() {
				// An empty or null path means the capture failed.
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(getContext(), getContext().getResources().getString(R.string.error_photo), Toast.LENGTH_LONG).show();
				} else {
					openIssueController(path);
				}
			}
		});
	}

	@Override
	public void onRecordVideo() {

	}

	@Override
	public void onVideoRecorded(Screenshot scr) {
		ScreenshotsManager.getInstance().saveScreenShot(scr);
	}

// ===============================================================
// =========================================== Broadcast receiver
// ===============================================================
	private HashMap<String, Boolean> mAppVisibilityMap = new HashMap<String, Boolean>();
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "onReceive(Context context, Intent intent) Action=" + intent.getAction());
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				// Orientation changes are forwarded only while the app is on top and the button is
				// hidden.
				if (isTestedAppForeground() && !mBaseUberButton.isUberButtonVisible()) {
					ControllerManager.getInstance().orientationChanged();
				}
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) { // unlock
				// nothing to do on unlock
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				onScreenStateChanged(true);
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				onScreenStateChanged(false);
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) || action.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
				Uri data = intent.getData();
				String packageName = data.getSchemeSpecificPart();
				PackageInfo packageInfo = findRunningPackageByName(packageName);
				// Only registered packages are handled. Their storage is cleared and stored video
				// is trimmed by feed id on this receiver thread.
				if (packageInfo != null) {
					removeRunningPackage(packageName);

					String appId = packageInfo.getAppInfo().getAppId();
					Storage storage = StorageManager.getInstance().getStorage(appId);
					if (storage != null) {
						StorageManager.getInstance().clearStorage(appId);

						TrimModule module = new TrimModule(DatabaseHelperFactory.getHelper());
						Trim methodParams = new Trim(TrimEnum.TRIM_BY_FEED_ID, storage.getFeedId());
						module.doAction(methodParams);
					}
				}
			} else if (action.equals(ACTION_SYSABEX_LOGOUT)) {
				// A logout broadcast runs the full terminate reset.
				terminate();
			} else if (action.equals(Intent.ACTION_DEVICE_STORAGE_LOW)) {
				// ignored
			} else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
				Uri data = intent.getData();
				String packageName = data.getSchemeSpecificPart();
				// Only the registration is dropped and storage is kept, so the next setPackageInfo
				// treats the package as new.
				removeRunningPackage(packageName);
			} else if (action.equals("com.sysabex.visibility")) {
				String packageName = intent.getStringExtra("app_package_name");
				// A missing extra counts as invisible. Only the current package going invisible
				// triggers closing, and becoming visible does not resume here.
				boolean isVisible = intent.getBooleanExtra("app_visible_param", false);
				mAppVisibilityMap.put(packageName, isVisible);

				// additionaly handle app closing behavior
				if (mCurrentPackageInfo != null && mCurrentPackageInfo.getAppInfo().getPackageName() != null) {
					if (mCurrentPackageInfo.getAppInfo().getPackageName().equals(packageName)) {
						if (!isVisible) {
							onAppClosing();
						}
					}
				}
				setupWidgetUI();
			}
		}
	};

	private boolean isPermissionsGranted() {
		// All four must hold. Both setupWidgetUI and makeAuth check them.
		return PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& permissionsChecker.isAppUsageStatisticsAvailable()
				&& permissionsChecker.isDrawOverAppsAvailable();
	}

	private void openSysabexHub() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sysabex://open.sysabex"));
			// NEW_TASK is needed because the activity is started from the application context. A
			// missing handler is printed.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void setupServerUrl() {
		if (networkLayerConnector == null) {
			networkLayerConnector = new NetworkLayerConnector();
		}

		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
			String serverUrl = sharedPref.getString("pref_ut_server", "https://beta.testing-hub.example/");

			// URLUtil.isNetworkUrl accepts only http and https URLs. Otherwise the dev-server
			// preference is used, and that value is not checked again.
			if (!URLUtil.isNetworkUrl(serverUrl)) {
				serverUrl = sharedPref.getString("pref_ut_dev_server", "https://beta.testing-hub.example/");
			}

			networkLayerConnector.setServerUrl(serverUrl);
		} catch (NullPointerException err) {
			err.printStackTrace();
		}
	}

}
