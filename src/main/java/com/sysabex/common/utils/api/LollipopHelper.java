package com.sysabex.common.utils.api;

import android.content.Context;

class LollipopHelper extends ApiHelperKitKat {
    /**
     * World-readable files are refused from API 24 on, so files stay private.
     */
    @Override
    public int getContextWordReadableMode() {
        return Context.MODE_PRIVATE;
    }
}
