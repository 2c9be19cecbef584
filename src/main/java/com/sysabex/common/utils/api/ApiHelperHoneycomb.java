package com.sysabex.common.utils.api;

import android.view.View;

class ApiHelperHoneycomb extends ApiHelperGingerbreadMr1 {
    @Override
    public float getViewX(View view) {
        return view.getX();
    }

    @Override
    public float getViewY(View view) {
        return view.getY();
    }

    @Override
    public void setRotation(View v, float r) {
        v.setRotation(r);
    }
}
