package com.sysabex.common.service;

import android.app.Service;
import android.os.IBinder;

/**
 * The hub's service as the Android service that hosts it sees it.
 */
public interface IHubService {
    void start(Service androidService);

    IBinder getBinder();

    void notifyTimeChanged();

    void destroy();
}
