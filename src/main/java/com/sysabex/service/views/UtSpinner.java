/*
 * A compound view inflated from R.layout.ut_spinner that shows a title, the text of the chosen
 * item and, for items implementing DrawableSpinnerItem, an icon. Tapping the holder opens a
 * selection dialog through DialogUtils, with this view as the item click listener. onItemClick
 * then redraws through onSelectionChanged and notifies the registered listener. The index -1 shows
 * the R.string.choose placeholder.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.utils.BitmapLoader;
import com.sysabex.service.utils.DialogUtils;

import java.util.List;

public class UtSpinner extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static interface OnSelectionChanged {
		void onSelectionChanged(View sender, int newSelection);
	}
	
	public static interface DrawableSpinnerItem {
		String getIcon();
	}
	
	/**
	 * When set, the dialog is built with this adapter as well as mItems; otherwise DialogUtils
	 * uses its own two-argument form.
	 */
	private BaseAdapter mCustomAdapter;

	/**
	 * Raw list whose items' toString() is shown as the content text; selection indexes point into
	 * it.
	 */
	private List mItems;
	private OnSelectionChanged mSelectionListener;

	private TextView mHeader;
	private TextView mContent;
	private ImageView mIcon;

	/**
	 * -1 means nothing chosen; it changes only inside onSelectionChanged.
	 */
	private int mSelected = -1;

	public UtSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ut_spinner, this);
		initViews();

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.UtSpinner, 0, 0);
		if (a.hasValue(R.styleable.UtSpinner_stitle)) {
			mHeader.setText(a.getString(R.styleable.UtSpinner_stitle));
		}
		findViewById(R.id.spinner_holder).setOnClickListener(this);

		// Applying -1 here shows the placeholder and clears the icon before any items exist.
		onSelectionChanged(mSelected);
	}

	public int getSelectedIndex() {
		return mSelected;
	}

	public void setCustomAdapter(BaseAdapter adapter) {
		this.mCustomAdapter = adapter;
	}

	public void setOnSelectionChangedListener(OnSelectionChanged listener) {
		this.mSelectionListener = listener;
	}

	/**
	 * Unlike a tap in the dialog, this does not call mSelectionListener.
	 */
	public void setSelected(int selection) {
		onSelectionChanged(selection);
	}

	public void setItems(List items) {
		this.mItems = items;
		// Re-applies the current index to the new list; if that index is past the new list's end,
		// the old text and mSelected stay as they were.
		onSelectionChanged(mSelected);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.spinner_holder) {
			showSelector();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View selected, int index, long id) {
		// The dialog's position is used directly as an index into mItems, so the dialog must list
		// items in the same order.
		onSelectionChanged(index);
		if (mSelectionListener != null) {
			mSelectionListener.onSelectionChanged(this, index);
		}
	}

	private void initViews() {
		mHeader = (TextView) findViewById(R.id.spinner_title);
		mContent = (TextView) findViewById(R.id.spinner_content);
		mIcon = (ImageView) findViewById(R.id.icon);
	}

	private void showSelector() {
		if (mCustomAdapter != null) {
			DialogUtils.showSelector(mItems, mCustomAdapter, this);
		} else {
			DialogUtils.showSelector(mItems, this);
		}
	}

	/**
	 * A negative index resets to the placeholder, and an index inside mItems applies that item.
	 * Any other index changes nothing: with 3 items, index 5 leaves text, icon and mSelected as
	 * they were.
	 */
	private void onSelectionChanged(int index) {
		if (index < 0) {
			mSelected = index;
			String defaultText = getResources().getString(R.string.choose);
			if (!TextUtils.isEmpty(defaultText)) {
				mContent.setText(defaultText);
			}

			if (mIcon.getDrawable() != null) {
				mIcon.setImageDrawable(null);
			}
		}

		if (mItems != null && index >= 0 && index < mItems.size()) {
			final Object newSelection = mItems.get(index);
			mContent.setText(newSelection.toString());
			mSelected = index;

			// The old icon is cleared first, so an item with no icon, or one still loading, never
			// shows the previous item's image.
			if (mIcon.getDrawable() != null) {
				mIcon.setImageDrawable(null);
			}

			if (newSelection instanceof DrawableSpinnerItem) {
				final String iconPath = ((DrawableSpinnerItem) newSelection).getIcon();
				// Load the icon in the background and set it on the UI thread
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final Bitmap bitmap = BitmapLoader.loadBitmap(iconPath, null, true);
							UberService.instance().getHandler().post(new Runnable() {
								@Override
								public void run() {
									// A load that ends after a later pick leaves that pick's icon.
									if (mSelected == index) {
										mIcon.setImageBitmap(bitmap);
									}
								}
							});
						} catch (Exception e) {
							// A failed load is only printed; the icon stays empty.
							e.printStackTrace();
						}
					}
				});
				thread.start();

			}

		}
	}
}
