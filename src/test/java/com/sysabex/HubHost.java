package com.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.sysabex.common.Device;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.AppInfo;
import com.sysabex.common.models.LibraryInfo;
import com.sysabex.common.models.Login;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.transactions.TransactionConverter;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.identity.services.SysabexService;
import com.sysabex.service.UberService;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.AppStateChecker;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.ShakeIndicator;
import com.sysabex.service.utils.undoredo.UndoRedoManager;
import com.sysabex.service.video.ScreenshotsManager;
import com.sysabex.service.views.Dialog;
import com.sysabex.service.webapi.ConnectionUtils;
import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.ServerConnector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import hubserver.HubServer;

/**
 * The host's part under Robolectric: the hub server on 127.0.0.1, the grants a device's user
 * gives, the hub's service bound as a tested app binds it, the main looper's time, and pictures of
 * the windows.
 */
public final class HubHost {
    public static final String ISSUES_APP = "demoissues01";
    public static final String ISSUES_KEY = "key-issues-01";
    public static final String ISSUES_PACKAGE = "com.example.demo.issues";

    /** The IMEI of the device the hub runs on. */
    public static final String DEVICE_ID = "356938035643809";

    public final HubServer server;
    public IBinder binder;
    private ServiceController<SysabexService> mService;
    private NetworkInfo mNetwork;

    private HubHost(HubServer server) {
        this.server = server;
    }

    /**
     * Starts the server and points the app at it; with grant, the user has granted everything.
     */
    public static HubHost start(boolean grant) throws Exception {
        resetApp();
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
        // a device always holds the sticky battery broadcast
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        HubHost host = new HubHost(HubServer.start(0));
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("pref_ut_server", host.server.url()).commit();
        if (grant) {
            grantAll();
        }
        return host;
    }

    /**
     * Robolectric keeps the app's static singletons between tests; a new test starts as a new
     * process would.
     */
    private static void resetApp() throws Exception {
        AppStateChecker.getInstance().stop();
        if (DatabaseHelperFactory.getHelper() != null) {
            ScreenshotsManager.getInstance().stop();
        }
        DatabaseHelperFactory.releaseHelper();
        UberService.set(null);
        Object[][] singletons = {{StorageManager.class, "mInstance"}, {ControllerManager.class, "INSTANCE"},
                {NetworkStateChecker.class, "sInstance"}, {ScreenshotsManager.class, "mInstance"},
                {AppStateChecker.class, "sInstance"}, {UndoRedoManager.class, "_instance"},
                {AttachmentHelper.class, "mInstance"}, {PreferenceCache.class, "_instance"},
                {ShakeIndicator.class, "INSTANCE"}, {AppInfo.class, "mInstance"}, {LibraryInfo.class, "mInstance"}};
        for (Object[] singleton : singletons) {
            Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Object[][] lists = {{NetworkStateChecker.class, "sListeners"}, {Dialog.class, "sPublishedDialogs"},
                {AttachmentHelper.class, "sFilePathes"}};
        for (Object[] list : lists) {
            Field field = ((Class<?>) list[0]).getDeclaredField((String) list[1]);
            field.setAccessible(true);
            ((List<?>) field.get(null)).clear();
        }
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grantAll() {
        Application app = context();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
    }

    /**
     * Creates SysabexService from its manifest entry and binds it as a tested app does.
     */
    public IBinder bindService() {
        mService = Robolectric.buildService(SysabexService.class).create();
        binder = mService.get().onBind(new Intent(context(), SysabexService.class));
        idle();
        return binder;
    }

    public static PackageInfo testedApp(String appId, String apiKey, String packageName, ActivationMode mode) {
        PackageInfo info = TransactionConverter.toPackageInfo("{\"activation_mode\":\"" + mode + "\","
                + "\"locking_mode\":\"DisableSysabex\",\"is_ignored\":false,"
                + "\"app_dir\":\"" + new File(context().getFilesDir(), packageName).getAbsolutePath() + "\","
                + "\"app_info\":{\"app_id\":\"" + appId + "\",\"version_name\":\"1.2\",\"version_code\":\"120\","
                + "\"api_key\":\"" + apiKey + "\",\"package_name\":\"" + packageName + "\"},"
                + "\"lib_info\":{\"version\":\"2.2.0\",\"build\":\"2.2.0\",\"api\":\"2\",\"type\":\"android\"}}");
        new File(info.getAppDir()).mkdirs();
        return info;
    }

    /**
     * PACKAGE_INFO_V2 as the tested app's library sends it, then the app comes to the front.
     */
    public void register(PackageInfo info) {
        register(info, 0);
    }

    /**
     * register, with the flags the library sends beside the package info.
     */
    public void register(PackageInfo info, int flags) {
        Parcel data = Parcel.obtain();
        data.writeString(TransactionConverter.toJson(info));
        data.writeInt(flags);
        data.writeString("version:" + info.getLibraryInfo().getVersion() + "^");
        transact(TransactCode.PACKAGE_INFO_V2, data);
        setVisible(info.getAppInfo().getPackageName(), true);
    }

    /**
     * Registers the app and lets the hub work until the server has opened a new session for it and
     * the hub is authorized.
     */
    public void registerAndWait(PackageInfo info, int flags) throws Exception {
        final int feeds = server.feeds().size() + 1;
        register(info, flags);
        if (!waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.feeds().size() == feeds && UberService.instance().isHubAuthorized();
            }
        }, 10000)) {
            throw new AssertionError("no session for " + info.getAppInfo().getAppId());
        }
        settle(600);
    }

    public void transact(TransactCode code, Parcel data) {
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        try {
            binder.transact(code.getValue(), data, reply, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
        idle();
    }

    public static void setVisible(String packageName, boolean visible) {
        context().sendBroadcast(new Intent("com.sysabex.visibility")
                .putExtra("app_package_name", packageName).putExtra("app_visible_param", visible));
        idle();
    }

    /**
     * Runs the services the app has started, as the device does; Robolectric only records them.
     */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(context()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /**
     * The device loses its network, or gets back the one it had, and tells the apps.
     */
    public void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            mNetwork = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(online ? mNetwork : null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock and the background threads run until the condition holds.
     */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }

    /**
     * Lets the main looper's clock and the background threads run for that long.
     */
    public static void settle(long millis) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, millis);
    }

    /**
     * The last shown window of that class, or null.
     */
    public static View window(String simpleName) {
        View found = null;
        for (View view : windows()) {
            if (view.getClass().getSimpleName().equals(simpleName) && view.isShown()) {
                found = view;
            }
        }
        return found;
    }

    /**
     * The windows the service has added over the tested app, in the order they were added.
     */
    public static List<View> windows() {
        return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    public static File png(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsoluteFile();
    }

    /**
     * The user signs this device in on the hub, as the hub's page does.
     */
    public void signIn(String email, String password) throws Exception {
        String udid = Device.getInstance(context()).getDeviceToken();
        ServerConnector.makeRequest(server.url() + "api/2_0/lib/sign_in",
                new Login(email, password, null, udid).toJson().toString(), ConnectionUtils.METHOD_POST);
    }

    public void stop() {
        if (mService != null) {
            mService.destroy();
        }
        server.stop();
    }
}
