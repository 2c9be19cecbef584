package com.sysabex.service;

import static com.sysabex.HubHost.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.LockingMode;
import com.sysabex.common.models.PackageInfo;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.views.Dialog;
import com.sysabex.service.views.UberView;
import com.sysabex.service.webapi.ConnectionUtils;
import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.ServerConnector;
import com.sysabex.service.webapi.components.Response;

import hubserver.HubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The hub's answer to a tested app's auth asks for a sign-in (J21) or locks the app (J22).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginJobsTest {
    private HubHost host;
    private HubServer restarted;

    @After
    public void stop() {
        host.stop();
        if (restarted != null) {
            restarted.stop();
        }
    }

    private void start(String email, String password) throws Exception {
        host = HubHost.start(true);
        if (email != null) {
            host.signIn(email, password);
        }
        host.bindService();
    }

    private static PackageInfo app(String appId, String apiKey, LockingMode locking) {
        PackageInfo info = HubHost.testedApp(appId, apiKey, HubHost.ISSUES_PACKAGE, ActivationMode.Widget);
        info.setLockingMode(locking);
        return info;
    }

    private static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        return HubHost.waitFor(condition, 10000);
    }

    private static View waitForWindow(final String simpleName) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return window(simpleName) != null;
            }
        });
        return window(simpleName);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps OK on the newest alert, once it is set up, and gives back its message. */
    private static String answerAlert() throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return window("AlertDialog") != null && !text(window("AlertDialog"), R.id.message).isEmpty();
            }
        });
        View alert = window("AlertDialog");
        assertNotNull(alert);
        String message = text(alert, R.id.message);
        alert.findViewById(R.id.ok_btn).performClick();
        HubHost.idle();
        return message;
    }

    private static void signInOnScreen(View login, String email, String password) {
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.buttonOk).performClick();
    }

    private Callable<Boolean> closedWithFeed(final String simpleName) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return window(simpleName) == null && !host.server.feeds().isEmpty()
                        && UberService.instance().isHubAuthorized();
            }
        };
    }

    private static SliderState buttonState() {
        for (View view : HubHost.windows()) {
            if (view instanceof UberView && view.isShown()) {
                return ((UberView) view).getState();
            }
        }
        return null;
    }

    @Test
    public void deviceWithoutUserSignsInOnTheLoginScreen() throws Exception {
        start(null, null);
        host.register(app(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, LockingMode.DisableSysabex));
        assertEquals("Sign in to the hub to test this app.", answerAlert());
        View login = waitForWindow("LoginView");
        assertNotNull(login);
        HubHost.png(login, "login");

        signInOnScreen(login, "tina@example.com", " ");
        assertEquals(HubHost.context().getString(R.string.login_warning), answerAlert());
        signInOnScreen(login, "tina@example.com", "wrong");
        assertEquals("Wrong email or password.", answerAlert());
        assertTrue(host.server.feeds().isEmpty());

        signInOnScreen(login, "tina@example.com", "tina-pass");
        assertTrue(waitUntil(closedWithFeed("LoginView")));
        assertEquals("tina@example.com", host.server.devices().get(Device.getInstance(HubHost.context()).getDeviceToken()));
        assertEquals("tina@example.com", host.server.feeds().get(0).email);
    }

    @Test
    public void droppedSessionResumesAfterSignIn() throws Exception {
        start("tina@example.com", "tina-pass");
        host.register(app(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, LockingMode.DisableSysabex));
        assertTrue(waitUntil(closedWithFeed("LoginView")));
        final HubServer.Feed feed = host.server.feeds().get(0);
        // the hub signs the device out; the app comes back to the front
        String udid = Device.getInstance(HubHost.context()).getDeviceToken();
        ServerConnector.makeRequest(host.server.url() + "mobile/android/" + udid + "/logout", null, ConnectionUtils.METHOD_GET);
        HubHost.setVisible(HubHost.ISSUES_PACKAGE, false);
        HubHost.setVisible(HubHost.ISSUES_PACKAGE, true);

        assertEquals("Your session was dropped, sign in again.", answerAlert());
        signInOnScreen(waitForWindow("LoginView"), "tina@example.com", "tina-pass");
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return window("LoginView") == null && feed.sessions.size() > 1;
            }
        }));
        assertEquals(1, host.server.feeds().size());
    }

    @Test
    public void nonTesterIsLockedUntilTheHubLetsHimIn() throws Exception {
        start("gus@example.com", "gus-pass");
        host.register(app(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, LockingMode.DisableSysabex));
        View lock = waitForWindow("LockView");
        assertNotNull(lock);
        HubHost.png(lock, "lock");
        assertEquals("You are not a tester of this project.", text(lock, R.id.error_msg));
        assertTrue(host.server.feeds().isEmpty());

        View open = lock.findViewById(R.id.open_ident_btn);
        assertEquals("Open the hub", text(lock, R.id.open_ident_btn));
        open.performClick();
        Intent hub = shadowOf(HubHost.context()).getNextStartedActivity();
        assertEquals("sysabex://eyJjbWQiOiJvcGVuIiwib3BlbiI6InByb2plY3RzIn0=", hub.getDataString());
        assertEquals("com.sysabex.identity.activity.MainActivity",
                HubHost.context().getPackageManager().resolveActivity(hub, 0).activityInfo.name);

        host.signIn("tina@example.com", "tina-pass");
        lock.findViewById(R.id.try_again).performClick();
        assertTrue(waitUntil(closedWithFeed("LockView")));
        assertTrue(ControllerManager.getInstance().isEmpty());
        assertEquals(SliderState.NORMAL, buttonState());
    }

    @Test
    public void serverOutageLocksTheAppUntilTheServerAnswers() throws Exception {
        start(null, null);
        String url = host.server.url();
        host.server.stop();
        host.register(app(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, LockingMode.LockApplication));
        View lock = waitForWindow("LockView");
        assertNotNull(lock);
        assertEquals("Sorry, Sysabex server currently is unavailable.", text(lock, R.id.error_msg));
        assertEquals(View.GONE, lock.findViewById(R.id.open_ident_btn).getVisibility());

        restarted = HubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length() - 1)));
        host.signIn("tina@example.com", "tina-pass");
        lock.findViewById(R.id.try_again).performClick();
        assertTrue(HubHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window("LockView") == null && !restarted.feeds().isEmpty();
            }
        }, 15000));
        // the server's probe stops once it answers
        assertTrue(waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !NetworkStateChecker.getInstance().isServerDisabled();
            }
        }));
    }

    @Test
    public void lockFollowsTheCodeAndTheLockingMode() throws Exception {
        start("tina@example.com", "tina-pass");
        host.register(app(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, LockingMode.DisableSysabex));
        assertTrue(waitUntil(closedWithFeed("LockView")));
        final DefaultSysabexServiceV2 service = (DefaultSysabexServiceV2) UberService.instance();
        int[] codes = {74, 76, 77, -4, 401, 78, 75, -1};
        for (LockingMode mode : new LockingMode[]{LockingMode.DisableSysabex, LockingMode.LockApplication}) {
            service.initChanged(mode, ActivationMode.Widget, false);
            HubHost.idle();
            for (int code : codes) {
                service.onRequestFail(new Response(code, "code " + code, 0, null, null));
                HubHost.idle();
                boolean locks = code == 74 || code == 76 || code == 77 || code == -4 && mode == LockingMode.LockApplication;
                assertEquals(mode + " " + code, locks, service.isLocked());
                assertEquals(mode + " " + code, !locks && code != -1, window("AlertDialog") != null);
                if (window("AlertDialog") != null) {
                    answerAlert();
                    assertEquals(mode + " " + code, code == 401 || code == 78, window("LoginView") != null);
                }
                ControllerManager.getInstance().clear();
                Dialog.hideAllDialogs();
            }
        }

        // a closed lock comes back with LockApplication; with DisableSysabex the button shows DISABLED
        service.onRequestFail(new Response(76, "code 76", 0, null, null));
        HubHost.idle();
        service.closeCurrentController();
        HubHost.idle();
        assertTrue(service.isLocked());
        ControllerManager.getInstance().clear();
        service.initChanged(LockingMode.DisableSysabex, ActivationMode.Widget, false);
        HubHost.idle();
        service.onRequestFail(new Response(76, "code 76", 0, null, null));
        HubHost.idle();
        assertTrue(service.isLocked());
        assertNull(buttonState());
        service.closeCurrentController();
        HubHost.idle();
        assertFalse(service.isLocked());
        assertEquals(SliderState.DISABLED, buttonState());
    }
}
