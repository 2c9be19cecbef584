package com.sysabex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sysabex.HubHost;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.common.utils.TransactCode;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.controllers.StartUserController;
import com.sysabex.service.controllers.views.StartUserView;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.views.UberView;
import com.sysabex.service.webapi.NetworkStateChecker;

import hubserver.HubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A tested app registers with the hub through the binder and its user works the floating button
 * and the main panel (J10 to J14, J26).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ButtonJobsTest {
    private HubHost host;

    @After
    public void stop() {
        host.stop();
    }

    private void startSignedIn() throws Exception {
        host = HubHost.start(true);
        host.signIn("tina@example.com", "tina-pass");
        host.bindService();
    }

    private void registerAndWait(ActivationMode mode) throws Exception {
        host.registerAndWait(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, mode), 0);
    }

    private static UberView button() {
        for (View view : HubHost.windows()) {
            if (view instanceof UberView) {
                return (UberView) view;
            }
        }
        return null;
    }

    private static boolean panelShown() {
        return HubHost.window("StartUserView") != null;
    }


    @Test
    public void registeredAppGetsItsSessionAndTheButton() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);

        HubServer.Feed feed = host.server.feeds().get(0);
        assertEquals(HubHost.ISSUES_APP, feed.appId);
        assertEquals("tina@example.com", feed.email);
        assertEquals(feed.fid, StorageManager.getInstance().getStorage(HubHost.ISSUES_APP).getFeedId());
        UberView button = button();
        assertNotNull(button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(SliderState.NORMAL, button.getState());
        HubHost.png(button, "button");
        // no build alert on the first registration
        assertNull(HubHost.window("AlertDialog"));
    }

    @Test
    public void buttonIsDisabledUntilTheDeviceHasAUser() throws Exception {
        host = HubHost.start(true);
        host.bindService();
        host.register(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget));
        HubHost.settle(2500);
        assertTrue(host.server.feeds().isEmpty());
        assertEquals(SliderState.DISABLED, button().getState());
    }

    @Test
    public void serializedPackageInfoRegistersTheApp() throws Exception {
        startSignedIn();
        PackageInfo info = HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Slider);
        Parcel data = Parcel.obtain();
        data.writeSerializable(info);
        data.writeInt(1248);
        host.transact(TransactCode.PACKAGE_INFO, data);

        assertEquals(ActivationMode.Slider, UberService.instance().getActivationMode());
        assertNotNull(UberService.instance().findRunningPackageByName(HubHost.ISSUES_PACKAGE));
        assertTrue(UberService.instance().useAdditionalIssueInfo());
    }

    @Test
    public void modesDecideWhetherTheButtonShows() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);
        assertTrue(button().isShown());

        Parcel data = Parcel.obtain();
        data.writeString("{\"activation_mode\":\"Manual\",\"locking_mode\":\"LockApplication\",\"lib_v\":\"version:2.2.0^\"}");
        data.writeInt(0);
        host.transact(TransactCode.INIT_CHANGED_V2, data);
        HubHost.idle();
        assertEquals(ActivationMode.Manual, UberService.instance().getActivationMode());
        assertEquals(LockingMode.LockApplication, UberService.instance().getPackageInfo().getLockingMode());
        assertNull(button());

        data = Parcel.obtain();
        data.writeSerializable(LockingMode.DisableSysabex);
        data.writeSerializable(ActivationMode.Slider);
        data.writeInt(0);
        host.transact(TransactCode.INIT_CHANGED, data);
        HubHost.idle();
        assertEquals(ActivationMode.Slider, UberService.instance().getActivationMode());
        assertTrue(button().isShown());
    }

    @Test
    public void shakeOpensTheMainPanel() throws Exception {
        Context context = HubHost.context();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        startSignedIn();
        registerAndWait(ActivationMode.Shake);
        assertNull(button());

        for (float force : new float[]{0, 15, 30, 45}) {
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{force, 0, 0}).build());
            Thread.sleep(120);
        }
        HubHost.settle(500);
        assertTrue(ControllerManager.getInstance().getLastController() instanceof StartUserController);
        assertTrue(panelShown());
    }

    @Test
    public void dragFliesToTheBorderAndTapOpensThePanel() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);
        UberView button = button();
        View knob = button.findViewById(com.sysabex.service.R.id.uber_button);

        long t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int step = 1; step <= 4; step++) {
            knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE, 100 + 40 * step, 200, 0));
        }
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 260, 200, 0));
        HubHost.settle(1500);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
        int screenWidth = HubHost.context().getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth - button.getWidth() / 2, params.x, button.getWidth());
        assertFalse(panelShown());

        t = SystemClock.uptimeMillis();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 200, 0));
        HubHost.settle(500);
        assertTrue(panelShown());
        HubHost.png(HubHost.windows().get(HubHost.windows().size() - 1), "main-panel");

        host.transact(TransactCode.HIDE_UT_PAGE, Parcel.obtain());
        HubHost.idle();
        assertTrue(ControllerManager.getInstance().isEmpty());
        host.transact(TransactCode.OPEN_UT_PAGE, Parcel.obtain());
        HubHost.idle();
        assertTrue(panelShown());
        host.transact(TransactCode.HIDE_UT_PAGE, Parcel.obtain());
        host.transact(TransactCode.HIDE_UT_BUTTON, Parcel.obtain());
        HubHost.idle();
        assertNull(button());
        host.transact(TransactCode.SHOW_UT_BUTTON, Parcel.obtain());
        HubHost.idle();
        assertTrue(button().isShown());

        HubServer.Feed feed = host.server.feeds().get(0);
        host.transact(TransactCode.OPEN_UT_PAGE, Parcel.obtain());
        host.transact(TransactCode.TERMINATE, Parcel.obtain());
        assertNull(button());
        assertFalse(panelShown());
        assertNull(StorageManager.getInstance().getStorage(HubHost.ISSUES_APP));
        HubHost.setVisible(HubHost.ISSUES_PACKAGE, false);
        assertTrue(waitForState(feed, "suspended"));

        // the app comes back with a new build, which the hub asks about; the new session ends
        // with the hub's logout
        PackageInfo rebuilt = HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget);
        rebuilt.getAppInfo().setVersionCode("121");
        host.register(rebuilt);
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return host.server.feeds().size() == 2 && HubHost.window("AlertDialog") != null;
            }
        }, 8000));
        feed = host.server.feeds().get(1);
        HubHost.context().sendBroadcast(new Intent(ISysabexService.ACTION_SYSABEX_LOGOUT));
        assertTrue(waitForState(feed, "suspended"));
    }

    @Test
    public void sessionFollowsTheTestedApp() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);
        final HubServer.Feed feed = host.server.feeds().get(0);

        Parcel data = Parcel.obtain();
        data.writeString(HubHost.ISSUES_APP);
        host.transact(TransactCode.IDLE, data);
        assertTrue(waitForState(feed, "idle"));
        data = Parcel.obtain();
        data.writeString(HubHost.ISSUES_APP);
        host.transact(TransactCode.UNIDLE, data);
        assertTrue(waitForState(feed, "active"));

        HubHost.setVisible(HubHost.ISSUES_PACKAGE, false);
        assertTrue(waitForState(feed, "suspended"));
        assertNull(button());
        HubHost.setVisible(HubHost.ISSUES_PACKAGE, true);
        assertTrue(waitForState(feed, "active"));
        assertEquals(1, host.server.feeds().size());

        HubHost.context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + HubHost.ISSUES_PACKAGE)));
        HubHost.idle();
        assertNull(UberService.instance().findRunningPackageByName(HubHost.ISSUES_PACKAGE));
        assertNull(StorageManager.getInstance().getStorage(HubHost.ISSUES_APP));

        // the destroyed service hears no more of the tested apps
        ((DefaultSysabexServiceV2) UberService.instance()).destroy();
        assertTrue(shadowOf(HubHost.context()).getReceiversForIntent(new Intent("com.sysabex.visibility")).isEmpty());
    }

    private static boolean waitForState(final HubServer.Feed feed, final String state) throws Exception {
        return HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(feed.state);
            }
        }, 8000);
    }

    @Test
    public void identityButtonWithoutItsAppOpensTheInstallPageAndTheClosedPanelIsLetGo() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);
        shadowOf(HubHost.context().getPackageManager()).removePackage("com.sysabex.identity");
        host.transact(TransactCode.OPEN_UT_PAGE, Parcel.obtain());
        HubHost.window("StartUserView").findViewById(R.id.sysabex).performClick();
        HubHost.settle(300);
        HubHost.window("AlertDialog").findViewById(R.id.ok_btn).performClick();
        Intent install = shadowOf(HubHost.context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        host.transact(TransactCode.HIDE_UT_PAGE, Parcel.obtain());
        assertFalse(panelShown());
        Field listeners = NetworkStateChecker.class.getDeclaredField("sListeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(null)) {
            assertFalse(listener instanceof StartUserView);
        }
    }

    @Test
    public void takeScreenshotAsksTheTestedAppForAScreen() throws Exception {
        startSignedIn();
        registerAndWait(ActivationMode.Widget);

        host.transact(TransactCode.TAKE_SCREENSHOT, Parcel.obtain());
        HubHost.idle();
        Intent asked = null;
        for (Intent intent : shadowOf(HubHost.context()).getBroadcastIntents()) {
            if ("com.sysabex.identity".equals(intent.getAction()) && intent.getBooleanExtra("screen", false)) {
                asked = intent;
            }
        }
        assertNotNull(asked);
    }
}
