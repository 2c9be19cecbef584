/*
 * Renders attachment paths as preview views added directly to a parent ViewGroup rather than
 * through a list adapter. notifyDataSetChanged rebuilds every child through getView. getView picks
 * the view by attachment type: an image preview, with a play icon for videos and an
 * AsyncTask-loaded thumbnail, or a file row. After a 100 ms delay the adapter sums the widths of
 * the children before the selected path, reports that offset once to the offset listener and
 * clears the selection. Clicks on a preview call onEditClick, and the file row's delete button
 * calls onDeleteClick, each with the item's path.
 */
package com.sysabex.service.adapters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.utils.AttachmentHelper;
import com.sysabex.service.utils.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter {

    private List<String> mItems = new ArrayList<>();
    private ViewGroup mParent = null;
    /**
     * Path whose horizontal offset is reported after the next rebuild. It is set to null once
     * reported, so only one rebuild per setSelected reports an offset.
     */
    private String mSelected = "";

    private OnEditClick mListener;
    /**
     * Called without a null check whenever a non-empty selection is rendered, so it must be set
     * before such a selection is shown.
     */
    private OnSelectedOffsetCalculated mOffsetListener;

    public AttachmentAdapter(ViewGroup parent) {
        mParent = parent;
    }

    public void setSelected(String value){
        mSelected = value;
    }

    public void setOffsetListener(OnSelectedOffsetCalculated value){
        mOffsetListener = value;
    }

    public void setOnEditClickListener(OnEditClick listener){
        mListener = listener;
    }

    public void addAll(List<String> items) {
        if (items != null && items.size() > 0) {
            // The caller's list is kept as is. Null or empty input is ignored and the current
            // views stay.
            mItems = items;
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        if(mParent != null){
            mParent.removeAllViews();
            if(mItems != null){
                // If no path matches, the index stays 0 and a non-empty selection reports an
                // offset of 0.
                int index = 0;
                for(int i = 0; i < mItems.size(); i++){
                    mParent.addView(getView(i, mParent));
                    if(mItems.get(i).equals(mSelected)){
                        index = i;
                    }
                }

                final int scrollIndex = index;
                // Widths are read after 100 ms because getMeasuredWidth returns 0 until the new
                // children have been measured.
                UberService.instance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(mSelected)){
                            int offsetX = 0;
                            for(int i = 0; i < scrollIndex; i++){
                                // For the selected index 2 with children 120 and 150 px wide, the
                                // offset is 270.
                                offsetX += mParent.getChildAt(i).getMeasuredWidth();
                            }

                            mOffsetListener.onSelectedOffsetCalculated(offsetX);
                            mSelected = null;
                        }
                    }
                }, 100L);
            }
        }
    }

    public List<String> getItems() {
        return mItems;
    }

    public View getView(int position, final ViewGroup viewGroup) {
        final String path = mItems.get(position);
        View view;

        // VIDEO and IMAGE share one preview layout that differs only in the play icon; every other
        // type gets a file row.
        switch (AttachmentHelper.getAttachmentType(path)){
            case VIDEO:
                view = setupImageView(path, viewGroup, true);
                break;
            case IMAGE:
                view = setupImageView(path, viewGroup, false);
                break;
            default:
                view = setupFileView(path, viewGroup);
                break;
        }

        return view;
    }

    private View setupImageView(final String path, final ViewGroup viewGroup, final boolean isVideo) {

        // Inflating with a null root leaves the view without layout params, hence the fallback
        // below.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_attach_preview, null);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if(params == null){
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        View play = view.findViewById(R.id.play_img);
        play.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onEditClick(path);
                }
            }
        };

        final ImageButton edit = (ImageButton)view.findViewById(R.id.edit_btn);
        edit.setOnClickListener(onClickListener);

        view.setOnClickListener(onClickListener);
        final ImageView image = (ImageView)view.findViewById(R.id.image);

        // for videos the preview shows the first slide
        String previewPath = path;
        if(isVideo) {
            // A video with no slides keeps its own path as the preview source.
            List<String> videoSlidePaths = AttachmentHelper.getVideoSlidePaths(path);
            if(videoSlidePaths != null && videoSlidePaths.size() > 0){
                previewPath = videoSlidePaths.get(0);
            }
        }
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {

                // The bitmap is loaded off the UI thread; onPostExecute then sizes and shows it on
                // the UI thread.
                return params != null && params.length > 0 ? BitmapLoader.getBitmap(params[0]) : null;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    int maxSize = (int) image.getContext().getResources().getDimension(R.dimen.two_hundred);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
                    if (params == null) {
                        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                    }

                    // The longer side becomes maxSize and the other side keeps the ratio, so a
                    // 400x800 bitmap with maxSize 200 becomes 100x200. Multiplying before dividing
                    // loses only the final truncation.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        params.height = maxSize;
                        params.width = params.height * bitmap.getWidth() / bitmap.getHeight();
                    } else {
                        params.width = maxSize;
                        params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
                    }

                    image.setLayoutParams(params);
                    image.setImageBitmap(bitmap);
                }
            }
        };
        task.execute(previewPath);

        return view;
    }

    private View setupFileView(final String path, ViewGroup viewGroup) {

        // The row shows the full path, and its delete button reports that path.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.file_attach_preview, null);
        TextView pathTxt = (TextView)view.findViewById(R.id.file_path);
        pathTxt.setText(path);

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onDeleteClick(path);
                }
            }
        });

        return view;
    }

    public interface OnEditClick{
        void onEditClick(String path);
        void onDeleteClick(String path);
    }

    public interface OnSelectedOffsetCalculated{
        void onSelectedOffsetCalculated(int offset);
    }
}
