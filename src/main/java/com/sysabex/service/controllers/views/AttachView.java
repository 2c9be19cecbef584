/*
 * Shows the saved screenshot attachments in a scrollable strip and lets the user edit or delete
 * the selected one. onCreate inflates the layout, reads an optional "path" parameter and any
 * selection saved under "data", wires the edit and delete buttons, then fills the strip from
 * AttachmentHelper. onSaveInstanceState writes the strip's current selection back under "data".
 * Edit opens an EditImageController for the selected path through the service, and delete asks for
 * confirmation before removing the file and closing this view.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sysabex.service.R;
import com.sysabex.service.controllers.EditImageController;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.views.AttachmentScrollViewer;

import java.util.ArrayList;
import java.util.List;

public class AttachView extends AbstractView implements View.OnClickListener,
        AttachmentScrollViewer.ISelectionChangedListener {

    // ----------------------------------------
    //  Variables
    // ----------------------------------------

    private String mImagePath;
    /**
     * An empty value means there is no selection to restore; otherwise it holds the path read from
     * the saved "data" entry.
     */
    private String mSelectedPath = "";
    private boolean mIsVideo;
    private List<String> mAttachements = new ArrayList<String>();
    private AttachmentScrollViewer mAttachList;

    private View mEdit;
    private View mDelete;

    private boolean mCanSave;

    // ----------------------------------------
    //  Constructor
    // ----------------------------------------

    public AttachView(Context context, Bundle params) {
        super(context, params);
    }

    // ----------------------------------------
    //  IControllerView Methods
    // ----------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflate(getContext(), R.layout.attachments_view, this);

        if (getParams() != null) {
            // The "path" parameter names the image to preselect when fillData fills the strip.
            mImagePath = getParams().getString("path");
        }

        // A rebuilt view, for example after a rotation, keeps the image that was selected.
        if (savedInstanceState != null) {
            mSelectedPath = savedInstanceState.getString("data");
        }

        mEdit = findViewById(R.id.edit_btn);
        mDelete = findViewById(R.id.delete_btn);
        mAttachList = (AttachmentScrollViewer)findViewById(R.id.attach_list);

        mAttachList.setListener(this);

        if (mHeader != null) {
            if (mCanSave) {
                mHeader.setActionButtonVisible(true);
                mHeader.setOnClickListener(this);
            } else {
                mHeader.setActionButtonVisible(false);
            }
        }


        // When mIsVideo is set, the edit button is hidden while delete stays available.
        if (mIsVideo) {
            mEdit.setVisibility(View.GONE);
        }

        mEdit.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        fillData();

        // Restoring the selection must come after fillData, because indexOf searches the list that
        // fillData loads; a path no longer in that list gives -1.
        if (!TextUtils.isEmpty(mSelectedPath))
            mAttachList.setSelectedIndex(mAttachements.indexOf(mSelectedPath));
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        // Saves the strip's current selection under the same key that onCreate reads back.
        outStates.putString("data", mAttachList.getSelectedPath());
    }

    @Override
    public void onDestroy() {
    }

    // ----------------------------------------
    //  View.OnClickListener Methods
    // ----------------------------------------

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.delete_btn) {
            onDelete();
        } else if (id == R.id.edit_btn) {
            onEdit();
        }
    }

    // ----------------------------------------
    //  Helper Methods
    // ----------------------------------------

    private void fillData() {
        AttachmentHelper.getInstance();
        // The saved screenshot paths are reloaded before getFilePathes is read, so the strip
        // reflects the files as they are now.
        AttachmentHelper.loadPathsOfSavedScreenShots();

        mAttachements = AttachmentHelper.getInstance().getFilePathes();

        // Each image in the strip is sized to the full display width.
        mAttachList.setImageWidth(windowManager.getDefaultDisplay().getWidth());
        mAttachList.setImages(mAttachements);

        // If mImagePath is set, it becomes the initial position; indexOf gives -1 when that path
        // is not among the loaded attachments.
        if (!TextUtils.isEmpty(mImagePath))
            mAttachList.setImages(mAttachements, mAttachements.indexOf(mImagePath));
        else {
            mAttachList.setImages(mAttachements);
        }
    }

    private void onEdit() {
        String path = mAttachList.getSelectedPath();

        // With nothing selected, the edit tap does nothing.
        if (!TextUtils.isEmpty(path)) {
            Bundle params = new Bundle();
            // The path is passed under "path", the same key that EditImageView reads in its
            // onCreate.
            params.putString("path", path);

            EditImageController controller = new EditImageController(getContext(), params);
            getUberService().showController(controller);
        }
    }

    private void onDelete() {
        final String path = mAttachList.getSelectedPath();

        if (!TextUtils.isEmpty(path)) {
            Resources resource = getResources();

            String message = resource.getString(R.string.delete_attach_confirm);
            String btnOk = resource.getString(R.string.yes);
            String btnCancel = resource.getString(R.string.no);

            // The deletion is placed in the callback handed to the confirmation dialog rather than
            // run directly; path is final so that the anonymous Runnable can capture it.
            DialogUtils.showAlertDialog("", message, btnOk, btnCancel, new Runnable() {
                @Override
                public void run() {
                    AttachmentHelper.getInstance().deleteAttachment(path);

                    // After a deletion the whole view closes instead of refreshing the strip.
                    onClose();
                }
            }, null, true);
        }
    }

    @Override
    public void onSelectionChanged(View view) {
    }
}
