/*
 * Checks for a newer hub version when its broadcast arrives, only while UberService has an
 * instance. It sends the identity version read from this package's metadata. On reply, it casts
 * the payload to VersionPayload, gives it id 1 and saves it through the hub version DAO. If no
 * instance exists, the broadcast is ignored.
 */
package com.sysabex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sysabex.common.tools.MetadataReader;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.VersionData;
import com.sysabex.service.webapi.parameters.VersionPayload;

public class CheckUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(getClass().getSimpleName(), "Check for update the Hub");

        if (UberService.instance() != null) {
            VersionData parameter = new VersionData(MetadataReader.getIdentityVersion(context,
                    context.getPackageName()));

            RESTClient.checkHubVersion(parameter, new IWebListener() {

                @Override
                public void onResponse(Response response) throws Exception {
                    // The cast throws if the payload is of another type; a null payload means
                    // nothing is stored.
                    VersionPayload payload = (VersionPayload) response.getPayload();
                    if (payload != null) {
                        // Every stored version is given the same id, 1.
                        payload.setId(1);
                        DatabaseHelperFactory.getHelper().getHubVersionDAO().addLatestVersion(payload);
                    }
                }
            });
        }
    }
}
