package com.sysabex.common.utils.api;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

class ApiHelperHoneycombMr2 extends ApiHelperHoneycombMr1 {
    @Override
    public Point getScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }
}
