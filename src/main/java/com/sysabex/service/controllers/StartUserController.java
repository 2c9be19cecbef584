/*
 * Controller that builds a StartUserView from the context only; it offers no constructor taking
 * parameters.
 */
package com.sysabex.service.controllers;

import android.content.Context;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.StartUserView;

public class StartUserController extends AbstractController {
    public StartUserController(Context context) {
        super(context);
    }

    @Override
    public void initializeView() {
        mControllerView = new StartUserView(mContext);
    }
}
