package com.sysabex.service.video;

import android.util.Log;

import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.features.modules.BaseVideoModule;
import com.sysabex.service.model.IssueCrashRequest;
import com.sysabex.service.webapi.RESTClient;

import java.util.List;

/**
 * Uploads a batch of screenshots in one multipart request, using the request's session key.
 */
class SendToServerModule extends BaseVideoModule<Void, List<Screenshot>> {

    private String mAccessToken;
    private int mIssueId;
    private IssueCrashRequest crashRequest;

    public SendToServerModule(String token, IssueCrashRequest issueCrashRequest) {
        mAccessToken = token;
        crashRequest = issueCrashRequest;
    }

    @Override
    public Void doAction(List<Screenshot> param) {
        // param must not be null, because its size is read before the upload.
        Log.i(TAG, "doAction with " + param.size() + " screenshots");
        RESTClient.sendMultipartRequest("api/2_0/upload_screen", mAccessToken, param, crashRequest);
        return null;
    }
}
