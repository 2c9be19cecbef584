/*
 * Controller that shows a LockView and, while it is on top of the ControllerManager stack, refuses
 * every controller asking to start over it.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.LockView;

public class LockController extends AbstractController {


    public LockController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new LockView(mContext, mParams);
    }

    @Override
    public boolean checkPermissionShowController(AbstractController newController) {
        return false;
    }
}
