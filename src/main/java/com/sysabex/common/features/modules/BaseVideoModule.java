/*
 * Base for the modules: holds a caller-set Android Context and a log tag taken from the concrete
 * subclass's simple name.
 */
package com.sysabex.common.features.modules;

import android.content.Context;

public abstract class BaseVideoModule<T, P> implements IVideoModule<T, P> {
    protected String TAG = getClass().getSimpleName();
    private Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
