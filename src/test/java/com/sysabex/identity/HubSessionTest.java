package com.sysabex.identity;

import static com.sysabex.identity.activity.MainActivityTest.launch;
import static com.sysabex.identity.activity.MainActivityTest.launcher;
import static com.sysabex.identity.activity.MainActivityTest.loaded;
import static com.sysabex.identity.activity.MainActivityTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.CookieManager;

import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.common.models.ActivationMode;
import com.sysabex.common.models.Login;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.identity.activity.MainActivity;
import com.sysabex.identity.activity.UtPreferenceActivity;
import com.sysabex.identity.activity.UtPreferenceFragment;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.parameters.VersionPayload;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import hubserver.HubServer;

/**
 * The jobs that join the hub with its service and the server: the server switch (J4), the clock
 * change (J8) and the daily update check (J9).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HubSessionTest {
    private HubHost host;
    private HubServer other;
    private final Context app = HubHost.context();

    @After
    public void stop() {
        if (host != null) {
            host.stop();
        }
        if (other != null) {
            other.stop();
        }
    }

    private void startService() throws Exception {
        host = HubHost.start(true);
        host.bindService();
    }

    /** Tina signs the device in and the tested app registers. */
    private void startSignedIn() throws Exception {
        startService();
        final String udid = Device.getInstance(app).getDeviceToken();
        RESTClient.login(new Login("tina@example.com", "tina-pass", null, udid), null);
        assertTrue(HubHost.waitFor(() -> host.server.devices().containsKey(udid), 5000));
        host.register(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget));
        assertTrue(HubHost.waitFor(() -> StorageManager.getInstance().getStorage(HubHost.ISSUES_APP) != null, 5000));
    }

    @Test
    public void j4ServerSwitchLogsOutAndTheNextLoadGoesToTheNewServer() throws Exception {
        startSignedIn();
        other = HubServer.start(0);
        String logoutUrl = StorageManager.getInstance().getStorage(HubHost.ISSUES_APP).getSchema().getLogoutUrl();
        ActivityController<MainActivity> hub = launch(launcher());
        CookieManager.getInstance().setCookie(host.server.url(), "session=1");

        for (int i = 0; i < 5; i++) {
            hub.get().findViewById(R.id.action_bar).performClick();
        }
        Intent prefs = shadowOf(hub.get()).getNextStartedActivityForResult().intent;
        hub.pause().saveInstanceState(new Bundle()).stop();
        ActivityController<UtPreferenceActivity> screen = Robolectric.buildActivity(UtPreferenceActivity.class, prefs).setup();
        UtPreferenceFragment fragment = (UtPreferenceFragment) screen.get().getFragmentManager().findFragmentByTag("ut_environment");
        ((ListPreference) fragment.findPreference("pref_ut_server")).setValue("Custom");
        ((EditTextPreference) fragment.findPreference("pref_ut_dev_server")).setText(other.url());
        HubHost.idle();
        HubHost.png(screen.get().getWindow().getDecorView(), "preferences");
        screen.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());

        shadowOf(hub.get()).receiveResult(prefs, Activity.RESULT_OK, null);
        HubHost.idle();
        assertNull(StorageManager.getInstance().getStorage(HubHost.ISSUES_APP));
        assertEquals(logoutUrl, shadowOf(hub.get()).getNextStartedActivity().getDataString());
        assertFalse(CookieManager.getInstance().hasCookies());
        hub.restart().resume();
        HubHost.idle();
        assertEquals(page(other.url(), "projects"), loaded(hub.get()));
    }

    @Test
    public void j8ClockChangePostsLogsOnlineAndSetsTheOffsetOffline() throws Exception {
        startSignedIn();
        PreferenceCache cache = PreferenceCache.getInstance();
        assertTrue(cache.getLong(app, PreferenceCache.LAST_SERVER_TIME) > System.currentTimeMillis() / 1000 - 60);
        cache.putLong(app, PreferenceCache.LAST_SERVER_TIME, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(HubHost.waitFor(() -> cache.getLong(app, PreferenceCache.LAST_SERVER_TIME) > 1, 5000));
        assertFalse(cache.hasValue(app, PreferenceCache.TIME_OFFSET));

        host.setOnline(false);
        // The clock was set an hour ahead of the server's last reply
        cache.putLong(app, PreferenceCache.LAST_SERVER_TIME, System.currentTimeMillis() / 1000 - 3600);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        HubHost.idle();
        long offset = cache.getLong(app, PreferenceCache.TIME_OFFSET);
        assertTrue(String.valueOf(offset), offset <= -3599 && offset >= -3605);
    }

    @Test
    public void j9DailyCheckKeepsTheServersVersion() throws Exception {
        startService();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(HubHost.waitFor(() -> DatabaseHelperFactory.getHelper().getHubVersionDAO().getLatestVersion() != null, 5000));
        VersionPayload version = DatabaseHelperFactory.getHelper().getHubVersionDAO().getLatestVersion();
        assertEquals("2:1.1_2", version.getVersion());
        assertTrue(version.isNewVersion());
        assertEquals(host.server.url() + "hub", version.getUrl());
    }
}
