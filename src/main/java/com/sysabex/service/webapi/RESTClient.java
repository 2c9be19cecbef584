/*
 * Sends API requests to the server and hands the parsed Response to an IWebListener. Each public
 * helper builds a RequestParameter and calls sendRequest. sendRequest then runs performRequest
 * either on an AsyncTask, delivering on the UI thread, or synchronously on the caller's thread.
 * performRequest refuses with INTERNET_ERROR_CODE when canSendRequest fails, except for
 * authorization. Otherwise it posts to the server URL with the parameter's query appended, stores
 * the server time stamp, and starts NetworkStateChecker's probe on server trouble.
 * sendMultipartRequest uploads screenshot files with per-file metadata and has ScreenshotsManager
 * clear them after a 200 or 202 reply.
 */
package com.sysabex.service.webapi;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.models.LogData;
import com.sysabex.common.models.Login;
import com.sysabex.common.settings.Config;
import com.sysabex.common.utils.DeviceInfo;
import com.sysabex.common.utils.PreferenceCache;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.UberService;
import com.sysabex.service.model.IssueCrashRequest;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.utils.ServerConnectionException;
import com.sysabex.service.video.ScreenshotsManager;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.RequestParameter;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.ApiMethod;
import com.sysabex.service.webapi.parameters.LoginParameter;
import com.sysabex.service.webapi.parameters.PostLogsParameter;
import com.sysabex.service.webapi.parameters.RequirementParameter;
import com.sysabex.service.webapi.parameters.RequirementsParameter;
import com.sysabex.service.webapi.parameters.SetRequirementStatusParameter;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RESTClient {

    private static final String TAG = "UtRESTClient";

    /**
     * Negative codes mark failures produced here rather than by the server: -1 when the request
     * could not be sent or failed in transport, -4 when the failure is put down to the server.
     */
    public static final int INTERNET_ERROR_CODE = -1;
    public static final int ISSUE_CACHED_CODE = -3;
    public static final int SERVER_ERROR_CODE = -4;

    private static final String INTERNET_ERROR_MESSAGE = "Unable to invoke this action, there is no Internet connection.";
    private static final String SERVER_ERROR_MESSAGE = "Sorry, Sysabex server currently is unavailable.";

    /**
     * "Sysabex-android-sdk-" followed by the SDK version cached in preferences.
     */
    public static String getUserAgent() {
        return String.format("Sysabex-android-sdk-%s", PreferenceCache.getInstance()
                .getString(UberService.instance().getAndroidService(), PreferenceCache.SDK_VERSION));
    }

    public static void requirements(String token, int mode, TestStatus status, IWebListener listener) {
        // status must be non-null, since its id is read here.
        RequirementsParameter parameter = new RequirementsParameter(token, mode, status.getId());
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    public static void requirement(String token, Long oid, IWebListener listener) {
        RequirementParameter parameter = new RequirementParameter(token, oid);
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    public static void setRequirementStatus(String token, Long oid, int status, IWebListener listener) {
        SetRequirementStatusParameter parameter = new SetRequirementStatusParameter(token, oid, status);
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    public static void postLogs(String token, List<LogData> data, IWebListener listener) {
        PostLogsParameter parameter = new PostLogsParameter(token, data);
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    public static void login(Login login, IWebListener listener) {
        LoginParameter parameter = new LoginParameter(login);
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    public static void checkHubVersion(RequestParameter parameter, IWebListener listener) {
        sendRequest(parameter, ConnectionUtils.METHOD_POST, listener, true);
    }

    private static String getRequestUri(String query) {
        // The query is appended as an encoded path segment to the server URL.
        Uri baseUri = Uri.parse(Config.serverUrl(UberService.instance().getAndroidService()));
        return Uri.withAppendedPath(baseUri, query).toString();
    }

    /**
     * Runs on whichever thread calls it: the AsyncTask worker, or the caller of sendRequest when
     * performUiResponse is false.
     */
    private static Response performRequest(RequestParameter parameter, int method, IWebListener listener) {
        Response response = null;

        // check state of connection
        if (!canSendRequest() && !parameter.getMethod().equals(ApiMethod.AUTHORIZATION)) {
            response = Response.getResponse(INTERNET_ERROR_CODE, INTERNET_ERROR_MESSAGE);
        } else {
            String url = getRequestUri(parameter.getQueryString());

            String message = String.format("method: %s\n", parameter.getMethod());

            // post
            String body = parameter.getData();
            Log.i(TAG, "sendRequest(..)\n" + message);

            try {
                String content = ServerConnector.makeRequest(url, body, method);

                response = parameter.getResponse(content);
                // The server's time of its last reply, for the time offset while offline
                if (response.getTimeStamp() > 0) {
                    PreferenceCache.getInstance().putLong(UberService.instance().getAndroidService(),
                            PreferenceCache.LAST_SERVER_TIME, response.getTimeStamp());
                }

                Log.i(TAG, "Method: " + parameter.getMethod() + " Response: " + content);

                // A parsed server-error reply also starts probing, yet still reaches the listener
                // unchanged.
                if (response.getResponseCode() == Response.RESPONSE_SERVER_ERROR) {
                    NetworkStateChecker.getInstance().startServerChecker();
                }

            } catch (ServerConnectionException hex) {

                // Only HTTP 500 and 502 start probing. Other HTTP failures such as 404 leave the
                // server state alone, and the caller gets INTERNET_ERROR_CODE in both cases.
                if (hex.getResponseCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR ||
                        hex.getResponseCode() == HttpStatus.SC_BAD_GATEWAY) {
                    NetworkStateChecker.getInstance().startServerChecker();
                }

                response = Response.getResponse(INTERNET_ERROR_CODE, INTERNET_ERROR_MESSAGE);
            } catch (Exception ex) {
                ex.printStackTrace();

                // start server checking routine
                NetworkStateChecker.getInstance().startServerChecker();

                // startServerChecker marks the server disabled whenever it starts a timer, so this
                // test normally picks SERVER_ERROR_CODE. An UnknownHostException is always read as
                // a missing connection.
                if (NetworkStateChecker.getInstance().isServerDisabled() && !(ex instanceof UnknownHostException)) {
                    response = Response.getResponse(SERVER_ERROR_CODE, SERVER_ERROR_MESSAGE);
                } else {
                    response = Response.getResponse(INTERNET_ERROR_CODE, INTERNET_ERROR_MESSAGE);
                }
            }
        }

        return response;
    }

    /**
     * true queues an AsyncTask and calls the listener from onPostExecute on the UI thread. false
     * blocks the caller and calls the listener on its thread. Every public helper here passes
     * true.
     */
    public static void sendRequest(RequestParameter parameter, int method, IWebListener listener, boolean performUiResponse) {

        if (performUiResponse) {
            NetworkTask task = new NetworkTask();

            // Set before execute so doInBackground and onPostExecute see them.
            task.mMethod = method;
            task.mListener = listener;
            task.execute(parameter);

        } else {
            Response response = performRequest(parameter, method, listener);
            raiseResponse(response, listener);
        }
    }

    /**
     * url is the query appended to the server URL. SyncHttpClient makes the post block until the
     * handler has run. Metadata keys are indexed by file name: a 320x480 screenshot "a.png" gives
     * size[a.png] = "[320,480]". With screenshots null, the post is sent with no parameters.
     */
    public static void sendMultipartRequest(String url, final String token, final List<Screenshot> screenshots, final IssueCrashRequest parameter) {
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();

        if (!(screenshots == null)) {

            params.put("access_token", token);
            params.put(parameter.getMethod(), parameter.getIssueId());

            List<File> files = new ArrayList<File>();
            for (Screenshot screenShot : screenshots) {
                File file = screenShot.getFilePath();

                // A missing file gets neither metadata nor an upload entry.
                if (file != null && file.exists()) {
                    files.add(file);

                    // screen params
                    String key = "duration[" + file.getName() + "]";
                    params.put(key, screenShot.getTimeStamp());

                    key = "size[" + file.getName() + "]";
                    CharSequence value = TextUtils.concat("[",
                            String.valueOf(screenShot.getWidth()), ",",
                            String.valueOf(screenShot.getHeight()), "]");
                    params.put(key, value.toString());

                    // statistic
                    JSONObject jsonStatistic = new JSONObject();
                    try {
                        jsonStatistic.put("cpu", screenShot.getCpuUsage());
                        jsonStatistic.put("memory", screenShot.getAvailableMemory());

                        JSONObject jsonNetwork = new JSONObject();
                        jsonNetwork.put("rx", screenShot.getRxBytes());
                        jsonNetwork.put("tx", screenShot.getTxBytes());

                        jsonStatistic.put("network", jsonNetwork);

                        key = "statistic[" + file.getName() + "]";
                        params.put(key, jsonStatistic.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // All files go in one "screens" array. If this throws, the files are left out but
                // the metadata fields are still posted.
                params.put("screens", files.toArray(new File[files.size()]));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        client.post(getRequestUri(url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                Log.i(TAG, response);

                // Only 200 and 202 clear the screenshots. Other codes and failures keep them for a
                // later attempt.
                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_ACCEPTED) {
                    ScreenshotsManager.getInstance().clearScreenshots(screenshots);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failure only logs the body, when there is one.
                if (bytes != null) {
                    String response = new String(bytes);
                    Log.i(TAG, response);
                }
            }
        });
    }

    private static boolean canSendRequest() {
        boolean result = false;
        ISysabexService service = UberService.instance();

        // Needs a running service, a real UDID according to DeviceInfo, and the combined
        // device/server state from NetworkStateChecker.
        if (service != null &&
                DeviceInfo.hasRealUDID(service.getAndroidService()) &&
                NetworkStateChecker.getInstance().isNetworkConnected()) {
            result = true;
        }

        return result;
    }

    /**
     * A null listener or response is dropped. Listener exceptions are printed, so they do not
     * escape onPostExecute or the caller of sendRequest.
     */
    private static void raiseResponse(Response response, IWebListener listener) {
        if (listener == null || response == null) {
            return;
        }

        try {
            listener.onResponse(response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private static class NetworkTask extends AsyncTask<RequestParameter, Void, Response> {

        private IWebListener mListener;
        private int mMethod;

        @Override
        protected Response doInBackground(RequestParameter... params) {
            Response result = null;

            // Only the first parameter is used; a call without one yields null, which
            // raiseResponse drops.
            if (params != null && params.length > 0) {
                RequestParameter parameter = params[0];

                result = performRequest(parameter, mMethod, mListener);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Response response) {
            raiseResponse(response, mListener);
        }
    }
}
