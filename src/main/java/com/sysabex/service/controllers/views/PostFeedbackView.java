/*
 * Posts a feedback issue with a severity rating. The rating bar's value becomes the issue
 * priority, and it is restored from saved state or from an existing positive priority.
 * getIssueWarningText reports an empty description first and a zero priority second. postIssue
 * sets the requirement id and shows progress. It then posts a runnable that disables the header
 * action and starts a worker thread. The worker prepares attachments and calls webPostIssue. On
 * success it posts endSending and afterPostIssueProcessing back to the handler and replaces the
 * current issue with a new Issue; on an exception it calls onSendFailed.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Issue;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.controllers.views.base.AbstractIssueView;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.DialogUtils;

import java.util.List;

public class PostFeedbackView extends AbstractIssueView implements RatingBar.OnRatingBarChangeListener {

    private final String ARG_RATING = "rating";

    private RatingBar mSeverityBar;

    public PostFeedbackView(Context context) {
        super(context);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        inflate(getContext(), R.layout.feedback, this);

        mSeverityBar = (RatingBar) findViewById(R.id.severity_bar);

        // A saved rating wins; otherwise only a priority above 0 is applied, so 0 leaves the bar
        // at its layout default.
        if (bundle != null) {
            mSeverityBar.setRating(bundle.getFloat(ARG_RATING));
        } else {
            if (mIssue != null && mIssue.getPriority() > 0) {
                mSeverityBar.setRating(mIssue.getPriority());
            }
        }

        mSeverityBar.setOnRatingBarChangeListener(this);
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(ARG_RATING, mSeverityBar.getRating());
    }

    public void onDestroy() {
    }

    @Override
    public void onSelectedOffsetCalculated(int offset) {
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_send) {
            postIssue();
        } else {
            // Any other view id is handled by the base class.
            super.onClick(v);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.feedback);
    }

    @Override
    public String getIssueWarningText() {
        String msg = "";

        // An empty string means no warning; an empty description is reported before a missing
        // severity.
        if (mIssue.isDescriptionEmpty()) {
            msg = getResourceString(R.string.warn_feedback);
        } else if (mIssue.getPriority() == 0) {
            msg = getResourceString(R.string.warn_feedback_severity);
        }

        return msg;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast drops the fraction, e.g. 3.5 becomes priority 3, and 0.5 becomes 0, which
        // triggers the severity warning.
        mIssue.setPriority((int) rating);
    }

    @Override
    public void postIssue(final ExtraDataMap params) {
        // The flag belongs to this view; endSending clears it again.
        mIsSendingInProgress = true;

        // An attached issue gets the storage's current requirement id; any other issue has its
        // requirement id cleared to null.
        if (mIssue.isAttached()) {
            mIssue.setRequirementId(mStorage.getCurrentRequirementId());
        } else {
            mIssue.setRequirementId(null);
        }

        DialogUtils.showProgress(getResourceString(R.string.sending));

        // Attachment preparation and the network post run on this thread; UI calls are posted back
        // through handler().
        final Thread thread = new Thread() {

            @Override
            public void run() {
                try {
                    // Save all attachments real name at once.
                    List<String> attachementsNames = AttachmentHelper.getInstance().prepareAttachmentsForDB();
                    mIssue.setAttachments(attachementsNames);

                    ISysabexService service = getUberService();

                    getUberService().getNetworkConnector().webPostIssue(service.getAppInfo().getAppId(), mIssue, params, false, isAttachVideoToIssue());

                    // Cleared on the worker thread before endSending runs on the handler.
                    mIsSendingInProgress = false;

                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            endSending();
                            afterPostIssueProcessing(0);
                        }
                    });

                    // Prepare for next report.
                    UberService.instance().setCurrentIssue(new Issue());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Runs on the worker thread, and the current issue is not replaced on this
                    // path.
                    onSendFailed();
                }
            }
        };

        handler().post(new Runnable() {
            @Override
            public void run() {
                // The flag is still true here, so the header action is disabled before the thread
                // starts.
                mHeader.setActionEnabled(!mIsSendingInProgress);
                thread.start();
            }
        });
    }

    @Override
    protected String getStoredLocallyMessage() {
        return getResourceString(R.string.feedback_saved);
    }

    @Override
    protected String getSentMessage() {
        return getResourceString(R.string.feedback_sent);
    }
}
