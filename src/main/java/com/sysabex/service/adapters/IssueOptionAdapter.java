package com.sysabex.service.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.model.IssueOption;
import com.sysabex.service.utils.BitmapLoader;
import com.sysabex.service.utils.Utils;

import java.util.List;

/**
 * Rows of issue types or priorities: the title with the option's icon on its left. Icons load in
 * the background and are set on the service handler's thread.
 */
public class IssueOptionAdapter extends BaseAdapter {

    private List<IssueOption> mItems;

    public IssueOptionAdapter(List<IssueOption> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0 || position >= mItems.size() ? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list, viewGroup, false);
        }

        final TextView text = (TextView) view;
        final IssueOption item = mItems.get(position);

        text.setText(item.toString());
        text.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // A recycled row may be reused before its icon arrives; the tag tells whose icon it shows.
        text.setTag(item);

        final String iconPath = item.getIcon();
        if (!TextUtils.isEmpty(iconPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = BitmapLoader.loadBitmap(iconPath, null, true);
                    if (bitmap == null) {
                        return;
                    }

                    UberService.instance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (text.getTag() == item) {
                                int size = (int) Utils.convertDpToPixel(24, text.getContext());
                                BitmapDrawable icon = new BitmapDrawable(text.getResources(), bitmap);
                                icon.setBounds(0, 0, size, size);
                                text.setCompoundDrawables(icon, null, null, null);
                            }
                        }
                    });
                }
            }).start();
        }

        return view;
    }
}
