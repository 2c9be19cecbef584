/*
 * Controller that builds a RequirementsView from the context only; it offers no constructor taking
 * parameters.
 */
package com.sysabex.service.controllers;

import android.content.Context;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.RequirementsView;

public class RequirementsController extends AbstractController {

    public RequirementsController(Context context) {
        super(context);
    }

    @Override
    public void initializeView() {
        mControllerView = new RequirementsView(mContext);
    }
}
