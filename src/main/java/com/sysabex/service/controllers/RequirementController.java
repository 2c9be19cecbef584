/*
 * Controller that builds a RequirementView from its context and parameter bundle when asked to
 * initialize its view.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.RequirementView;

public class RequirementController extends AbstractController {

    public RequirementController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new RequirementView(mContext, mParams);
    }

}
