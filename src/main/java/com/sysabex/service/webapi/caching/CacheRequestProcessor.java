/*
 * Routes outgoing requests through a DatabaseBaseWorker bound to RequestDAO. A request with no
 * access token goes to a separate cache until saveCachedRequestToDb supplies a token; a request
 * with a token is added directly. The read methods unwrap the stored CachedRequest into its
 * CachedParameter, or return null when the worker finds nothing. release hands the shared ORMLite
 * helper back to OpenHelperManager and clears the local field, but baseWorker keeps the helper it
 * was built with.
 */
package com.sysabex.service.webapi.caching;

import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.RequestDAO;
import com.sysabex.service.model.CachedRequest;
import com.sysabex.service.webapi.components.AccessTokenRequestParameter;
import com.sysabex.service.webapi.parameters.CachedParameter;

public class CacheRequestProcessor {

    private DatabaseHelper mDatabaseHelper;

    private DatabaseBaseWorker<RequestDAO> baseWorker;

    public CacheRequestProcessor() {
        mDatabaseHelper = DatabaseHelperFactory.getHelper();
        baseWorker = new DatabaseBaseWorker<>(mDatabaseHelper, RequestDAO.class);
    }

    public void postRequestData(AccessTokenRequestParameter request) {
        String token = request.getAccessToken();
        // TextUtils.isEmpty treats both null and "" as no token, so either sends the request to
        // the cache path.
        if (TextUtils.isEmpty(token)) {
            baseWorker.addRequestToCache(request);
        } else {
            baseWorker.addRequest(request);
        }
    }

    public void saveCachedRequestToDb(String accessToken) {
        baseWorker.saveCachedRequestsToDb(accessToken);
    }

    public CachedParameter getRequest() {
        // Differs from getHightPriorityRequest only in the second argument, -1 here against 0
        // there.
        final CachedRequest cachedRequest = baseWorker.getRequest(true, -1);
        return getCachedParameter(cachedRequest);
    }

    public void removeRequestById(int id) {
        baseWorker.removeRequest(id);
    }

    public void updateRequest(int id, String columnName, Object value) {
        baseWorker.updateRequest(id, columnName, value);
    }

    public CachedParameter getHightPriorityRequest() {
        CachedRequest cachedRequest = baseWorker.getRequest(true, 0);
        return getCachedParameter(cachedRequest);
    }

    private CachedParameter getCachedParameter(CachedRequest request) {
        // A missing row gives a null result here instead of a NullPointerException.
        return request != null ? request.getCachedParameter() : null;
    }

    public void release() {
        OpenHelperManager.releaseHelper();
        mDatabaseHelper = null;
    }
}
