/*
 * Controller that builds an EditImageView from its context and parameter bundle when asked to
 * initialize its view.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.EditImageView;

public class EditImageController extends AbstractController {
    public EditImageController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new EditImageView(mContext, mParams);
    }
}
