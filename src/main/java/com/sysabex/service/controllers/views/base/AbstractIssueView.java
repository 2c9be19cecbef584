/*
 * Base screen for composing an issue report. onCreate takes the current issue from the UberService
 * singleton and keeps the saved bundle. onResume binds the description, screenshot, file-library
 * and video-checkbox views, then fills them from the issue and the AttachmentHelper singleton.
 * Attachments are shown through one AttachmentAdapter, rebuilt on each resume: a chosen file is
 * loaded on a worker thread and its path appended on the view's thread, while a deletion needs the
 * user's confirmation first. postIssue checks that the issue is complete, then either asks the
 * service for extra info, which returns through setExtraData, or calls the subclass's postIssue at
 * once.
 */
package com.sysabex.service.controllers.views.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysabex.common.containers.ExtraDataMap;
import com.sysabex.common.models.Issue;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.adapters.AttachmentAdapter;
import com.sysabex.service.controllers.AttachmentController;
import com.sysabex.service.controllers.EditTextController;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.views.EllipsizingTextView;
import com.sysabex.service.views.FileChooseDialog;
import com.sysabex.service.views.ObservableScrollView;
import com.sysabex.service.webapi.NetworkStateChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractIssueView extends AbstractView implements AttachmentAdapter.OnEditClick, AttachmentAdapter.OnSelectedOffsetCalculated, View.OnClickListener, EllipsizingTextView.ITextContextMenuListener, FileChooseDialog.OnFileSelectedListener {
    /**
     * Bundle keys for subclasses; of these, only PARCEL_VIDEO_SEND is written and read in this
     * class.
     */
    protected final String PARCEL_VIDEO_SEND = "send_video";
    protected final String PARCEL_ISSUE_TYPE = "type";
    protected final String PARCEL_ISSUE_PRIORITY = "priority";
    protected final String PARCEL_ISSUE_ATTACHED = "attached";
    /**
     * Cleared by endSending, which also uses it to re-enable the header action.
     */
    protected boolean mIsSendingInProgress = false;

    public abstract String getIssueWarningText();

    protected EllipsizingTextView mDescription;

    protected LinearLayout mAttachList;
    protected TextView mEmptyAttach;

    protected CheckBox mSendVideoCheckBox;

    protected ObservableScrollView mScroll;

    protected Issue mIssue;

    private AttachmentAdapter mAdapter;

    /**
     * The bundle given to onCreate. It is null on a fresh create, and fillData then takes the
     * video checkbox default from the screenshot count instead of restoring it.
     */
    private Bundle savedState;

    /**
     * Set from outside this class and handed to the adapter as its selected item each time
     * fillAttachments rebuilds the adapter.
     */
    public String mSelectedScreenshot;

    public AbstractIssueView(Context context) {
        super(context);
    }

    public AbstractIssueView(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // A reference to the service's current issue: onPaste writes the description straight into
        // it, and afterPostIssueProcessing clears it.
        mIssue = UberService.instance().getCurrentIssue();
        mScroll = (ObservableScrollView) findViewById(R.id.scroll);
        savedState = savedInstance;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up in onResume rather than onCreate, so each resume rebinds the
        // listeners and refills from current state.
        mAttachList = (LinearLayout) findViewById(R.id.attach_list);
        mEmptyAttach = (TextView) findViewById(R.id.empty_attach);
        mSendVideoCheckBox = (CheckBox) findViewById(R.id.checkBoxSendVideo);

        Button takeScreenShotBtn = (Button) findViewById(R.id.take_screen);

        if (takeScreenShotBtn != null) {
            takeScreenShotBtn.setOnClickListener(this);
        }

        findViewById(R.id.description_layout).setOnClickListener(this);
        mDescription = (EllipsizingTextView) findViewById(R.id.description);
        mDescription.setOnClickListener(this);
        mDescription.setTextContextMenuListener(this);

        mAttachList = (LinearLayout) findViewById(R.id.attach_list);
        mEmptyAttach = (TextView) findViewById(R.id.empty_attach);

        findViewById(R.id.take_screen).setOnClickListener(this);

        // The from-library button is optional in a subclass layout and gets a listener only when
        // present.
        View fromLibView = findViewById(R.id.from_lib);
        if (fromLibView!=null)
        {
            fromLibView.setOnClickListener(this);
        }
        // fillData reads mDescription, mAttachList and mEmptyAttach, so it must run after the
        // lookups above.
        fillData();
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        // With no checkbox nothing is saved, and a later restore reads Bundle's default, false.
        if (mSendVideoCheckBox != null) {
            outStates.putBoolean(PARCEL_VIDEO_SEND, mSendVideoCheckBox.isChecked());
        }
    }

    private void fillData() {
        fillDetails();
        fillAttachments();

        // The screenshot count sets the checkbox default and its visibility. With 0 screenshots
        // the box is hidden and, on a fresh create, unchecked; with 2 it is shown and starts
        // checked.
        long count = getScreenshotCount();

        if (mSendVideoCheckBox != null) {
            if (savedState == null) {
                mSendVideoCheckBox.setChecked(count > 0);
            } else {
                // On a recreate the user's saved choice wins over the count.
                mSendVideoCheckBox.setChecked(savedState.getBoolean(PARCEL_VIDEO_SEND));
            }

            mSendVideoCheckBox.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
            // Whether the box can be toggled follows the service's video setting, apart from
            // whether it is visible.
            mSendVideoCheckBox.setEnabled(getUberService().isVideoEnabled());
        }
    }

    protected void showIssueWarning() {
        DialogUtils.showAlertDialog(getIssueWarningText(), getResourceString(R.string.ok), null);
    }

    protected void postIssue() {
        // A report type of "feedback", in any letter case, is passed to isFull as the feedback
        // flag; missing storage or properties count as not feedback.
        boolean isFeedback = mStorage != null && mStorage.getProperties() != null && mStorage.getProperties().getReportType().equalsIgnoreCase("feedback");
        if (!mIssue.isFull(isFeedback)) {
            showIssueWarning();
        } else if (UberService.instance().useAdditionalIssueInfo()) {
            UberService.instance().sendIssueIntent();
        } else {
            postIssue(null);
        }
    }

    public abstract void postIssue(final ExtraDataMap extraData);

    public void setExtraData(final ExtraDataMap extraData) {
        // View.post queues the call on the view's thread, so setExtraData can be called from any
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                postIssue(extraData);
            }
        });
    }

    @Override
    public void onEditClick(final String item) {
        AttachmentHelper.AttachmentType aType = AttachmentHelper.getAttachmentType(item);

        // Only images open the editor; OTHER types and non-images return with no action. The
        // editor gets the path and whether the type is VIDEO.
        if (aType == AttachmentHelper.AttachmentType.OTHER || !AttachmentHelper.isImage(item)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("path", item);
        bundle.putBoolean("is_video", aType == AttachmentHelper.AttachmentType.VIDEO);

        AttachmentController controller = new AttachmentController(getContext(), bundle);
        UberService.instance().showController(controller);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        // Tapping the description or its container opens a text editor with the subclass title and
        // the current text, tagged with the description view's id.
        if (viewId == R.id.description || viewId == R.id.description_layout) {
            Bundle params = new Bundle();
            params.putString("title", getTitle());
            params.putString("text", mDescription.getText().toString());
            params.putInt("id", R.id.description);

            EditTextController controller = new EditTextController(getContext(), params);
            UberService.instance().showController(controller);

            // After the editor opens, the issue's attached flag is stored in this view's own
            // params.
            Bundle initParams = getParams();

            if (mIssue != null && initParams != null) {
                initParams.putBoolean("attached", mIssue.isAttached());
            }
        } else if (viewId == R.id.take_screen) {
            takeScreenshot();
        }
        else if (viewId == R.id.from_lib) {
            onSelectFile();
        }
    }

    @Override
    public void onDeleteClick(final String item) {
        // Nothing is deleted unless the user confirms with yes; no has no action.
        DialogUtils.showAlertDialog("", getResourceString(R.string.delete_attach_confirm), getResources().getString(R.string.yes), getResources().getString(R.string.no), new Runnable() {

            @Override
            public void run() {
                // Deletes the stored file, drops the path from the adapter's list and shows the
                // empty label once the list is empty.
                handler().post(new Runnable() {

                    @Override
                    public void run() {
                        AttachmentHelper.getInstance().deleteAttachment(item);
                        mAdapter.getItems().remove(item);
                        mAdapter.notifyDataSetChanged();

                        if (mAdapter.getItems().size() == 0) {
                            mEmptyAttach.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }, null, true);
    }

    @Override
    public void onPaste(TextView sender) {
        int viewId = sender.getId();

        String text = sender.getText().toString();

        // Only a paste into the description updates the issue; pastes into other text views are
        // ignored.
        if (viewId == R.id.description) {
            mIssue.setDescription(text);
        }
    }

    public void onSelectFile()
    {
        // At the limit a warning replaces the chooser. The maximum count both picks the plural
        // form and fills in its number.
        if (!AttachmentHelper.canAddScreenshot()) {
            int maxCount = AttachmentHelper.getMaxAttachmentCount();

            DialogUtils.showAlertDialog(
                    getContext().getResources().getQuantityString(R.plurals.attach_number_warning, maxCount, maxCount),
                    getContext().getResources().getString(R.string.ok),
                    null);
        }
        else
        {
            DialogUtils.showFileChooser(this);
        }
    }
    @Override
    public void onFileSelected(final File file) {
        // A null file, such as when no file was chosen, is ignored.
        if (file != null) {
            // attachments are limited to 1 MB
            if (file.length() / 1024.0 / 1024.0 > 1.0) {
                // The size is compared in MiB: a 1,572,864-byte file gives 1.5 and is refused,
                // while exactly 1,048,576 bytes gives 1.0 and passes. The limit 1 is formatted
                // into the warning.
                DialogUtils.showAlertDialog(String.format(getResources().getString(R.string.attach_size_warn), 1), getResources().getString(R.string.ok), null);
            }
            else
            if (AttachmentHelper.getInstance().hasFile(file.getAbsolutePath()))
            {
                // A path the helper already holds is refused rather than added twice.
                DialogUtils.showAlertDialog(getResources().getString(R.string.file_already_attached), getResources().getString(R.string.ok), null);
            }
            else
            {
                // The listener is set before the loading thread starts, so the load's completion
                // cannot arrive before anything listens. Its callback moves to the view's thread,
                // removes itself, records the path in the helper and appends it to the adapter.
                AttachmentHelper.getInstance().setFileLoadListener(new AttachmentHelper.IFileLoadListener()
                {
                    @Override
                    public void onFileLoaded(final Bitmap bitmap, final String path)
                    {
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The first attachment swaps the empty label for the list.
                                if (mEmptyAttach.getVisibility() == View.VISIBLE) {
                                    mAttachList.setVisibility(View.VISIBLE);
                                    mEmptyAttach.setVisibility(View.GONE);
                                }

                                AttachmentHelper.getInstance().setFileLoadListener(null);
                                AttachmentHelper.getInstance().addFilePath(path);
                                mAdapter.getItems().add(path);
                                mAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

                // addFile runs on a new background thread, and its result comes back only through
                // the listener above.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        AttachmentHelper.getInstance().addFile(file);
                    }
                }
                ).start();
            }
        }
    }

    private void takeScreenshot() {
        getUberService().onTakeScreenShot();
    }

    private void fillAttachments() {
        AttachmentHelper.getInstance();

        // The static load runs before the paths are read, so the copy below includes what it
        // loaded.
        AttachmentHelper.loadPathsOfSavedScreenShots();

        // Sorting this copy leaves the helper's own list in its order.
        List<String> paths = new ArrayList<String>(AttachmentHelper.getInstance().getFilePathes());

        // A new adapter is built on every refill; the add and delete handlers then change this
        // instance's items.
        mAdapter = new AttachmentAdapter(mAttachList);
        mAdapter.setOffsetListener(this);
        mAdapter.setSelected(mSelectedScreenshot);
        mAdapter.setOnEditClickListener(this);

        // With no paths the list is hidden and the empty label shown.
        if (paths.size() == 0) {
            mAttachList.setVisibility(View.GONE);
            mEmptyAttach.setVisibility(View.VISIBLE);
        } else {
            mAttachList.setVisibility(View.VISIBLE);
            mEmptyAttach.setVisibility(View.GONE);

            // Paths are put in the helper comparator's order before going to the adapter.
            Collections.sort(paths, AttachmentHelper.getPathComparator());
            mAdapter.addAll(paths);
        }

    }

    private void fillDetails() {
        mDescription.setText(mIssue.getDescription());
    }

    public abstract String getTitle();

    protected void afterPostIssueProcessing(int responseCode) {
        // The current network state picks the message: offline gives the stored-locally text,
        // otherwise the sent text. Afterwards the issue is cleared and the service's controller
        // stack is emptied.
        if (!NetworkStateChecker.getInstance().isNetworkConnected()) {
            Toast toast = Toast.makeText(getContext(), getStoredLocallyMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(getContext(), getSentMessage(), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }

        if (mIssue != null) {
            mIssue.clear();
        }

        getUberService().clearStackControllers();
    }

    /**
     * Ends a send, on the views' thread: the progress goes and the action button comes back.
     */
    protected void endSending() {
        hideProgress();
        mIsSendingInProgress = false;
        mHeader.setActionEnabled(!mIsSendingInProgress);
    }

    /**
     * Ends a send that threw, on the views' thread, and tells the user, so the report can be sent
     * again.
     */
    protected void onSendFailed() {
        // Posting through the handler lets a worker thread report the failure.
        handler().post(new Runnable() {
            @Override
            public void run() {
                endSending();
                DialogUtils.showAlertDialog(getResourceString(R.string.send_failed), getResourceString(R.string.ok), null);
            }
        });
    }

    protected abstract String getSentMessage();

    protected abstract String getStoredLocallyMessage();

    protected boolean isAttachVideoToIssue() {
        // True only when the checkbox exists and is checked, so layouts without it never ask for
        // video.
        return mSendVideoCheckBox != null && mSendVideoCheckBox.isChecked();
    }
}
