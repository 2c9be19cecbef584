package com.sysabex.common.utils.api;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

class ApiHelperJellyBean extends ApiHelperIceCreamSandwichMr1 {
    @Override
    public void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void setBackgroundDrawable(View v, Drawable d) {
        v.setBackground(d);
    }
}
