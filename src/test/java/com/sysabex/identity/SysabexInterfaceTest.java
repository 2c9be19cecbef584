package com.sysabex.identity;

import static com.sysabex.identity.activity.MainActivityTest.launch;
import static com.sysabex.identity.activity.MainActivityTest.launcher;
import static com.sysabex.identity.activity.MainActivityTest.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.sysabex.HubHost;
import com.sysabex.common.Device;
import com.sysabex.identity.activity.MainActivity;
import com.sysabex.identity.auth.AccountsProvider;
import com.sysabex.identity.auth.AuthAccount;
import com.sysabex.identity.auth.AuthSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The page's calls on the bridge as the page makes them (J6), and the push token they lead to (J7).
 */
@RunWith(RobolectricTestRunner.class)
public class SysabexInterfaceTest {
    private static final String APP = "com.example.demo.issues";
    private HubHost host;
    private final Application app = HubHost.context();

    @After
    public void stop() {
        host.server.stop();
    }

    private static SysabexInterface bridge(MainActivity activity) {
        WebView web = (WebView) activity.findViewById(R.id.webview);
        return (SysabexInterface) shadowOf(web).getJavascriptInterface(activity.getString(R.string.app_name));
    }

    @Test
    public void j6EachBridgeMethodDoesItsPartOnTheHub() throws Exception {
        host = HubHost.start(true);
        final MainActivity activity = launch(launcher()).get();
        SysabexInterface page = bridge(activity);

        page.setUserIcon(host.server.url() + "files/avatar-tina.png");
        HubHost.idle();
        assertEquals("javascript:getCurrentUserId();", loaded(activity));
        final ImageView logo = (ImageView) activity.findViewById(R.id.logo_img);
        assertTrue(HubHost.waitFor(() -> ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 16, 5000));
        assertEquals(View.VISIBLE, logo.getVisibility());

        page.setBack("enable");
        HubHost.idle();
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        page.setBack("disable");
        page.setBack(null);
        HubHost.idle();
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(app.getString(R.string.want_leave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        page.storeAuthAccount("google", "tina@example.com", "token-1", "com.google");
        assertEquals("token-1", AuthSettings.load(host.server.url(), app).getToken());
        // the server's accounts are kept apart from its auth settings
        AuthAccount account = new AuthAccount();
        account.setUserName("tina@example.com");
        AccountsProvider.add(host.server.url(), app, account);
        page.storeAuthAccount("google", "tina@example.com", "token-2", "com.google");
        assertEquals("token-2", AuthSettings.load(host.server.url(), app).getToken());
        assertEquals("tina@example.com", AccountsProvider.load(host.server.url(), app).get(0).getUserName());

        page.downloadApp(host.server.url() + "files/build.png");
        assertTrue(HubHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/build.png")),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("javascript:downloadProgress('100')", loaded(activity));

        PackageInfo tested = new PackageInfo();
        tested.packageName = APP;
        tested.versionName = "1.2";
        tested.versionCode = 120;
        shadowOf(app.getPackageManager()).installPackage(tested);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = APP;
        launcher.activityInfo.name = APP + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APP), launcher);
        assertEquals("1.2 (120)", page.getInstalledBuild(APP));
        assertTrue(page.isAppInstalled(APP, "1.2 (120)"));
        assertFalse(page.isAppInstalled(APP, "1.1 (110)"));
        assertTrue(page.openApplication(APP, "1.2 (120)"));
        assertEquals(APP, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(page.uninstallApplication(APP, "1.2 (120)"));
        assertEquals("package:" + APP, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void j7PushTokenReachesTheServerWithTheUdid() throws Exception {
        host = HubHost.start(true);
        // The first start registers with the push service, which hands the id to the app
        bridge(launch(launcher()).get()).setUserIcon(host.server.url() + "files/avatar-tina.png");
        HubHost.idle();
        HubHost.runStartedServices();
        final String udid = Device.getInstance(app).getDeviceToken();
        final String token = GCMRegistrar.getRegistrationId(app);
        assertTrue(HubHost.waitFor(() -> token.equals(host.server.pushTokens().get(udid)), 5000));
        assertEquals(1, host.server.pushTokenUpdates());
        // the next start sends the kept token again
        bridge(launch(launcher()).get()).setUserIcon(host.server.url() + "files/avatar-tina.png");
        HubHost.idle();
        assertTrue(HubHost.waitFor(() -> host.server.pushTokenUpdates() == 2, 5000));
        assertEquals(token, host.server.pushTokens().get(udid));
    }
}
