/*
 * Builds the environment settings from ut_environment and keeps two summaries and one enabled
 * state in step with the stored values. A list picks the server environment, and an edit-text
 * holds a custom dev server URL that accepts only network URLs. The fragment listens for
 * preference changes only between onResume and onPause, refreshing the affected summaries on each
 * change.
 */
package com.sysabex.identity.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.sysabex.identity.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UtPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    addPreferencesFromResource(R.xml.ut_environment);

    // Both summaries are set once here because the change listener is not registered until
    // onResume.
    updateServerPreference();
    updateDevPreference();

    EditTextPreference editTextPref = (EditTextPreference) findPreference("pref_ut_dev_server");
    editTextPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        // isNetworkUrl accepts http and https URLs; returning false rejects the value so it is not
        // saved, and a centered toast explains why.
        boolean result = URLUtil.isNetworkUrl((String) newValue);
        if (!result) {
          Toast toast = Toast.makeText(getActivity(), "This is not valid URL", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
        return result;
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (key.equals("pref_ut_dev_server")) {
      updateDevPreference();
    } else if (key.equals(getString(R.string.ut_pref_server))) {
      updateServerPreference();
      updateDevPreference();
    }
  }

  private void updateServerPreference() {
    ListPreference listPreference = (ListPreference) findPreference(getString(R.string.ut_pref_server));
    String pref_ut_server = listPreference.getValue();

    // An empty or unset value leaves the summary as it was.
    if (!TextUtils.isEmpty(pref_ut_server)) {
      listPreference.setSummary(pref_ut_server);
    }
  }

  private void updateDevPreference() {
    EditTextPreference editTextPref = (EditTextPreference) findPreference("pref_ut_dev_server");
    ListPreference listPreference = (ListPreference) findPreference(getString(R.string.ut_pref_server));

    editTextPref.setSummary(editTextPref.getText());

    CharSequence entry = listPreference.getEntry();
    // With entries such as ["Prod", "Stage", "Dev"], only a selected entry equal to "Dev" enables
    // the field; a null entry compares unequal and disables it.
    String[] envKeys = getResources().getStringArray(R.array.server_environment);

    // The custom dev server URL is editable only when the last environment is selected
    if (!TextUtils.equals(entry, envKeys[envKeys.length - 1])) {
      editTextPref.setEnabled(false);
    } else {
      editTextPref.setEnabled(true);
    }
  }
}
