/*
 * Shows a login form that collects an email and a password. On OK, it checks that both fields are
 * non-blank. It then builds a Login from them plus the device token and the version read from
 * metadata, and sends it with RESTClient.login, passing itself as the listener. onResponse hides
 * the progress indicator. On success it closes the view and starts authentication; otherwise it
 * shows the server's error message, if there is one. Both fields are kept in saved instance state.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.sysabex.common.Device;
import com.sysabex.common.models.Login;
import com.sysabex.common.tools.MetadataReader;
import com.sysabex.service.R;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;

public class LoginView extends AbstractView implements View.OnClickListener, IWebListener {

	private static final String ARG_EMAIL = "email";
	private static final String ARG_PASSWORD = "password";

	private EditText emailView;
	private EditText passwordView;

	public LoginView(Context context) {
		super(context);
	}

	public LoginView(Context context, Bundle parcel) {
		super(context, parcel);
	}

	@Override
	public void onCreate(Bundle bundle) {
		inflate(getContext(), R.layout.login, this);

		emailView = (EditText) findViewById(R.id.editTextEmail);
		passwordView = (EditText) findViewById(R.id.editTextPassword);

		findViewById(R.id.buttonOk).setOnClickListener(this);
		findViewById(R.id.buttonCancel).setOnClickListener(this);

		// Field values are restored only from the saved-instance bundle; the params bundle is not
		// read.
		if (bundle != null) {
			emailView.setText(bundle.getString(ARG_EMAIL));
			passwordView.setText(bundle.getString(ARG_PASSWORD));
		}

		// Clicks on the fields reach onClick but match neither button id, so no branch runs.
		emailView.setOnClickListener(this);
		passwordView.setOnClickListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putString(ARG_EMAIL, emailView.getText().toString());
		bundle.putString(ARG_PASSWORD, passwordView.getText().toString());
	}

	@Override
	public void onStart() {
		super.onStart();

		// Casts the layout params to WindowManager.LayoutParams, then centres the window, sets a
		// wrap-content height and applies both through windowManager.
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) this.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		windowManager.updateViewLayout(this, layoutParams);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.buttonOk) {
			onLogin();
		} else if (id == R.id.buttonCancel) {
			onClose();
		}
	}

	private void onLogin() {
		hideKeyboard();

		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();

		// Whitespace-only input counts as empty, but the untrimmed values are sent, e.g. " a@b "
		// keeps its spaces.
		if (!TextUtils.isEmpty(email.trim()) && !TextUtils.isEmpty(password.trim())) {
			// Progress is shown before the request; onResponse hides it first, on every outcome.
			showProgress();

			String udid = Device.getInstance(getContext()).getDeviceToken();
			String version = MetadataReader.getIdentityVersion(getContext(), getContext().getPackageName());

			Login login = new Login(email, password, version, udid);
			RESTClient.login(login, this);
		} else {
			DialogUtils.showAlertDialog(getResourceString(R.string.login_warning), getResourceString(android.R.string.ok), null);
		}
	}

	@Override
	public void onResponse(Response response) throws Exception {
		hideProgress();

		// Closes the view before makeAuth is called; a null response falls through to the error
		// branch.
		if (response != null && response.getResponseCode() == Response.RESPONSE_SUCCESS) {
			onClose();
			getUberService().makeAuth();
		} else {
			// When the response is null or has an empty error message, no alert appears and the
			// form stays open.
			String error = response != null ? response.getErrorMessage() : null;

			if (!TextUtils.isEmpty(error)) {
				showAlert(error);
			}
		}
	}
}
