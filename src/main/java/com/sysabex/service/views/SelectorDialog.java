package com.sysabex.service.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sysabex.service.R;
import com.sysabex.service.utils.Utils;

import java.util.List;

/**
 * Lists the items over a dimmed screen, each as its toString() unless a custom adapter is set.
 * Picking one closes the dialog and hands the pick to the listener; a tap on the dimmed area
 * closes it when it is cancelable.
 */
public class SelectorDialog<T> extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private List<T> mItems;
    private AdapterView.OnItemClickListener mListener;
    private BaseAdapter mCustomAdapter;
    private ListView mList;

    public SelectorDialog(Context context, WindowManager windowManager, List<T> items, AdapterView.OnItemClickListener listener) {
        super(context, windowManager);
        mItems = items;
        mListener = listener;
    }

    public void setCustomAdapter(BaseAdapter adapter) {
        mCustomAdapter = adapter;
    }

    @Override
    protected void setLayout() {
        setBackgroundColor(getResources().getColor(R.color.backdrop));
        setOnClickListener(this);

        mList = new ListView(getContext());
        mList.setBackgroundColor(getResources().getColor(R.color.panel));

        int margin = (int) Utils.convertDpToPixel(32, getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.setMargins(margin, margin, margin, margin);
        addView(mList, params);
    }

    @Override
    protected void setup() {
        if (mCustomAdapter != null) {
            mList.setAdapter(mCustomAdapter);
        } else {
            mList.setAdapter(new ArrayAdapter<T>(getContext(), R.layout.item_list, mItems));
        }

        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        dismiss();

        if (mListener != null) {
            mListener.onItemClick(adapterView, view, index, id);
        }
    }

    @Override
    public void onClick(View view) {
        if (mIsCancelable) {
            dismiss();
        }
    }
}
