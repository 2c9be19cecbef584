package com.sysabex.service.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysabex.service.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a directory listing: each file by name, a directory with a trailing "/".
 */
public class FileExplorerAdapter extends BaseAdapter {

    private List<File> mItems = new ArrayList<File>();

    public void setItems(List<File> items) {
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

        File file = mItems.get(position);
        ((TextView) view).setText(file.isDirectory() ? file.getName() + "/" : file.getName());

        return view;
    }
}
