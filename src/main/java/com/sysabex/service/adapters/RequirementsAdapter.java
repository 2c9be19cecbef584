/*
 * Feeds a ListView with Test requirements. While the adapter is busy, one shared placeholder from
 * Test.getEmpty is appended so a loading row shows at the end. setOnBusy adds or removes that
 * placeholder and refreshes the list. getView tells the placeholder apart by reference, inflating
 * the loading layout for it and the requirement layout for the rest. It reinflates when a recycled
 * view is of the wrong kind.
 */
package com.sysabex.service.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.RequirementHelper;
import com.sysabex.service.model.Test;

import java.util.ArrayList;
import java.util.List;

public class RequirementsAdapter extends BaseAdapter {

    private List<Test> mItems = new ArrayList<Test>();

    private boolean mIsBusy = false;

    /**
     * Compared by reference (==) in getView, so only this instance is shown as the loading row.
     */
    private Test mLoadingItem = Test.getEmpty();


    /**
     * Keeps the given list itself and does not refresh. setOnBusy and addItems later change it, so
     * it must accept add and remove.
     */
    public void setItems(List<Test> requirements) {
        this.mItems = requirements;
    }

    public void addItems(List<Test> items) {
        if(mItems != null) {
            mItems.addAll(items);
        }
    }

    public void setOnBusy(boolean isBusy) {
        // Acts only on a change, so calling setOnBusy(true) twice adds the loading row once.
        if(this.mIsBusy != isBusy) {
            if(isBusy && !mIsBusy) {
                mItems.add(mLoadingItem);
            } else if(!isBusy && mIsBusy) {
                if(mItems.contains(mLoadingItem)){
                    mItems.remove(mLoadingItem);
                }
            }

            this.mIsBusy = isBusy;

            notifyDataSetChanged();
        }
    }

    public boolean isBusy() {
        return this.mIsBusy ;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position < 0 || position >= mItems.size()? null : mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Test item = mItems.get(position);
        if(view == null) {

            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

            if (item == mLoadingItem){
                view = inflater.inflate(R.layout.loading, viewGroup, false);
            }else{
                view = inflater.inflate(R.layout.requirement_item, viewGroup, false);
            }
        }

        if (item != mLoadingItem) {

            // a recycled loading view has no requirement fields
            if (view.findViewById(R.id.req_title) == null) {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.requirement_item, viewGroup, false);
            }

            setText((TextView) view.findViewById(R.id.req_title), item.getTitle(), false);
            setText((TextView) view.findViewById(R.id.req_code), item.getCode(), false);

            TextView priority = (TextView) view.findViewById(R.id.req_prior);

            ImageView iconStatus = (ImageView) view.findViewById(R.id.icon_status);

            // The priority view is optional in the layout. When present, its color and uppercase
            // label come from RequirementHelper.
            if (priority != null) {
                String priorityText = RequirementHelper.getPriorityText(item.getPriority());
                priority.setTextColor(RequirementHelper.getPriorityColor(item.getPriority()));
                setText(priority, priorityText, true);
            }

        } else {

            // The loading row is always inflated fresh, so a recycled view of either kind is
            // dropped.
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.loading, viewGroup, false);
        }

        return view;
    }

    private void setText(TextView textView, String text, boolean uppercase) {
        // Text is trimmed first; null, empty or whitespace-only text clears the view instead.
        if(textView != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())){
            text = text.trim();
            textView.setText(uppercase ? text.toUpperCase() : text);
        } else if (textView != null) {
            // A recycled row keeps no text of the requirement shown in it before.
            textView.setText("");
        }
    }
}
