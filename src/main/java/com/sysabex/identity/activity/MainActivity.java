/*
 * Hosts a server web app in a WebView and links it to native Android features. Each onResume
 * collects missing permissions into a dialog; if none are missing it loads a start URL built from
 * the configured server, a base64 JSON launch payload or a saved path. init wires the WebView
 * once, adding the JavaScript bridge, host-based link routing and the switch between splash, error
 * and page screens. Page scripts reach native code through three public handlers: one for the
 * avatar and push registration, one for back and exit, one for download progress. Since _browser
 * and the views are bound only in init, loads before it do nothing.
 */
package com.sysabex.identity.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sysabex.common.Device;
import com.sysabex.common.settings.Config;
import com.sysabex.common.tools.MetadataReader;
import com.sysabex.common.utils.StringUtils;
import com.sysabex.identity.R;
import com.sysabex.identity.SysabexInterface;
import com.sysabex.identity.auth.AuthSettings;
import com.sysabex.identity.settings.AppSettings;
import com.sysabex.identity.utils.BitmapLoader;
import com.sysabex.identity.utils.SystemInfo;
import com.sysabex.identity.webapi.WebClient;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.PermissionsChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Bundle key for lastPathUrl, written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static String LAST_URL = "SYSABEX.LAST_URL";

    /**
     * msg.obj carries the signed-in user's avatar URL; an empty value means no user, so the logo
     * is hidden and the cached URL cleared. A non-empty value starts push registration once, and
     * reloads the image only when the URL differs, ignoring case, from the last one loaded.
     */
    public final Handler iconHandler = new Handler() {

        /*
		 * (non-Javadoc)
		 *
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
        @Override
        public void handleMessage(Message msg) {
            // Always asks the page for the current user id first, whatever the message holds.
            _browser.loadUrl("javascript:getCurrentUserId();");
            final String url = (String) msg.obj;

            if (TextUtils.isEmpty(url)) {
                _avatarUrl = "";
                setLogoVisibility(View.INVISIBLE);
            } else {

                // GCMoperations sets _pushTokenSent itself, so registration runs at most once per
                // activity instance even if it fails.
                if (!_pushTokenSent) {
                    GCMoperations();
                }

                // _avatarUrl changes only after loadBitmap returns without throwing, so a failed
                // download leaves the old value and the same URL is retried next time.
                if (!_avatarUrl.equalsIgnoreCase(url)) {
                    setLogoVisibility(View.VISIBLE);
                    // The generic user drawable shows while the real picture downloads.
                    mLogoImg.setImageDrawable(getResources().getDrawable(R.drawable.user));

                    AsyncTask<String, Void, Void> _avatarTask = new AsyncTask<String, Void, Void>() {
                        Bitmap pic = null;

                        @Override
                        protected Void doInBackground(String... objects) {
                            try {

                                // The bitmap targets a square as tall as the action bar, e.g. a 56
                                // px bar asks for 56×56.
                                int size = getSupportActionBar().getHeight();

                                pic = BitmapLoader.loadBitmap(objects[0], new Point(size, size), false);

                                // _avatarUrl is volatile because it is written here on the
                                // background thread and read on the main thread.
                                _avatarUrl = objects[0];
                            } catch (Exception ex) {
                                Log.i("Sysabex", "AvatarHandler:" + ex.getMessage());
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            if (pic != null) {
                                mLogoImg.setImageBitmap(pic);

                                // The error screen hides the logo, so a late download must not
                                // bring it back over that screen.
                                if (_errorView.getVisibility() != View.VISIBLE) {
                                    setLogoVisibility(View.VISIBLE);
                                }
                            }
                        }
                    };
                    _avatarTask.execute(url);
                }
            }
        }
    };

    /**
     * A null msg.obj asks to leave through the confirmation dialog; "enable" and "disable" toggle
     * the action bar up arrow; any other value is ignored.
     */
    public final Handler backHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.obj == null) {
                close();
            } else if (msg.obj.equals("enable")) {
                enableBack(true);
            } else if (msg.obj.equals("disable")) {
                enableBack(false);
            }

        }
    };

    /**
     * arg1 is sent as a quoted string, so a value of 42 runs downloadProgress('42') in the page.
     */
    public final Handler downloadAppHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int downloadedPercent = msg.arg1;

            _browser.loadUrl("javascript:downloadProgress('" + downloadedPercent + "')");
        }
    };


    /**
     * Set by onReceivedError and cleared by each loadLastUrl; while set, onPageFinished keeps the
     * error screen instead of revealing the page.
     */
    private boolean _wasLoadingProblem = false;
    private WebView _browser;
    private ProgressBar _progressBar;
    private TextView _errorMessage;
    private volatile String _avatarUrl = "";
    private View _errorView;
    private View _splashView;
    /**
     * True until the first page finishes without error, which is when the splash screen gives way
     * to the browser.
     */
    private boolean _launching = true;
    private String _identity_version = null;
    /**
     * A javascript: URL run once after the next page that finishes without error, then cleared.
     */
    private String _onWebPageLoadCall;
    private Button _reloadBtn;
    /**
     * Registered in init for package install and removal actions and unregistered in onDestroy.
     */
    BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    };


    private PermissionsChecker checker;
    /**
     * Encoded path of the page shown when state was saved; when set, getLastUrl reuses it instead
     * of building the default path, and logout clears it.
     */
    private String lastPathUrl;

    /**
     * Keeps init to one run per instance, so the WebView client and receiver are not set up twice.
     */
    private boolean isInitialized;
    private boolean _pushTokenSent = false;
    private ImageView mLogoImg;

    /**
     * Logs the message and returns false, leaving it for normal handling.
     */
    public class OnError implements android.os.Handler.Callback {

        @SuppressWarnings("deprecation")
        public boolean handleMessage(Message msg) {
            Log.e("GOOGLE onError", msg.toString());

            return false;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else because onResume queries it before init has run.
        checker = new PermissionsChecker(this);

        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View actionBarView = getWindow().getDecorView().findViewById(
                R.id.action_bar);
        // Five taps on the bar within three seconds of the first tap open the preferences.
        if (actionBarView != null) {
            // Five taps on the action bar within three seconds open the preferences
            actionBarView.setOnClickListener(new View.OnClickListener() {

                public int mCount;
                private long mStartMillis;

                public void onClick(View v) {
                    long time = System.currentTimeMillis();
                    // The window counts from the first tap: taps at 0, 1, 2, 2.5 and 2.9 s reach
                    // 5; a tap 3.1 s after the first starts over at 1. Since mCount keeps rising,
                    // a sixth quick tap does not reopen the screen.
                    if (mStartMillis == 0 || (time - mStartMillis) > 3000) {
                        mStartMillis = time;
                        mCount = 1;
                    } else {
                        mCount++;
                    }
                    if (mCount == 5) {
                        Intent intent = new Intent(MainActivity.this, UtPreferenceActivity.class);
                        // A RESULT_OK reply under this code triggers the logout in
                        // onActivityResult.
                        startActivityForResult(intent, PREFERENCE_REQUEST_CODE);
                    }
                }
            });
        }
    }

    @NonNull
    private Map<String, DialogInterface.OnClickListener> checkPermissions() {
        Map<String, DialogInterface.OnClickListener> listenerMap = new ArrayMap<>();
        if (!SystemInfo.isNonMarketAppsEnabled(getContentResolver())) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                }
            };

            listenerMap.put(getString(R.string.permission_install_non_market_place), listener);
        }

        if (!checker.isPhoneStateAvailable()) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The system prompt pauses the activity, so the next onResume runs these
                    // checks again and sees the new grant.
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }
            };

            listenerMap.put(getString(R.string.permission_phone_state_request), listener);
        }

        if (!checker.isStorageAvailable()) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            };

            listenerMap.put(getString(R.string.permission_storage_request), listener);
        }

        if (!checker.isAppUsageStatisticsAvailable()) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    // Usage access settings open in a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            };

            listenerMap.put(getString(R.string.permission_usage_statistics), listener);
        }

        if (!checker.isDrawOverAppsAvailable()) {

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package URI opens the overlay settings page for this app alone.
                    intent.setData(Uri.parse(String.format("package:%s", getPackageName())));
                    startActivity(intent);
                }
            };

            listenerMap.put(getString(R.string.permission_draw_over_apps), listener);
        }

        return listenerMap;
    }

    /**
     * Binds the views and sets up the WebView the first time it is called; onResume calls it only
     * after phone state access is granted.
     */
    private void init() {

        if (!isInitialized) {

            // Sent as the identity_version query parameter on every load.
            _identity_version = MetadataReader.getIdentityVersion(this, getPackageName());

            _progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            // mLogoImg may not exist yet if the options menu has not been built; setLogoVisibility
            // tolerates that.
            setLogoVisibility(View.INVISIBLE);
            enableBack(false);
            _browser = (WebView) findViewById(R.id.webview);
            _errorView = findViewById(R.id.errorview);
            _splashView = findViewById(R.id.splashview);

            // Starts on the splash screen, with browser and error view hidden until the first page
            // finishes.
            _errorView.setVisibility(View.GONE);
            _browser.setVisibility(View.GONE);
            _splashView.setVisibility(View.VISIBLE);
            _reloadBtn = (Button) findViewById(R.id.reload_btn);
            _reloadBtn.setText(getResources().getString(R.string.refresh));
            _reloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reload rebuilds the start URL and clears the error flag before loading.
                    loadLastUrl();
                }
            });
            _errorMessage = (TextView) findViewById(R.id.error_message);


            _errorView.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote WebView debugging follows the app's debuggable flag.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            _browser.getSettings().setJavaScriptEnabled(true);
            // The bridge object is exposed to page scripts under the app_name string, so renaming
            // the app changes the JavaScript name.
            _browser.addJavascriptInterface(new SysabexInterface(this), getResources().getString(R.string.app_name));
            _browser.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Log.e("HUB MainActivity", error.toString());
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
                    // Any load error leaves the error screen in place until a reload clears the
                    // flag.
                    _wasLoadingProblem = true;

                    showErrorScreen();
                    _errorMessage.setText(getResources().getString(R.string.error_connection_message));
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    _progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Links to a host other than the configured server open in an outside app; a
                    // URL with no host, such as mailto, also compares unequal and goes outside.
                    if (!Uri.parse(getServerUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }

                    Map<String, String> customeHeaders = new HashMap<String, String>(2);
                    customeHeaders.put("Pragma", "no-cache");
                    customeHeaders.put("Cache-Control", "no-cache");

                    // Same-host links are reloaded here with no-cache headers and the version
                    // parameter; returning true stops the WebView loading the bare URL as well.
                    view.loadUrl(StringUtils.addGetParams(url, "identity_version", _identity_version), customeHeaders);

                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    if (!url.startsWith("file:///")
                            && !url.startsWith("data:")) {
                    }

                    // The progress bar shown in onPageStarted or loadLastUrl is removed once the
                    // page finishes.
                    if (_progressBar.getVisibility() == View.VISIBLE) {
                        _progressBar.setVisibility(View.GONE);
                        _browser.setEnabled(true);
                    }


                    // First load without error: reveal the page and end the launch phase for good.
                    if (_launching && !_wasLoadingProblem) {
                        _browser.setVisibility(View.VISIBLE);
                        _errorView.setVisibility(View.GONE);
                        _splashView.setVisibility(View.GONE);
                        _launching = false;
                    }

                    if (!_wasLoadingProblem) {
                        _errorView.setVisibility(View.GONE);
                        _browser.setVisibility(View.VISIBLE);

                        // Restores a logo that showErrorScreen hid, if an avatar is known.
                        if (_avatarUrl != null && !_avatarUrl.isEmpty()) {
                            setLogoVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(_onWebPageLoadCall)) {
                            _browser.loadUrl(_onWebPageLoadCall);
                            _onWebPageLoadCall = null;
                        }

                    }
                }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_INSTALL");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");

            registerReceiver(_broadcastReceiver, intentFilter);

            // Sends the user to SettingActivity when unknown sources are off; the permission
            // dialog also lists this.
            if (!SystemInfo.isNonMarketAppsEnabled(getContentResolver())) {
                navigateToSettingActivity();
            }

            isInitialized = true;
        }


    }



    private void navigateToSettingActivity() {
        startActivity(new Intent(this, com.sysabex.identity.activity.SettingActivity.class));
    }

    public void storeAuthAccount(AuthSettings data) {
        // Credentials are stored under the current server URL.
        AuthSettings.save(getServerUrl(), this, data);
    }

    /**
     * Builds the URL to load. Intent data carries base64 JSON in its host; a "path" extra wins,
     * otherwise "cmd" names the key holding the path. E.g. {"cmd":"Open","open":"a/b"} yields
     * mobile/<platform>/<device token>/a/b. Invalid JSON is logged, the extra is not read either,
     * and the path falls back to projects.
     */
    private String getLastUrl() {
        String _command = null;

        Uri data = getIntent().getData();

        String mIntentPath = null;
        if (data != null) {

            String scheme = data.getScheme();
            String encoded_params = data.getHost();

            String launch_params = StringUtils.fromBase64(encoded_params);

            Log.i("Sysabex ::::: ", "Intent !scheme=" + scheme + " param=" + launch_params);
            try {
                JSONObject jObject = new JSONObject(launch_params);
                String path = getIntent().getStringExtra("path");
                if (!TextUtils.isEmpty(path)) {
                    mIntentPath = path;
                }else {
                    if (!jObject.isNull("cmd")) {
                        _command = jObject.getString("cmd");
                    }

                    if (_command != null && !jObject.isNull(_command.toLowerCase())) {
                        mIntentPath = jObject.getString(_command.toLowerCase());
                    }
                }
            } catch (Exception e) {
                Log.e("Sysabex::parse intent", e.getMessage());
            }
        }

        Uri.Builder builder = new Uri.Builder();
        Uri uri = Uri.parse(getServerUrl());

        builder.scheme(uri.getScheme());
        builder.encodedAuthority(uri.getAuthority());

        // A saved path overrides the launch intent entirely, so a recreated activity returns to
        // its last page.
        if (TextUtils.isEmpty(lastPathUrl)) {

            builder.appendPath("mobile");
            builder.appendPath(Device.getInstance(this).getDevicePlatform());
            builder.appendPath(Device.getInstance(this).getDeviceToken());

            if (TextUtils.isEmpty(mIntentPath)) {
                builder.appendPath("projects");
            } else {
                // Multi-segment paths go through the segment filter; a lone "." or ".." is
                // dropped, leaving only mobile/platform/token.
                if (mIntentPath.contains("/")) {
                    appendPathSegments(builder, mIntentPath);
                } else if (!".".equals(mIntentPath) && !"..".equals(mIntentPath)) {
                    builder.appendPath(mIntentPath);
                }
            }
        } else {
            // Only the path is restored; scheme and host always come from the current server
            // setting.
            builder.encodedPath(lastPathUrl);
        }



        return builder.build().toString();
    }

    /**
     * Splits on forward or back slashes and drops empty segments and any that decode to "." or
     * "..". E.g. "a/%2E%2E//b" keeps a and b and gives a/b. Kept segments are appended still
     * encoded.
     */
    private static void appendPathSegments(Uri.Builder builder, String path) {
        for (String segment : path.split("[/\\\\]")) {
            String decoded = Uri.decode(segment);
            if (!segment.isEmpty() && !".".equals(decoded) && !"..".equals(decoded)) {
                builder.appendEncodedPath(segment);
            }
        }
    }

    private String getServerUrl() {
        return Config.serverUrl(this);
    }

    public void executeJavascript(final String scriptSrc) {

        // Posting to the view's queue puts the call on the UI thread, whatever thread calls this
        // method.
        _browser.post(new Runnable() {

            @Override
            public void run() {
                _browser.loadUrl("javascript:" + scriptSrc);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // On the error screen back works normally, since the page may not be loaded.
        if (_errorView != null && _errorView.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
            return;
        }

        if (_browser != null) {
            // Otherwise the page's backPressed function decides what back does.
            _browser.loadUrl("javascript:backPressed()");
        } else {
            super.onBackPressed();
        }
    }

    public void close() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.want_leave))
                .setTitle(getResources().getString(R.string.exit_sysabex))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // Calls the superclass directly; this class's override would only send the
                        // request to the page again.
                        MainActivity.super.onBackPressed();
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }

    public void loadLastUrl() {

        // Does nothing before init has bound the WebView.
        if (_browser != null) {
            _browser.post(new Runnable() {

                @Override
                public void run() {
                    _progressBar.setVisibility(View.VISIBLE);
                    // Cleared before loading so onPageFinished can reveal the page if this attempt
                    // succeeds.
                    _wasLoadingProblem = false;
                    Map<String, String> customeHeaders = new HashMap<String, String>(2);
                    customeHeaders.put("Pragma", "no-cache");
                    customeHeaders.put("Cache-Control", "no-cache");


                    _browser.loadUrl(StringUtils.addGetParams(getLastUrl(), "identity_version", _identity_version), customeHeaders);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without phone state access init never runs, so _browser stays null and loadLastUrl below
        // does nothing.
        if (checker.isPhoneStateAvailable()) {
            init();
        }

        Map<String, DialogInterface.OnClickListener> listenerMap = checkPermissions();

        // With anything missing the page is not loaded this time; the dialog lists every issue.
        // Both arrays come from the same unchanged map, so message and action line up by index.
        if (listenerMap.size() > 0) {

            PermissionDialogFragment dialogFragment = new PermissionDialogFragment();
            String items[] = new String[listenerMap.size()];
            Bundle args = new Bundle();
            args.putStringArray("items", listenerMap.keySet().toArray(items));
            dialogFragment.setArguments(args);

            DialogInterface.OnClickListener listeners[] = new DialogInterface.OnClickListener[listenerMap.size()];
            dialogFragment.setListeners(listenerMap.values().toArray(listeners));

            dialogFragment.show(getSupportFragmentManager(), "permissionDialog");
        } else {
            loadLastUrl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismissed on pause so the next onResume builds a new dialog from the current state
        // instead of stacking a second one.
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("permissionDialog");

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves only the encoded path of the current page, also keeping it in lastPathUrl.
        if (_browser != null && _browser.getUrl() != null) {
            Uri uri = Uri.parse(_browser.getUrl());

            lastPathUrl = uri.getEncodedPath();
            outState.putString(LAST_URL, lastPathUrl);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            lastPathUrl = savedInstanceState.getString(LAST_URL);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (_broadcastReceiver != null) {
            try {
                // Throws when init never ran and the receiver was never registered; the exception
                // is caught and logged.
                unregisterReceiver(_broadcastReceiver);
            } catch (Exception ex) {
                Log.e("Sysabex", "Receiver is not registered");
            }
        }
    }

    /**
     * Opens the file at location with the APK MIME type so the system installer handles it; always
     * returns true once the activity starts.
     */
    public boolean installApplication(String location) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(location)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        return true;
    }

    private void showErrorScreen() {
        // Hides the logo and the other screens so only the error view with its reload button
        // shows.
        _errorView.setVisibility(View.VISIBLE);
        setLogoVisibility(View.GONE);
        _browser.setVisibility(View.GONE);
        _splashView.setVisibility(View.GONE);
    }

    public void GCMoperations() {
        boolean isDeviceSupportsGCM = true;
        // Marked sent before any checks, so a failure here is not retried by iconHandler.
        _pushTokenSent = true;
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
        }catch (UnsupportedOperationException e) {
            Log.e("UT::GCMoperations", "GCMoperations(); e: " + e);
            // An unsupported device skips registration; a manifest problem is only logged and
            // registration still goes ahead.
            isDeviceSupportsGCM = false;
        }catch (IllegalStateException e){
            Log.e("UT::GCMoperations", "GCMoperations(); e: " + e);
        }

        if (isDeviceSupportsGCM) {
            final String regId = GCMRegistrar.getRegistrationId(this);

            // Registers when no id is stored or the library reports no registration; otherwise the
            // known id goes to the server.
            if (TextUtils.isEmpty(regId) || !GCMRegistrar.isRegistered(this)) {
                GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
            } else {
                onDeviceAlreadyRegisteredInGCM(regId);
            }
        }
    }

    private void onDeviceAlreadyRegisteredInGCM(String regId) {
        // A token stored earlier is sent in preference to regId; regId is saved only when nothing
        // is stored.
        String token = AppSettings.getDeviceToken(this);

        if (TextUtils.isEmpty(token)) {
            AppSettings.setDeviceToken(regId, this);
            token = regId;
        }

        Log.e("SYSABEX::GCM", regId);
        // Update Pushtoken on server
        WebClient webClient = new WebClient(this);
        webClient.updatePushToken(token, Device.getInstance(this).getDeviceToken(), null);
    }

    private void enableBack(boolean enable) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
    }

    private void setLogoVisibility(int visible) {
        // mLogoImg is assigned only in onCreateOptionsMenu, so early calls are ignored.
        if (mLogoImg != null)
            mLogoImg.setVisibility(visible);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        // Just to show the icon
        MenuItem menuItemLogo = MenuItemCompat.
                setActionView(menu.findItem(R.id.logo_item), R.layout.logo_layout);

        int logoMargin = getResources().getDimensionPixelSize(R.dimen.logo_marging);

        // The logo is a square filling the bar less the margin, e.g. a 56 px bar with 8 px margin
        // gives 48×48.
        int imgSide = getSupportActionBar().getHeight() - logoMargin;

        mLogoImg = (ImageView) MenuItemCompat.getActionView(menuItemLogo).findViewById(R.id.logo_img);
        mLogoImg.getLayoutParams().width = imgSide;
        mLogoImg.getLayoutParams().height = imgSide;

        mLogoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar asks the page to show its user menu.
                _browser.loadUrl("javascript:showUserMenu()");
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves exactly like the back key.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    final private int PREFERENCE_REQUEST_CODE = 1234;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning OK from the preferences logs out: the logout URL comes from the current app's
        // stored schema, a logout broadcast is sent and the URL opens in a viewer. A
        // NullPointerException from any missing link is caught, and the saved path and cookies are
        // cleared either way, so the next load starts fresh.
        if (requestCode == PREFERENCE_REQUEST_CODE && resultCode == RESULT_OK)
        {
            String appId = "";
            try {
                appId = UberService.instance().getAppInfo().getAppId();

                Storage storage = StorageManager.getInstance().getStorage(appId);
                String logoutUrl = storage.getSchema().getLogoutUrl();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(logoutUrl));

                Intent logoutIntent = new Intent("com.sysabex.serveice.UT_LOGOUT");
                sendBroadcast(logoutIntent);

                startActivity(intent);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            lastPathUrl = null;
            clearCookies();
        }
    }

    public void clearCookies() {

        // API 22 and later clear and flush asynchronously through CookieManager; older versions
        // clear under a CookieSyncManager session and sync at the end.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }
}
