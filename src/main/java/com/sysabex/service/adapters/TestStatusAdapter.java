/*
 * Shows TestStatus items as TextViews in both the normal and the drop-down list. Each row gets the
 * item's text color and, when the icon is a network URL, a small icon on the left. The icon goes
 * through the system DownloadManager over two renders. The first render enqueues the download and
 * stores its id on the item; later renders open the finished file, decode it, scale it to a 24 dp
 * square and attach it. The receiver calls notifyDataSetChanged on any broadcast it gets while the
 * adapter has a context, which redraws the rows and retries the icon load.
 */
package com.sysabex.service.adapters;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysabex.service.model.TestStatus;

import java.io.IOException;
import java.util.List;

public class TestStatusAdapter extends ArrayAdapter<TestStatus> {

    /**
     * Field initializers run after the super constructor, so getContext already returns the
     * context passed in.
     */
    final DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);

    public TestStatusAdapter(Context context, int resource, List<TestStatus> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast holds only when the root of the resource layout is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        TestStatus item = getItem(position);

        prepareItemView(view, item);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView view = (TextView) super.getDropDownView(position, convertView, parent);

        TestStatus item = getItem(position);

        prepareItemView(view, item);

        return view;
    }

    private void prepareItemView(TextView view, TestStatus item) {

        int color = item.getColorInt();
        // A color of 0 is treated as unset and leaves the view's current color.
        if(color != 0)  {
            view.setTextColor(color);
        }

        if(URLUtil.isNetworkUrl(item.getIcon()))  {
            String icon = item.getIcon();
            long imageId = item.getImageId();

            // An id of 0 means no download has started. Once an id is stored, later renders for
            // this item take the open branch.
            if(imageId == 0) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(icon));
                request.setVisibleInDownloadsUi(false);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                }

                long downloadId = downloadManager.enqueue(request);
                item.setImageId(downloadId);
            } else {
                try {
                    // openDownloadedFile throws FileNotFoundException, an IOException, when the
                    // download has not completed successfully; the catch then clears the icon.
                    ParcelFileDescriptor parcelFileDescriptor = downloadManager.openDownloadedFile(imageId);

                    //Set size for image
                    DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();

                    Bitmap decodedBitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor(), null, null);
                    parcelFileDescriptor.close();
                    if(decodedBitmap != null) {
                        // This converts 24 dp to pixels, so at density 2.0 the icon is 48x48 px.
                        // It is stretched to a square whatever the source ratio.
                        int iconSize = (int) (24 * displayMetrics.density);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(decodedBitmap, iconSize, iconSize, true);
                        BitmapDrawable drawable = new BitmapDrawable(getContext().getResources(), scaledBitmap);
                        view.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
                        decodedBitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    view.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                }
            }
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getContext() != null) {
                notifyDataSetChanged();
            }
        }
    };
}
