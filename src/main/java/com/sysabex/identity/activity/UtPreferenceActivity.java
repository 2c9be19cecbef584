/*
 * Hosts the preference screen and tells its caller whether the server URL changed: it remembers
 * the Config server URL from first creation, keeps it across recreation under ARG_URL, and on back
 * returns RESULT_OK only if the current URL differs.
 */
package com.sysabex.identity.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;

import com.sysabex.common.settings.Config;
import com.sysabex.identity.R;

public class UtPreferenceActivity extends PreferenceActivity {

  public static final String ARG_URL = "url";

  private String prevServerUrl;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_preference);

    // Only a fresh start reads Config; a recreated activity keeps the earlier value, so edits made
    // before recreation still count as changes.
    if (savedInstanceState == null) {
      prevServerUrl = Config.serverUrl(this);
    } else {
      prevServerUrl = savedInstanceState.getString(ARG_URL);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(ARG_URL, prevServerUrl);
  }

  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    prevServerUrl = state.getString(ARG_URL);
  }

  @Override
  public void onBackPressed() {

    String serverUrl = Config.serverUrl(this);
    if (!TextUtils.equals(serverUrl, prevServerUrl)) {
      setResult(RESULT_OK);
    }

    super.onBackPressed();
  }
}
