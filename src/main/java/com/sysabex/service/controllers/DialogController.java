/*
 * Controller whose initializeView sets no view, leaving mControllerView as AbstractController
 * provides it.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.base.AbstractController;

public class DialogController extends AbstractController {


    public DialogController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {

    }
}
