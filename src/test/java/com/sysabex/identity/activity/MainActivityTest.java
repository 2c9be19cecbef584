package com.sysabex.identity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.common.settings.Config;
import com.sysabex.common.tools.MetadataReader;
import com.sysabex.identity.R;
import com.sysabex.identity.SysabexInterface;
import com.sysabex.identity.utils.BitmapLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The hub screen from its launcher and VIEW intents (J1, J2, J3, J5) and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private HubHost host;

    @After
    public void stop() {
        if (host != null) {
            host.server.stop();
        }
    }

    public static ActivityController<MainActivity> launch(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        HubHost.idle();
        return controller;
    }

    public static Intent launcher() {
        Application app = HubHost.context();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    static Intent deepLink(String json) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("sysabex://" + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP)));
    }

    static WebView webView(MainActivity activity) {
        return (WebView) activity.findViewById(R.id.webview);
    }

    public static String loaded(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The page of the hub for this device on the server, as MainActivity asks for it. */
    public static String page(String server, String path) {
        return server + "mobile/android/" + Device.getInstance(HubHost.context()).getDeviceToken() + "/" + path
                + "?identity_version=1.0.0%3A1.0_1";
    }

    @Test
    public void j1LauncherLoadsTheProjectsPageWithTheBridge() throws Exception {
        host = HubHost.start(true);
        MainActivity activity = launch(launcher()).get();
        WebView web = webView(activity);

        assertEquals(page(host.server.url(), "projects"), loaded(activity));
        assertEquals("no-cache", shadowOf(web).getLastAdditionalHttpHeaders().get("Pragma"));
        assertEquals("no-cache", shadowOf(web).getLastAdditionalHttpHeaders().get("Cache-Control"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(web).getJavascriptInterface(activity.getString(R.string.app_name)) instanceof SysabexInterface);
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded(activity));
        assertEquals(View.VISIBLE, web.getVisibility());
        HubHost.png(activity.getWindow().getDecorView(), "hub");
        // the avatar's sized load decodes the image whatever size is asked
        assertNotNull(BitmapLoader.loadBitmap(host.server.url() + "files/build.png", new Point(0, 0), false));
    }

    @Test
    public void j1PermissionGateListsExactlyTheMissingGrantsAndEachOpensItsScreen() throws Exception {
        Application app = HubHost.context();
        ActivityController<MainActivity> controller = launch(launcher());
        String[] expected = {Settings.ACTION_SECURITY_SETTINGS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_MANAGE_OVERLAY_PERMISSION};
        String[] items = {app.getString(R.string.permission_install_non_market_place), app.getString(R.string.permission_phone_state_request),
                app.getString(R.string.permission_storage_request), app.getString(R.string.permission_usage_statistics),
                app.getString(R.string.permission_draw_over_apps)};
        HubHost.png(permissionDialog(controller).getWindow().getDecorView(), "permissions");
        for (int i = 0; i < items.length; i++) {
            AlertDialog dialog = permissionDialog(controller);
            assertEquals(new HashSet<>(Arrays.asList(items)), new HashSet<>(listed(dialog)));
            int position = listed(dialog).indexOf(items[i]);
            dialog.getListView().performItemClick(null, position, position);
            HubHost.idle();
            if (expected[i].startsWith("android.permission")) {
                assertEquals(expected[i], shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
            } else {
                Intent next = shadowOf(app).getNextStartedActivity();
                assertEquals(expected[i], next.getAction());
            }
            controller.pause().resume();
            HubHost.idle();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        HubHost.idle();
        assertEquals(new HashSet<>(Arrays.asList(items[0], items[2], items[3])), new HashSet<>(listed(permissionDialog(controller))));
    }

    private static AlertDialog permissionDialog(ActivityController<MainActivity> controller) {
        return (AlertDialog) ((PermissionDialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("permissionDialog")).getDialog();
    }

    private static List<String> listed(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.add((String) dialog.getListView().getAdapter().getItem(i));
        }
        return items;
    }

    @Test
    public void j2DeepLinkOpensItsPath() throws Exception {
        host = HubHost.start(true);
        MainActivity activity = launch(deepLink("{\"cmd\":\"open\",\"open\":\"projects/7\"}")).get();
        assertEquals(page(host.server.url(), "projects/7"), loaded(activity));
    }

    @Test
    public void urlKeepsOnlyTheDeepLinksPlainSegmentsAndTheRestoredPath() throws Exception {
        host = HubHost.start(true);
        Intent link = deepLink("{\"cmd\":\"X\",\"x\":\"../a/./b%20c\\\\d/\"}");
        assertEquals(page(host.server.url(), "a/b%20c/d"), loaded(launch(link).get()));
        assertEquals(page(host.server.url(), "e"), loaded(launch(link.putExtra("path", "e")).get()));

        ActivityController<MainActivity> controller = launch(launcher());
        webView(controller.get()).loadUrl(host.server.url() + "mobile/android/u/projects/a%2Fb?x=1");
        controller.recreate();
        HubHost.idle();
        assertEquals(host.server.url() + "mobile/android/u/projects/a%2Fb?identity_version=1.0.0%3A1.0_1", loaded(controller.get()));
    }

    @Test
    public void configChoosesTheListedServerElseTheCustomOne() {
        Application app = HubHost.context();
        assertEquals("https://beta.service.example/", Config.serverUrl(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_ut_server", "Custom")
                .putString("pref_ut_dev_server", "http://10.1.1.1:81/").commit();
        assertEquals("http://10.1.1.1:81/", Config.serverUrl(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_ut_server", "https://a.example/").commit();
        assertEquals("https://a.example/", Config.serverUrl(app));
    }

    @Test
    public void j3LoadErrorShowsTheErrorViewAndReloadLoadsAgain() throws Exception {
        host = HubHost.start(true);
        MainActivity activity = launch(launcher()).get();
        WebView web = webView(activity);
        String url = loaded(activity);

        // as on a device, the failed first load also finishes
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR", url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorview).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(activity.getString(R.string.error_connection_message),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());

        web.loadUrl("about:blank");
        activity.findViewById(R.id.reload_btn).performClick();
        HubHost.idle();
        assertEquals(url, loaded(activity));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, activity.findViewById(R.id.errorview).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void linksOffTheHubOpenOutsideTheWebView() throws Exception {
        host = HubHost.start(true);
        MainActivity activity = launch(launcher()).get();
        WebView web = webView(activity);
        String hub = loaded(activity);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/page"));
        assertEquals(hub, loaded(activity));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/page", outside.getDataString());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, host.server.url() + "mobile/android/u/projects"));
        assertEquals(host.server.url() + "mobile/android/u/projects?identity_version=1.0.0%3A1.0_1", loaded(activity));
    }

    @Test
    public void identityVersionAndProjectIdOfAPackageWithoutMetaData() {
        final Application app = HubHost.context();
        PackageInfo bare = new PackageInfo();
        bare.packageName = "com.example.bare";
        bare.versionName = "2.0";
        bare.versionCode = 20;
        shadowOf(app.getPackageManager()).installPackage(bare);
        assertEquals("null:2.0_20", MetadataReader.getIdentityVersion(app, bare.packageName));
        assertNull(MetadataReader.readProjectId(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.bare";
            }
        }));
    }

    @Test
    public void j5SettingActivityWhileUnknownSourcesAreOff() throws Exception {
        host = HubHost.start(true);
        Application app = HubHost.context();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        launch(launcher());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), shown.getComponent().getClassName());

        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class, shown).setup();
        setting.get().findViewById(R.id.settingBtn).performClick();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 1);
        setting.pause().resume();
        assertTrue(setting.get().isFinishing());
    }
}
