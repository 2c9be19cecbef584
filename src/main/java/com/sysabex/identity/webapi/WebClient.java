/*
 * Sends web API requests to the configured server and reports each parsed Response to a listener.
 * updatePushToken builds the request parameter and passes it to sendRequest. sendRequest joins the
 * server base url with the parameter's query path and serializes the body on the caller's thread.
 * It then makes the request on a new thread, so the listener runs on that worker thread and not on
 * the caller's.
 */
package com.sysabex.identity.webapi;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sysabex.common.settings.Config;
import com.sysabex.service.webapi.ConnectionUtils;

public class WebClient {

    private static final String TAG = "WebClient";

    private final Context mContext;

    public WebClient(Context context) {
        mContext = context;
    }

    public void updatePushToken(final String pushToken, final String udid, final IWebListener listener) {

        final RequestParameter parameter = new UpdatePushTokenParameter(pushToken, udid);
        sendRequest(parameter, ConnectionUtils.METHOD_PUT, listener);
    }

    private void sendRequest(final RequestParameter parameter, final int method, final IWebListener listener) {

        // The base comes from Config for this context; the query path comes from the parameter,
        // e.g. api/1_0/update_push_token.
        final Uri queryUrl = Uri.withAppendedPath(Uri.parse(Config.serverUrl(mContext)), parameter.getQueryString());
        final String httpBody = parameter.getData();

        Log.i(TAG, queryUrl.toString());
        Log.i(TAG, httpBody);

        // A fresh thread is started for each call; nothing here limits how many run at once.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response resp = null;

                try {
                    String response = RequestSender.makeRequest(queryUrl.toString(), httpBody, method, null);
                    resp = parameter.getResponse(response);
                } catch (Exception e) {
                    // Any failure, whether in the request or in parsing, becomes a code -1
                    // response carrying the exception's message.
                    resp = Response.getResponse(-1, e.getMessage());
                } finally {
                    // Because this is in finally, the listener hears once per request on both
                    // success and failure.
                    raiseResponse(resp, listener);
                }
            }
        });

        thread.start();
    }

    private static void raiseResponse(Response response, IWebListener listener) {

        // With a null listener the request still runs, but its result is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
