/*
 * Tracks whether the server can be reached and tells registered listeners when that changes.
 * Device connectivity is read from ConnectivityManager on initialize and then from a connectivity
 * broadcast receiver. A separate server-disabled flag is set when startServerChecker begins and
 * cleared by a periodic auth probe on a Timer thread. isNetworkConnected() combines the two, so it
 * reads false while the server is marked disabled even if the device is online. Listeners sit in a
 * static copy-on-write list and always receive that combined value; initialize must run before
 * broadcasts can update the device flag.
 */
package com.sysabex.service.webapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.sysabex.common.Device;
import com.sysabex.common.settings.Config;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.webapi.parameters.CheckAuthParameter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStateChecker {

    /**
     * Receives the combined value of isNetworkConnected(), after a device connectivity flip or
     * after each server probe.
     */
    public interface NetworkStateListener {

        void onNetworkChanged(boolean isConnected);
    }

    private static NetworkStateChecker sInstance;

    /**
     * Non-null only while probing runs; startServerChecker uses it as its already-running guard,
     * and the timer task clears it once a probe succeeds.
     */
    private volatile Timer mTimer;

    /**
     * Starts true, so requests are not refused before initialize has read the real state.
     */
    private boolean isNetworkConnected = true;

    /**
     * Copy-on-write, so raiseConnectionChanged can iterate while other threads add or remove
     * listeners without a ConcurrentModificationException.
     */
    private static List<NetworkStateListener> sListeners = new CopyOnWriteArrayList<NetworkStateListener>();

    private boolean mIsReceiverRegistered = false;

    /**
     * Volatile because the Timer thread writes it and request threads read it.
     */
    private volatile boolean isServerDisabled = false;

    private NetworkStateChecker() {
    }

    public boolean isNetworkConnected() {
        // Both parts must hold: an online device (true) with the server disabled (true) gives true
        // && !true = false.
        return isNetworkConnected && !isServerDisabled;
    }

    public boolean isServerDisabled() {
        return isServerDisabled;
    }

    /**
     * Reads the current state directly and registers the receiver only once, so repeated calls
     * refresh the flag without a second registration; listeners are not notified here.
     */
    public void initialize(Context context) {
        this.isNetworkConnected = checkConnection(context);
        if (!mIsReceiverRegistered) {
            registerReceiver(context);
        }
    }

    private void registerReceiver(Context context) {
        try {
            IntentFilter ifilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(mNetworkStateReceiver, ifilter);
            // Set only after registration succeeds, so a failed attempt is retried by the next
            // initialize.
            mIsReceiverRegistered = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void unregisterReceiver(Context context) {
        try {
            context.unregisterReceiver(mNetworkStateReceiver);
            // After this, connectivity changes go unseen until initialize registers again.
            mIsReceiverRegistered = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addNetworkStateListener(NetworkStateListener listener) {
        if (sListeners == null) {
            sListeners = new CopyOnWriteArrayList<NetworkStateListener>();
        }
        // indexOf uses equals, so a listener already present is not added a second time.
        if (sListeners.indexOf(listener) < 0) {
            sListeners.add(listener);
        }
    }

    public void removeNetworkStateListener(NetworkStateListener listener) {
        if (sListeners != null) {
            sListeners.remove(listener);
        }
    }

    /**
     * Runs on the caller's thread: the main thread when the receiver fires, the Timer thread after
     * a probe.
     */
    private void raiseConnectionChanged() {
        if (sListeners != null) {
            for (NetworkStateListener l : sListeners) {
                if (l != null) {
                    l.onNetworkChanged(isNetworkConnected());
                }
            }
        }
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isConnected = checkConnection(context);

            // Listeners hear only real flips of the device flag; repeated broadcasts reporting the
            // same state stay silent.
            if (isConnected != isNetworkConnected) {
                isNetworkConnected = isConnected;
                raiseConnectionChanged();
            }
        }
    };

    /**
     * True only when there is an active network that is connected or connecting; no active network
     * or any exception gives false.
     */
    private boolean checkConnection(Context context) {
        boolean result = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                result = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls share one instance.
     */
    public static NetworkStateChecker getInstance() {
        if (sInstance == null) {
            synchronized (NetworkStateChecker.class) {
                if (sInstance == null) {
                    sInstance = new NetworkStateChecker();
                }
            }
        }

        return sInstance;
    }

    public void startServerChecker() {
        // server connection checking is already running
        if (mTimer != null) {
            return;
        }

        // The server is marked disabled before the first probe, so isNetworkConnected() turns
        // false at once and the listeners hear it. The first probe runs after 4000 ms and then
        // every 4000 ms until one succeeds.
        this.isServerDisabled = true;
        raiseConnectionChanged();
        mTimer = new Timer();

        // timer to check server state
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // Cancelling inside run stops the repeat after this run, and nulling mTimer lets a
                // later startServerChecker start a fresh timer.
                checkServerState();

                // cancel timer watcher after server will be alive
                if (!isServerDisabled) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }
        }, 4000, 4000);
    }

    /**
     * Check server state
     */
    private void checkServerState() {

        // Builds a check-auth request from the stored access token, or from API key, device token
        // and app id when there is none, and posts it. Listeners are notified after every probe,
        // success or failure, even if nothing changed.
        try {
            ISysabexService service = UberService.instance();

            // With no service, the flag stays true, listeners hear nothing, and the timer keeps
            // probing.
            if (service == null) {
                return;
            }

            String token = null;
            if (service != null && StorageManager.getInstance().getStorage(service.getAppInfo().getAppId()) != null) {
                token = StorageManager.getInstance().getStorage(service.getAppInfo().getAppId()).getAccessToken();
            }

            CheckAuthParameter parameter = null;
            // A null or empty token selects the key-based parameter.
            if (TextUtils.isEmpty(token)) {
                String apiKey = service.getAppInfo().getApiKey();
                String udId = Device.getInstance(UberService.instance().getAndroidService()).getDeviceToken();
                String appId = service.getAppInfo().getAppId();
                parameter = new CheckAuthParameter(apiKey, udId, appId);
            } else {
                parameter = new CheckAuthParameter(token);
            }

            String serverUrl = Config.serverUrl(service.getAndroidService());
            Uri baseUri = Uri.parse(serverUrl);
            String url = Uri.withAppendedPath(baseUri, parameter.getQueryString()).toString();

            // The reply content is ignored; only whether makeRequest throws decides the server
            // state.
            ServerConnector.makeRequest(url, parameter.getData(), ConnectionUtils.METHOD_POST);

            // all is done
            isServerDisabled = false;

        } catch (Exception ex) {
            ex.printStackTrace();
            isServerDisabled = true;
        }

        raiseConnectionChanged();
    }
}
