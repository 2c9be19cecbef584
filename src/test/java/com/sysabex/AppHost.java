package com.sysabex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.sysabex.common.models.ActivationMode;
import com.sysabex.identity.R;
import com.sysabex.identity.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start of the app with Robolectric as its host (see README): the hub server on 127.0.0.1,
 * the user's grants, MainActivity from its launcher intent, then SysabexService bound by a tested
 * app of the server's data. Prints the URL the hub loads and the pictures of the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        final HubHost host = HubHost.start(true);
        System.out.println("hub server: " + host.server.url());

        Intent launch = HubHost.context().getPackageManager().getLaunchIntentForPackage(HubHost.context().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        HubHost.idle();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        System.out.println("hub page: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("screen: " + HubHost.png(activity.getWindow().getDecorView(), "hub"));

        host.bindService();
        host.register(HubHost.testedApp(HubHost.ISSUES_APP, HubHost.ISSUES_KEY, HubHost.ISSUES_PACKAGE, ActivationMode.Widget));
        HubHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.server.feeds().isEmpty();
            }
        }, 5000);
        HubHost.settle(2000);

        List<View> windows = HubHost.windows();
        for (int i = 0; i < windows.size(); i++) {
            System.out.println("screen: " + HubHost.png(windows.get(i), "window-" + i));
        }
        host.stop();
    }
}
