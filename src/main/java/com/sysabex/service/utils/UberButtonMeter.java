package com.sysabex.service.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sysabex.service.R;

/**
 * Reports the intrinsic pixel size of the ut_button drawable, loading it again on every call.
 */
public class UberButtonMeter {
    private Resources resources;

    public UberButtonMeter(Resources resources){
        this.resources = resources;
    }

    public int getCalculatedHeight(){
        Drawable buttonDrawable  = resources.getDrawable(R.drawable.ut_button);
        // The result is 0 if no drawable is returned. Drawables without an intrinsic size report
        // -1.
        return buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicHeight();
    }

    public int getCalculatedWidth(){
        Drawable buttonDrawable  = resources.getDrawable(R.drawable.ut_button);
        return buttonDrawable == null ? 0 : buttonDrawable.getIntrinsicWidth();
    }
}
