/*
 * Controller that builds an AttachView from its context and parameter bundle when its view is
 * initialized.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.AttachView;

public class AttachmentController extends AbstractController {

    public AttachmentController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new AttachView(mContext, mParams);
    }
}
