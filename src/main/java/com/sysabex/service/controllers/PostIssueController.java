/*
 * Issue controller that builds a PostIssueView from its context and parameter bundle; extra data
 * can then be passed through setExtraData.
 */
package com.sysabex.service.controllers;

import android.content.Context;
import android.os.Bundle;

import com.sysabex.service.controllers.views.PostIssueView;

public class PostIssueController extends AbstractIssueController {

    public PostIssueController(Context context) {
        super(context);
    }

    public PostIssueController(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void initializeView() {
        mControllerView = new PostIssueView(mContext, mParams);
    }

}
