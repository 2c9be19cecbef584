/*
 * Builds the issue-posting screen and keeps the shared mIssue in step with it. onCreate inflates
 * the layout, reads the optional status_id and attached params and wires the listeners. It then
 * fills the attached-test block and the type and priority spinners from storage. Spinner changes,
 * summary pastes and the attach toggle write straight into mIssue, while the summary text itself
 * is edited in a separate EditTextController. postIssue checks both spinner picks, marks sending
 * in progress and runs the network post on a worker thread started from the handler. It then hands
 * the result back to the handler for endSending and the after-post step.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Issue;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.adapters.IssueOptionAdapter;
import com.sysabex.service.controllers.EditTextController;
import com.sysabex.service.controllers.views.base.AbstractIssueView;
import com.sysabex.service.model.IssueOption;
import com.sysabex.service.model.Test;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.views.EllipsizingTextView;
import com.sysabex.service.views.ExpandButtonDrawable;
import com.sysabex.service.views.UtSpinner;

import java.util.List;

public class PostIssueView extends AbstractIssueView implements EllipsizingTextView.ITextContextMenuListener, UtSpinner.OnSelectionChanged {

    /**
     * Block showing the current test the issue is tied to; fillAttachedIssue shows it only when
     * that test and its id both exist.
     */
    private View mIssueAttached;
    /**
     * Options loaded in setupSpinners; spinner indexes are used directly as indexes into these
     * lists, so they must stay the lists given to the spinners.
     */
    private List<IssueOption> mIssueTypes;
    private List<IssueOption> mIssuePriorities;

    private Button mExpandDescrBtn;
    private TextView mIssueTitle;
    private UtSpinner mIssueTypeSpinner;
    private UtSpinner mPrioritySpinner;
    private EllipsizingTextView mSummary;
    private Button mDetachBtn;

    /**
     * Test status id from the "status_id" param; 0 means none was given, and changeAttachIssue
     * then leaves the issue's status as it is when attaching.
     */
    private Integer mTestStatusId = 0;

    public PostIssueView(Context context) {
        super(context);
    }

    public PostIssueView(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        inflate(getContext(), R.layout.post_issue, this);

        Bundle params = getParams();
        // The attached flag is read only together with status_id, so params that carry "attached"
        // alone leave the issue's current flag.
        if (params != null && params.containsKey("status_id")) {
            mTestStatusId = params.getInt("status_id", 0);
            mIssue.setAttached(params.getBoolean("attached", true));
        }

        mIssueAttached = findViewById(R.id.issue_attached);
        mIssueTitle = (TextView) findViewById(R.id.issue_title);
        mDetachBtn = (Button) findViewById(R.id.detach);
        mDetachBtn.setOnClickListener(this);

        mIssueTypeSpinner = (UtSpinner) findViewById(R.id.type_selector);
        mPrioritySpinner = (UtSpinner) findViewById(R.id.prior_selector);
        mSummary = (EllipsizingTextView) findViewById(R.id.summary);

        mExpandDescrBtn = (Button) findViewById(R.id.expand_descr);
        mExpandDescrBtn.setBackgroundDrawable(new ExpandButtonDrawable(getContext()));

        mExpandDescrBtn.setOnClickListener(this);
        mSummary.setOnClickListener(this);

        mSummary.setTextContextMenuListener(this);

        findViewById(R.id.summary_layout).setOnClickListener(this);

        // Filling runs last because it needs every view found above and the attach state read from
        // params.
        fillData();
    }

    private void fillData() {
        fillAttachedIssue();
        fillSummary();
    }

    private void fillSummary() {
        setupSpinners();

        mSummary.setText(mIssue.getSummary());
    }

    private void fillAttachedIssue() {
        // Runs first so the detach label, the title and the test status id match the attached flag
        // before the requirement id is set below.
        changeAttachIssue();

        Test requirement = StorageManager.getInstance().getCurrentTest();
        if (requirement != null) {
            mIssue.setRequirementId(requirement.getId());
            mIssueTitle.setText(requirement.getTitle());
        } else {
            mIssue.setRequirementId(null);
        }

        mIssueAttached.setVisibility(requirement != null && requirement.getId() != null ? View.VISIBLE : View.GONE);
    }

    private void setupSpinners() {

        // The lists are reloaded from storage on each call, replacing the ones that
        // onSelectionChanged and postIssue index into.
        mIssueTypes = mStorage.getIssueTypes();
        mIssuePriorities = mStorage.getIssuePriorities();

        int typePosition = getPositionById(mIssueTypes, mIssue.getIssueTypeId());
        initSpinner(mIssueTypeSpinner, mIssueTypes, typePosition);

        int priorPosition = getPositionById(mIssuePriorities, mIssue.getPriority());
        initSpinner(mPrioritySpinner, mIssuePriorities, priorPosition);

    }

    /**
     * Returns the index of the item whose id matches, otherwise the index of a default item,
     * otherwise -1. Defaults are tracked only up to the first match, and a later default replaces
     * an earlier one. Example: ids [1, 2 (default), 3] give 2 for id 3 and 1 for id 9; with no
     * default, id 9 gives -1.
     */
    private int getPositionById(List<IssueOption> items, int id) {
        int result = -1;
        int defaultResult = result;
        for (int i = 0; i < items.size(); i++) {
            IssueOption item = items.get(i);

            if (item.isDefault()) {
                defaultResult = i;
            }

            if (item != null && item.getId() == id) {
                result = i;
                break;
            }
        }

        if (result != -1) {
            defaultResult = result;
        }

        return defaultResult;
    }

    private void initSpinner(UtSpinner target, List<IssueOption> values, int position) {
        IssueOptionAdapter adapter = new IssueOptionAdapter(values);
        target.setCustomAdapter(adapter);
        target.setItems(values);
        // The position may be -1 when there is neither a match nor a default; postIssue later
        // rejects any index outside the list.
        target.setSelected(position);
        target.setOnSelectionChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The header's action button is the send button; its click reaches onClick and then
        // postIssue.
        if (mHeader != null) {
            mHeader.findViewById(R.id.action_button).setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        super.onSaveInstanceState(outStates);

        if (mIssueTypeSpinner != null) {
            // Indexes rather than ids are saved, so restoring them picks the right options only if
            // storage returns the lists in the same order.
            outStates.putInt("type", mIssueTypeSpinner.getSelectedIndex());
        }
        if (mPrioritySpinner != null) {
            outStates.putInt("priority", mPrioritySpinner.getSelectedIndex());
        }

        outStates.putBoolean("attached", mIssue.isAttached());

    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        // The state is cast straight to Bundle, so it must be the Bundle that onSaveInstanceState
        // wrote.
        Bundle savedInstanceState = (Bundle) state;
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("type")) {
                mIssueTypeSpinner.setSelected(savedInstanceState.getInt("type"));
            }

            if (savedInstanceState.containsKey("priority")) {
                mPrioritySpinner.setSelected(savedInstanceState.getInt("priority"));
            }

            if (savedInstanceState.containsKey("attached")) {
                mIssue.setAttached(savedInstanceState.getBoolean("attached"));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onClick(View view) {

        final int viewId = view.getId();

        // The summary is edited in a separate EditTextController tagged with R.id.summary. The
        // attach state is copied into this view's own params, so a later onCreate from those
        // params starts with it, but only when status_id is also present.
        if (viewId == R.id.summary || viewId == R.id.summary_layout) {
            Bundle params = new Bundle();
            params.putString("title", getResources().getString(R.string.summary));
            params.putString("text", mSummary.getText().toString());
            params.putInt("id", R.id.summary);

            EditTextController controller = new EditTextController(getContext(), params);
            UberService.instance().showController(controller);

            Bundle initParams = getParams();
            if (mIssue != null && initParams != null) {
                initParams.putBoolean("attached", mIssue.isAttached());
            }
        } else if (viewId == R.id.detach) {
            // Toggles the flag, then refreshes the label, the title and the test status id to
            // match the new state.
            mIssue.setAttached(!mIssue.isAttached());
            changeAttachIssue();
        } else if (viewId == R.id.action_button) {
            Log.i("ISSUE", "Click send Issue " + System.currentTimeMillis());
            postIssue();
        } else {
            super.onClick(view);
        }
    }

    private void changeAttachIssue() {
        // Example with status_id 5: attaching sets test status 5, detaching clears it to null, and
        // attaching again restores 5.
        if (mIssue.isAttached()) {
            mDetachBtn.setText(getResources().getString(R.string.detach));
            TextView attachTitle = ((TextView) findViewById(R.id.attach_issue_title));
            attachTitle.setText(getResources().getString(R.string.issue_attached));

            if (mTestStatusId != 0) {
                mIssue.setTestStatusId(mTestStatusId);
            }
        } else {
            mDetachBtn.setText(getResources().getString(R.string.attach));
            TextView attachTitle = ((TextView) findViewById(R.id.attach_issue_title));
            attachTitle.setText(getResources().getString(R.string.issue_detached));
            // A detached issue carries no test status, so after sending postIssue does not clear
            // the stored current test.
            mIssue.setTestStatusId(null);
        }
    }

    @Override
    public void onPaste(TextView sender) {
        int viewId = sender.getId();

        String str = sender.getText().toString();

        // Only the summary view is handled; its pasted text becomes the issue subject.
        if (viewId == R.id.summary) {
            mIssue.setSubject(str);
        }
    }

    @Override
    public void onSelectedOffsetCalculated(int offsetX) {

    }

    @Override
    public void onSelectionChanged(View view, int index) {
        int viewId = view.getId();

        if (viewId == R.id.type_selector) {
            // The spinner index is mapped to the option's id, because the issue stores ids, not
            // positions.
            mIssue.setTracker(mIssueTypes.get(index).getId());
        } else if (viewId == R.id.prior_selector) {
            mIssue.setPriority(mIssuePriorities.get(index).getId());
        }

    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.description);
    }

    @Override
    public String getIssueWarningText() {
        boolean isSummaryEmpty = mIssue.isSummaryEmpty();
        boolean isDescriptionEmpty = mIssue.isDescriptionEmpty();

        int message;

        // The description warning is the fallback, so a non-empty summary always yields it,
        // whatever the description holds.
        if (isSummaryEmpty && isDescriptionEmpty) {
            message = R.string.warn_sum_descr;
        } else if (isSummaryEmpty) {
            message = R.string.warn_summary;
        } else {
            message = R.string.warn_description;
        }

        return getResourceString(message);
    }

    @Override
    public void postIssue(final ExtraDataMap extraDataMap) {

        // Both picks are checked before any state changes; a failed check shows an alert and
        // returns with the sending flag and the progress untouched.
        int trackerIndex = mIssueTypeSpinner.getSelectedIndex();

        if (trackerIndex < 0 || trackerIndex >= mIssueTypes.size()) {
            DialogUtils.showAlertDialog(getResourceString(R.string.type_not_chosen), getResourceString(R.string.ok), null);
            return;
        }

        final int issueType = mIssueTypes.get(trackerIndex).getId();
        mIssue.setTracker(issueType);

        int selectedPriorIndex = mPrioritySpinner.getSelectedIndex();

        if (selectedPriorIndex < 0 || selectedPriorIndex >= mIssuePriorities.size()) {
            DialogUtils.showAlertDialog(getResourceString(R.string.severity_not_chosen), getResourceString(R.string.ok), null);
            return;
        }

        final int priority = mIssuePriorities.get(selectedPriorIndex).getId();
        mIssue.setPriority(priority);

        // Set before the handler runnable below reads it, so the header action is disabled for the
        // duration of the send.
        mIsSendingInProgress = true;

        // The requirement id is taken fresh from storage at send time, replacing the one
        // fillAttachedIssue set.
        if (mIssue.isAttached()) {
            mIssue.setRequirementId(mStorage.getCurrentRequirementId());
        } else {
            mIssue.setRequirementId(null);
        }

        DialogUtils.showProgress(getResourceString(R.string.sending));

        // The posted runnable below starts this thread, so the send runs off the handler's thread.
        final Thread thread = new Thread() {

            @Override
            public void run() {

                try {
                    // Attachments are prepared on the worker thread, just before the post that
                    // carries them.
                    List<String> attachments = AttachmentHelper.getInstance().prepareAttachmentsForDB();

                    mIssue.setAttachments(attachments);

                    ISysabexService uberService = getUberService();
                    getUberService().getNetworkConnector().webPostIssue(
                            uberService.getAppInfo().getAppId(),
                            mIssue,
                            extraDataMap,
                            false,
                            isAttachVideoToIssue());

                    // An issue that carried a test status clears the stored current test once the
                    // post returns without throwing.
                    if (mIssue.getTestStatusId() != null) {
                        StorageManager.getInstance().saveCurrentTest(null);
                    }

                    // Cleared on the worker thread before the UI reset is posted to the handler.
                    mIsSendingInProgress = false;

                    // The progress and the action button are reset inside a posted runnable, on
                    // the views' thread, which also triggers the after-post processing.
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            endSending();

                            afterPostIssueProcessing(0);
                        }
                    });

                    // A thrown exception skips this, leaving the shared current issue in place.
                    UberService.instance().setCurrentIssue(new Issue());

                } catch (Exception e) {
                    // onSendFailed runs on this worker thread, not on the handler's thread.
                    e.printStackTrace();
                    onSendFailed();
                }

            }
        };

        // The header update and the thread start run on the handler in that order, so the action
        // is disabled while the in-progress flag is still true and before the send begins.
        handler().post(new Runnable() {
            @Override
            public void run() {
                mHeader.setActionEnabled(!mIsSendingInProgress);
                thread.start();
            }
        });

    }

    @Override
    protected String getStoredLocallyMessage() {
        return getResourceString(R.string.issue_saved);
    }

    @Override
    protected String getSentMessage() {
        return getResourceString(R.string.issue_sent);
    }
}
