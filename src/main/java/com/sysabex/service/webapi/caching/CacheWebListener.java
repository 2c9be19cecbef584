/*
 * Wraps IWebListener so that its callback also gets the listener itself and the CachedRequest it
 * was built for. One IListener can then serve many pending cached requests and tell them apart.
 */
package com.sysabex.service.webapi.caching;

import com.sysabex.service.model.CachedRequest;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;

class CacheWebListener implements IWebListener {

    private CachedRequest mRequest;
    private IListener mListener;

    public CacheWebListener(CachedRequest request, IListener listener) {
        mRequest = request;
        mListener = listener;
    }

    @Override
    public void onResponse(Response response) throws Exception {
        // A response that arrives while no listener is set is dropped, so setListener(null)
        // detaches the callback.
        if (mListener != null) {
            mListener.onResponse(this, mRequest, response);
        }
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public interface IListener {
        void onResponse(CacheWebListener webListener, CachedRequest request, Response response);
    }
}
