/*
 * Turns web API calls into request parameter objects. Auth and resume are sent through RESTClient
 * at once, while suspend, logs, issues, crashes, idle and unidle are queued in
 * CacheRequestProcessor. A task started in the constructor sends queued requests one at a time
 * every three seconds. Every send gets a NetworkRequestListener. On success it removes the request
 * from the queue and records issue data for screenshots; on failure it either drops the request
 * after too many failures or frees it for a retry. A successful auth stores the payload and passes
 * the new access token to the queue. destroy cancels the task and stops further sends.
 */
package com.sysabex.service.webapi;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.sysabex.common.Device;
import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.managers.SchedulerManager;
import com.sysabex.common.models.Crash;
import com.sysabex.common.models.Issue;
import com.sysabex.common.models.LogData;
import com.sysabex.common.utils.DeviceInfo;
import com.sysabex.service.UberService;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.IssueRequestDAO;
import com.sysabex.service.model.IssueCrashRequest;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.DeviceState;
import com.sysabex.service.utils.SessionKeyGenerator;
import com.sysabex.service.video.ScreenshotsManager;
import com.sysabex.service.webapi.caching.CacheRequestProcessor;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.RequestParameter;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.components.UIUpdateListener;
import com.sysabex.service.webapi.parameters.ApiMethod;
import com.sysabex.service.webapi.parameters.AuthParameter;
import com.sysabex.service.webapi.parameters.AuthPayload;
import com.sysabex.service.webapi.parameters.CachedParameter;
import com.sysabex.service.webapi.parameters.CrashIssuePayload;
import com.sysabex.service.webapi.parameters.CrashParameter;
import com.sysabex.service.webapi.parameters.IdleParameter;
import com.sysabex.service.webapi.parameters.PostIssueParameter;
import com.sysabex.service.webapi.parameters.PostLogsParameter;
import com.sysabex.service.webapi.parameters.ResumeParameter;
import com.sysabex.service.webapi.parameters.SuspendParameter;
import com.sysabex.service.webapi.parameters.UnIdleParameter;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NetworkLayerConnector implements WebAPIv2Listener {
    private final String TAG = getClass().getSimpleName();
    private String mServerUrl;
    /**
     * One queue shared by the web* methods, which add to it, and by the scheduled sender and the
     * listener, which update and delete its entries.
     */
    private CacheRequestProcessor mCacheRequestProcessor = new CacheRequestProcessor();
    /**
     * Only the scheduled sender reads this field; the web* checks call isRequestAllowed(), which
     * returns true.
     */
    private boolean isRequestAllowed = true;
    /**
     * Kept so destroy can cancel the periodic sender.
     */
    private ScheduledFuture scheduledTask;

    public NetworkLayerConnector() {
        // Each tick sends at most one queued request, so a backlog of five needs at least five
        // ticks, about 15 seconds after the 3-second first delay.
        scheduledTask = SchedulerManager.getInstance().addScheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                try {
                    CachedParameter cachedRequest = mCacheRequestProcessor.getRequest();
                    if(cachedRequest != null && isRequestAllowed) {
                        // The entry is flagged as sending before the send; the listener later
                        // deletes it on success or clears the flag for a retry.
                        mCacheRequestProcessor.updateRequest(cachedRequest.getId(), "is_sending", true);
                        // The count is written to the queue before sending; the listener's limit
                        // check reads getFailCount() on this same object.
                        mCacheRequestProcessor.updateRequest(cachedRequest.getId(), "fail_count", cachedRequest.getFailIncrementAndCount());
                        RESTClient.sendRequest(cachedRequest, ConnectionUtils.METHOD_POST, new NetworkRequestListener(cachedRequest, null), false);
                    }
                } catch (Exception e) {
                    // A failing tick is caught here, the queue processor is released, and the
                    // message is logged.
                    mCacheRequestProcessor.release();
                    Log.i(TAG, "request error: " + e.getMessage());
                }
            }
        }, 3, 3, TimeUnit.SECONDS);
    }

    @Override
    public String getServerUrl() {
        return mServerUrl;
    }

    @Override
    public void setServerUrl(String url) {
        mServerUrl = url;
    }

    @Override
    public void webAuth(String apiKey, String appId, UIUpdateListener uiUpdateListener) {
        if(isRequestAllowed()) {
            // Storage that already has a feed id leads to a resume instead of a new auth;
            // getStorage may also save a fresh session key as a side effect.
            if (getStorage(appId) != null && !TextUtils.isEmpty(getStorage(appId).getFeedId())) {
                webResume(appId, uiUpdateListener);
            } else {
                String sessionKey = SessionKeyGenerator.generate();
                String udid = Device.getInstance(UberService.instance().getAndroidService()).getDeviceToken();
                // The app id in the auth request comes from UberService's app info, not from the
                // appId argument.
                String id = UberService.instance().getAppInfo().getAppId();
                AuthParameter authData = new AuthParameter(apiKey, udid, id, sessionKey, 0);
                // Auth goes straight out and is not queued; its listener stores the returned
                // payload.
                RESTClient.sendRequest(authData, ConnectionUtils.METHOD_POST, new NetworkRequestListener(authData, uiUpdateListener), true);
            }
        }
    }

    @Override
    public void webResume(String appId, UIUpdateListener uiUpdateListener) {
        if(isRequestAllowed() && isStorageAvailable()) {
            Storage storage = getStorage(appId);
            ResumeParameter resumeData = new ResumeParameter(storage.getSessionKey(), storage.getFeedId(), storage.getAccessToken());
            // Resume is queued and also sent at once with a UI listener.
            mCacheRequestProcessor.postRequestData(resumeData);
            RESTClient.sendRequest(resumeData, ConnectionUtils.METHOD_POST, new NetworkRequestListener(resumeData, uiUpdateListener), true);
        }
    }

    @Override
    public void webSuspend(String appId, UIUpdateListener uiUpdateListener) {
        if(isRequestAllowed() && isStorageAvailable()) {
            Storage storage = getStorage(appId);
            if (storage != null) {
                SuspendParameter suspendData = new SuspendParameter(storage.getAccessToken());
                mCacheRequestProcessor.postRequestData(suspendData);
                // The stored session key is cleared after queuing, so the next getStorage call for
                // this app generates a new one.
                StorageManager.getInstance().saveSessionKey(appId, null);
            }
        }
    }

    @Override
    public void webPostLogs(String appId, List<LogData> data) {
        Storage storage = getStorage(appId);
        // Logs are queued even without storage, with a null token.
        PostLogsParameter postLogsParameter = new PostLogsParameter(storage != null ? storage.getAccessToken() : null, data);
        mCacheRequestProcessor.postRequestData(postLogsParameter);
    }

    @Override
    public void webPostIssue(String appId, Issue issue, ExtraDataMap extraDataMap, boolean isDraft, boolean attachVideo) {
        Issue issueToSend = Issue.copyFrom(issue);
        // Device state is set on the object returned by Issue.copyFrom, not on the issue argument.
        issueToSend.setState(DeviceState.getDeviceState());
        Storage storage = getStorage(appId);
        // Issues are queued even with no storage, with a null access token.
        PostIssueParameter postIssueParameter = new PostIssueParameter(storage != null ? storage.getAccessToken() : null, issueToSend, isDraft, extraDataMap);
        // Screenshots are linked only when storage exists, since they are tied to its feed id.
        if(attachVideo && storage != null){
            sendVideoScreenshots(storage.getFeedId(), postIssueParameter.getActionId());
        }

        mCacheRequestProcessor.postRequestData(postIssueParameter);
    }

    @Override
    public void webPostCrash(String appId, Crash crash) {
        String udid = DeviceInfo.getUdid(UberService.instance().getAndroidService());
        Storage storage = getStorage(appId);
        String feedId = null;
        if (storage != null) {
            feedId = storage.getFeedId();
        }
        CrashParameter crashData = new CrashParameter(crash, udid);
        // Unlike issues, crash screenshots are always linked, even with a null feed id.
        sendVideoScreenshots(feedId, crashData.getActionId());
        mCacheRequestProcessor.postRequestData(crashData);
    }

    private void sendVideoScreenshots(String feedId, long actionId){
        ScreenshotsManager.getInstance().assignScreenshotsForIssue(feedId, actionId);
    }

    @Override
    public void webIdle(String appId) {
        Storage storage = getStorage(appId);
        if (storage != null) {
            IdleParameter data = new IdleParameter(storage.getAccessToken(), storage.getSessionKey());
            mCacheRequestProcessor.postRequestData(data);
        }
    }

    @Override
    public void webUnIdle(String appId) {
        Storage storage = getStorage(appId);
        if (storage != null) {
            // A new time-span id is derived from the stored key and saved before queuing, so later
            // requests carry it.
            String sessionKey = SessionKeyGenerator.updateTimeSpanId(storage.getSessionKey());
            StorageManager.getInstance().saveSessionKey(appId, sessionKey);
            UnIdleParameter data = new UnIdleParameter(storage.getAccessToken(), sessionKey);
            mCacheRequestProcessor.postRequestData(data);
        }
    }

    @Override
    public void webCheckAuth() {
    }

    private boolean isRequestAllowed() {
        return true;
    }

    public void setRequestAllowed(boolean isRequestAllowed) {
       this.isRequestAllowed = isRequestAllowed;
    }

    private boolean isStorageAvailable() {
        return true;
    }

    private Storage getStorage(@NonNull String appId) {
        Storage storage = StorageManager.getInstance().getStorage(appId);
        // A storage with an empty session key gets a newly generated one saved; the object
        // returned is the one fetched before that save.
        if(storage != null && TextUtils.isEmpty(storage.getSessionKey())) {
            String sessionKey = SessionKeyGenerator.generate();
            StorageManager.getInstance().saveSessionKey(appId, sessionKey);
        }
        return storage;
    }

    @Override
    public void destroy() {
        Log.i(TAG, "destroy");
        // Clearing the flag stops the scheduled sender even if a tick runs before the cancel below
        // takes effect.
        isRequestAllowed = false;
        SchedulerManager.getInstance().cancelSchedule(scheduledTask);
    }

    /**
     * One instance per send; queued sends pass no UI listener, so only the queue and screenshot
     * handling apply to them.
     */
    class NetworkRequestListener implements IWebListener {

        @Nullable
        private UIUpdateListener uiUpdateListener;

        @NonNull
        private RequestParameter requestParameter;

        public NetworkRequestListener(@NonNull RequestParameter requestParameter, UIUpdateListener uiUpdateListener) {
            this.uiUpdateListener = uiUpdateListener;
            this.requestParameter = requestParameter;
        }

        @Override
        public void onResponse(Response response) throws Exception {
            if(!response.isServerError() && requestParameter != null) {
                mCacheRequestProcessor.removeRequestById(requestParameter.getId());
                final CrashIssuePayload crashIssuePayload = (response.getPayload() instanceof CrashIssuePayload) ? (CrashIssuePayload) response.getPayload() : null;
                if (crashIssuePayload != null && crashIssuePayload.isIssue()) {

                    // About 100 ms later, an IssueCrashRequest tying the session key, action id
                    // and server issue id together is stored, and then screenshot handling starts.
                    SchedulerManager.getInstance().addSchedule(new Runnable() {
                        @Override
                        public void run() {
                            long actionId = requestParameter.getActionId();
                            IssueCrashRequest request = new IssueCrashRequest(requestParameter.getSessionKey(), crashIssuePayload.getType());
                            request.setActionId(actionId);
                            request.setIssueId(crashIssuePayload.getId());
                            try {
                                IssueRequestDAO issueRequestDAO = DatabaseHelperFactory.getHelper().getIssueRequestDao();
                                if (issueRequestDAO != null) {
                                    issueRequestDAO.create(request);
                                    ScreenshotsManager.getInstance().start();
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 100, TimeUnit.MILLISECONDS);
                    if (crashIssuePayload.getAttachments() != null) {
                        // Attachments are cleared only after the server has accepted the issue.
                        AttachmentHelper.clearAttachments(crashIssuePayload.getAttachments());
                    }
                }
            } else {
                // At the fail limit the request and its action's screenshots are dropped; below it
                // the sending flag is cleared so a later tick retries it.
                if(requestParameter != null && requestParameter.getFailCount() >= RequestParameter.MAX_REQUEST_FAIL_COUNT) {
                    mCacheRequestProcessor.removeRequestById(requestParameter.getId());
                    ScreenshotsManager.getInstance().cleanScreenShots(requestParameter.getActionId());
                } else {
                    mCacheRequestProcessor.updateRequest(requestParameter.getId(), "is_sending", false);
                }
            }

            if(uiUpdateListener != null) {
                // hasError decides the UI callback separately from isServerError, which decided
                // the queue handling above.
                if (response.hasError()) {
                    uiUpdateListener.onRequestFail(response);
                } else {
                    if(requestParameter != null && ApiMethod.AUTHORIZATION.equals(requestParameter.getMethod())) {
                        // The auth payload is saved under the app id and session key sent in the
                        // request, and its new access token goes to saveCachedRequestToDb for
                        // queued requests.
                        AuthPayload authPayload = (AuthPayload)response.getPayload();
                        Storage storage = StorageManager.getInstance().
                                savePayload(((AuthParameter)requestParameter).getAppId(),
                                        requestParameter.getSessionKey(),
                                        authPayload, response.getTimeStamp());

                        mCacheRequestProcessor.saveCachedRequestToDb(storage.getAccessToken());
                    }else if(requestParameter != null && (ApiMethod.RESUME.equals(requestParameter.getMethod())
                            || ApiMethod.UNIDLE.equals(requestParameter.getMethod()))) {
                        AuthPayload authPayload = (AuthPayload)response.getPayload();
                        String feedId = authPayload.getFeedId();
                        // For resume and unidle, the app is found by the returned feed id and its
                        // video setting is updated from the payload.
                        String appId = StorageManager.getInstance().getAppIdByFeedId(feedId);
                        UberService.instance().setVideoEnabled(appId, false, authPayload.isVideoEnabled());
                    }
                    // Called after any storage updates above, so the UI sees the saved state.
                    uiUpdateListener.onRequestSuccess(response);
                }
            }
        }
    }
}
