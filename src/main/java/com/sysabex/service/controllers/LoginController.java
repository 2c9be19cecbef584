/*
 * Controller that shows a LoginView and, once on top of the stack, blocks any further controller
 * from starting; the one-argument constructor passes no parameter bundle.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.LoginView;

public class LoginController extends AbstractController {

    public LoginController(Context context) {
        super(context);
    }

    public LoginController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new LoginView(mContext, mParams);
    }

    @Override
    public boolean checkPermissionShowController(AbstractController newController) {
        return false;
    }
}
