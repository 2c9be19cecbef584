/*
 * Lifecycle callbacks for a controller screen, named after the Activity ones, plus a parameter
 * Bundle that can be set and read back.
 */
package com.sysabex.service.controllers.views.base;

import android.os.Bundle;

public interface IControllerView {
	
	public void onCreate(Bundle savedInstance);
    public void onSaveInstanceState(Bundle outState);
	public void onStart();
	public void onResume();
	public void onPause();
	public void onDestroy();

    public void setParams(Bundle params);
    public Bundle getParams();
	
}
