/*
 * Asks the user to allow apps from unknown sources: a button opens the system security settings,
 * and each time this screen returns to the front it closes itself once SystemInfo reports that
 * non-market apps are enabled.
 */
package com.sysabex.identity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.sysabex.identity.R;
import com.sysabex.identity.utils.SystemInfo;

public class SettingActivity extends ActionBarActivity {
    public SettingActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so it comes ahead of
        // setContentView.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);
        Button settingBtn =(Button)findViewById(R.id.settingBtn);
        settingBtn.setOnClickListener( _settingBtnOnClickListener );

    }
    OnClickListener _settingBtnOnClickListener = new  OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
        }
    };
    protected void onResume() {
        super.onResume();
         if ( SystemInfo.isNonMarketAppsEnabled (getContentResolver()) ) {
             finish();
          }
    }
}
