/*
 * Base for controllers whose view is an AbstractIssueView, adding a way to pass extra data into
 * that view.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.service.controllers.base.AbstractController;
import com.sysabex.service.controllers.views.base.AbstractIssueView;

public abstract class AbstractIssueController extends AbstractController {
    public AbstractIssueController(Context context) {
        super(context);
    }

    public AbstractIssueController(Context context, Bundle params) {
        super(context, params);
    }

    /**
     * The cast needs initializeView to have set an AbstractIssueView first; before that this call
     * fails.
     */
    public void setExtraData(ExtraDataMap extraData) {
        ((AbstractIssueView) mControllerView).setExtraData(extraData);
    }
}
