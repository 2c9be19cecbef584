/*
 * Shows a lock screen with an error message and optional actions, both taken from the params
 * bundle. The params carry a message and a UrlScheme. The scheme's title controls whether a button
 * is shown that opens the scheme's URL as a VIEW intent. The scheme's reload flag controls whether
 * a try-again button is shown that reruns authentication. The back button is hidden and the back
 * key is consumed, so the screen offers no way out except those actions.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.common.utils.StringUtils;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.utils.UrlScheme;

public class LockView extends AbstractView implements View.OnClickListener {

	/**
	 * Stays "" when no scheme is passed; setupData copies the scheme's URL into it.
	 */
	private String mUrl = "";
	private String mMessage = "";

	private UrlScheme mUrlScheme;
	private TextView mErrorView;
	private Button mOpenUtButton;
	private Button mTryAgainBtn;

	public LockView(Context context, Bundle parcel) {
		super(context, parcel);
	}

	@Override
	public void onCreate(Bundle bundle) {
		inflate(getContext(), R.layout.lock_screen, this);

		Bundle parcel = getParams();

		if (parcel != null) {
			mMessage = parcel.getString("error_msg");
			mUrlScheme = (UrlScheme) parcel.getSerializable("scheme");
		}

		mErrorView = (TextView) findViewById(R.id.error_msg);
		mOpenUtButton = (Button) findViewById(R.id.open_ident_btn);
		mTryAgainBtn = (Button) findViewById(R.id.try_again);

		// Turns off the offline indicator for this screen, but only when the base class supplies a
		// header.
		if (mHeader != null) {
			mHeader.setCanShowOfflinIndicator(false);
		}

		// Together with onKeyDown, this removes both ways of going back from the lock screen.
		findViewById(R.id.back_btn).setVisibility(View.GONE);

		setupData();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.open_ident_btn) {
			onOpenSysabexButtonClick();
		} else if (id == R.id.try_again) {
			// Calls makeAuth from a runnable posted with a 200 ms delay, not inside the click
			// callback.
			handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "onClick :: call makeAuth()");
					UberService.instance().makeAuth();
				}
			}, 200);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = false;

		// Back is consumed with no other action.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			keyProcessed = true;
		}

		return keyProcessed;
	}

	private void setupData() {
		if (!TextUtils.isEmpty(mMessage)) {
			mErrorView.setText(mMessage);
		}

		if (mUrlScheme != null) {
			mUrl = mUrlScheme.getUrl();
		}

		// Hides the open button when there is no scheme or its title is empty, so the click
		// handler only runs when a scheme exists.
		if (mUrlScheme == null || TextUtils.isEmpty(mUrlScheme.getTitle())) {
			mOpenUtButton.setVisibility(View.GONE);
		} else {
			mOpenUtButton.setText(mUrlScheme.getTitle());
			mOpenUtButton.setVisibility(View.VISIBLE);
			mOpenUtButton.setOnClickListener(this);
		}

		if (needToReload()) {
			mTryAgainBtn.setVisibility(View.VISIBLE);
			mTryAgainBtn.setOnClickListener(this);
		} else {
			mTryAgainBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns false when no scheme was passed, which hides the try-again button.
	 */
	private boolean needToReload() {
		return mUrlScheme != null && mUrlScheme.getNeedReload();
	}

	private void onOpenSysabexButtonClick() {
		try {
			// The fallback is used only when mUrl is null, for example when the scheme returns a
			// null URL; an empty string passes through unchanged.
			if (mUrl == null) {
				mUrl = "sysabex://" + StringUtils.toBase64("{cmd = open}");
			}

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			UberService.instance().tryStartIntent(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
