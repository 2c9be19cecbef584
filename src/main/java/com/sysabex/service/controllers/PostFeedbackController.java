/*
 * Issue controller whose PostFeedbackView is built from the context alone, without a parameter
 * bundle.
 */
package com.sysabex.service.controllers;

import android.content.Context;

import com.sysabex.service.controllers.views.PostFeedbackView;

public class PostFeedbackController extends AbstractIssueController {

    public PostFeedbackController(Context context) {
        super(context);
    }

    @Override
    public void initializeView() {
        mControllerView = new PostFeedbackView(mContext);
    }
}
