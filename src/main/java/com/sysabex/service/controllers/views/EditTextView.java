/*
 * Shows a full-screen editor for one text field of the current issue. onCreate reads the title,
 * the starting text and the target field id from the params bundle, and text kept in the
 * saved-instance bundle replaces the starting text. The header's action button calls save, which
 * writes the edited text into the issue's subject or description, chosen by the field id, and then
 * closes the view. Pressing back closes the view without calling save.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.sysabex.common.models.Issue;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.views.UtHeader;

public class EditTextView extends AbstractView implements View.OnClickListener, View.OnKeyListener {

	/**
	 * Used as the key in both the params bundle and the saved-instance bundle, so text saved on
	 * recreation replaces the text passed in.
	 */
	private final String PARCEL_EDIT_TEXT = "text";

	private EditText mEditText;

	private String mTitle;
	private String mText;
	/**
	 * Holds R.id.summary or R.id.description; any other value, including the default 0 when "id"
	 * is absent, makes save write nothing.
	 */
	private int mFieldId;

	public EditTextView(Context context, Bundle parcel) {
		super(context, parcel);
	}

	@Override
	public void onCreate(Bundle bundle) {
		inflate(getContext(), R.layout.edit_text_view, this);

		Bundle parcel = getParams();

		if (parcel != null) {
			mTitle = parcel.getString("title");
			mText = parcel.getString(PARCEL_EDIT_TEXT);
			mFieldId = parcel.getInt("id");
		}

		// Runs after the params are read so that text saved by onSaveInstanceState takes priority
		// after the view is recreated.
		if (bundle != null) {
			mText = bundle.getString(PARCEL_EDIT_TEXT);
		}

		mEditText = (EditText) findViewById(R.id.edit_text);
		mHeader = (UtHeader) findViewById(R.id.header);

		if (mHeader != null) {
			View actionButton = mHeader.findViewById(R.id.action_button);

			if (actionButton != null) {
				actionButton.setOnClickListener(this);
			}

			if (!TextUtils.isEmpty(mTitle)) {
				mHeader.setTitleText(mTitle);
			}
		}

		mEditText.setFocusable(true);
		mEditText.requestFocus();
		mEditText.setText(mText);
		mEditText.setHint(Html.fromHtml("<i>" + mTitle + "</i>"));
		mEditText.setOnKeyListener(this);

		// Puts the cursor after the last character, e.g. for "abc" the selection is (3, 3);
		// skipped for null or empty text.
		if (!TextUtils.isEmpty(mText)) {
			mEditText.setSelection(mText.length(), mText.length());
		}

		if (mHeader != null) {
			mHeader.setTitleText(mTitle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The keyboard is requested 200 ms after resume through the view's message queue rather
		// than straight away.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(mEditText);
			}
		}, 200);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString(PARCEL_EDIT_TEXT, mEditText.getText().toString());
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.action_button) {
			save();
		}
	}

	private void save() {
		hideKeyboard();

		Issue issue = UberService.instance().getCurrentIssue();

		// If the field id matches neither branch, nothing is written, but the view still closes.
		if (mFieldId == R.id.summary) {
			issue.setSubject(mEditText.getText().toString());
		} else if (mFieldId == R.id.description) {
			issue.setDescription(mEditText.getText().toString());
		}

		onClose();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean keyProcessed = false;

		// Back closes the view without saving, and returning true consumes the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onClose();
			keyProcessed = true;
		}

		return keyProcessed;
	}
}
