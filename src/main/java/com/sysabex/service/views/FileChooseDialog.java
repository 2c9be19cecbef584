/*
 * Overlay dialog for picking a file by browsing folders, starting at the app's directory. Tapping
 * a folder in the list opens it, the back control moves to the parent folder, and tapping a file
 * passes it to the listener and closes the dialog. Tapping main_layout dismisses the dialog
 * without a choice. browseTo updates the current folder, the path label and the adapter together.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.adapters.FileExplorerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FileChooseDialog extends Dialog implements View.OnClickListener {

    public static interface OnFileSelectedListener {
        public void onFileSelected(File file);
    }

    private TextView mDirTextView;
    private File mCurrentDir;
    private FileExplorerAdapter mFileAdapter;
    private OnFileSelectedListener mFileListener;

    @Override
    public void onClick(View view) {
        // Only main_layout is handled; clicks on other ids do nothing here.
        switch (view.getId())
        {
            case R.id.main_layout:
                dismiss();
                break;
        }
    }

    public FileChooseDialog(Context context, WindowManager windowManager, OnFileSelectedListener listener) {
        super(context, windowManager);
        // Assigned after the superclass constructor has already called setLayout.
        mFileListener = listener;
    }

    @Override
    protected void setLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.file_chooser, this);
    }

    @Override
    protected void setup() {

        // A failure here, such as having no app directory, leaves mCurrentDir null, and the list
        // and back control are then never wired up.
        try {
            mCurrentDir = new File(UberService.instance().getAppDir());

            findViewById(R.id.main_layout).setOnClickListener(this);

        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if (mCurrentDir != null) {

            mDirTextView = (TextView)findViewById(R.id.current_dir);
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    browseUp();
                }
            });

            mFileAdapter = new FileExplorerAdapter();
            ((ListView)findViewById(R.id.files_list)).setAdapter(mFileAdapter);
            ((ListView)findViewById(R.id.files_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Folders replace the listing; any other entry is passed to the listener and
                    // ends the dialog.
                    File file = (File)mFileAdapter.getItem(i);

                    if (file != null) {
                        if (file.isDirectory()) {
                            browseTo(file);
                        } else {
                            mFileListener.onFileSelected(file);
                            closeFileChooser();
                        }
                    }
                }
            });

            browseTo(mCurrentDir);
        }
    }

    /**
     * Clears all browsing state and the listener, then removes the window.
     */
    private void closeFileChooser() {
        mCurrentDir = null;
        mDirTextView = null;
        mFileAdapter = null;
        mFileListener = null;
        dismiss();
    }

    /**
     * Returns false and changes nothing when given something other than a folder. listFiles
     * returns null when the folder can't be read, which shows as an empty list; entries appear in
     * the order the file system returns them.
     */
    private boolean browseTo(File file) {

        if (!file.isDirectory()) return false;

        mCurrentDir = file;
        mDirTextView.setText(mCurrentDir.getAbsolutePath());

        File[] files = mCurrentDir.listFiles();

        if (files != null && files.length > 0) {
            mFileAdapter.setItems(Arrays.asList(files));
        } else {
            mFileAdapter.setItems(new ArrayList<File>());
        }

        mFileAdapter.notifyDataSetChanged();

        return true;
    }

    private void browseUp() {

        // At the file system root the parent is null, so the call does nothing.
        if (mCurrentDir.getParentFile() != null) {
            browseTo(mCurrentDir.getParentFile());
        }
    }
}
