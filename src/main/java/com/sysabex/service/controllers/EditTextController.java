/*
 * Controller that builds an EditTextView from its context and parameter bundle when asked to
 * initialize its view.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.EditTextView;

public class EditTextController extends AbstractController {

    public EditTextController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new EditTextView(mContext, mParams);
    }

}
