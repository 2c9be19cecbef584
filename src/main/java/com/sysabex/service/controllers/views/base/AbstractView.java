/*
 * A full-screen overlay base view for controller screens. onStart adds the view to the
 * WindowManager as a dimmed, translucent phone-type window, onResume wires any header back or
 * close button to onClose, and onPause hides dialogs and the keyboard and then removes the window.
 * The Back key also goes to onClose, which asks the service to close its current controller.
 * Subclasses get helpers for progress and alert dialogs, the soft keyboard, connection-error
 * alerts, and counting screenshots for the storage's feed. The Storage is looked up by the
 * service's current app id when the view is constructed.
 */
package com.sysabex.service.controllers.views.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.sysabex.service.ISysabexService;
import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.ScreenshotDAO;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.views.Dialog;
import com.sysabex.service.views.UtHeader;
import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.Response;

import java.sql.SQLException;

public abstract class AbstractView extends FrameLayout implements IControllerView {

    protected final String PARCEL_DATA = "data";
    /**
     * Holds the simple name of the runtime subclass, not of AbstractView, so each screen gets its
     * own value.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected UtHeader mHeader;
    protected WindowManager windowManager;
	protected Storage mStorage;
	private Bundle mParams;

    public AbstractView(Context context) {
        super(context);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// This needs UberService.instance() and its app info to be ready before any view is built,
		// because the storage is chosen by that app id.
		mStorage = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
    }

    public AbstractView(Context context, Bundle params) {
        this(context);
        // These params can later be replaced through setParams.
        mParams = params;
    }

    @Override
	public void onStart(){
        // This lets the overlay take focus so that key events such as Back reach onKeyDown.
        setFocusableInTouchMode(true);
        WindowManager.LayoutParams p = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
        // With FLAG_DIM_BEHIND, 0.3 dims whatever is behind the overlay by 30 percent.
        p.dimAmount = 0.3f;
        p.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;

        // The parent check keeps a second onStart from adding an already attached view, which
        // WindowManager rejects with an exception.
        if(super.getParent() == null){
            windowManager.addView(this, p);
        }
	}
	
    @Override
	public void onResume(){
        // The header is looked up among this view's own children, so the subclass layout must
        // already be inflated by the time onResume runs.
        mHeader = (UtHeader)findViewById(R.id.header);

        if (mHeader != null) {

            View backBtn = mHeader.findViewById(R.id.back_btn);

            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClose();
                    }
                });
            }

            View closeButton = mHeader.findViewById(R.id.close_button);

            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClose();
                    }
                });
            }
        }
	}
	
    @Override
	public void onPause(){
        Dialog.hideAllDialogs();

        // The keyboard is hidden before the view is removed, while getWindowToken still returns
        // the token of the attached window.
        hideKeyboard();

		if(super.getParent() != null){
            // The view is removed synchronously, so a following onStart sees a null parent and can
            // add it again.
            windowManager.removeViewImmediate(this);
        }
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is always consumed and returns true; every other key goes to the FrameLayout
    	// default.
    	boolean retval = true;
    	
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
                onClose();
    			break;
    		default:
    			retval = super.onKeyDown(keyCode, event);
    			break;
    	}
    	return retval;
    }
    
    protected void showKeyboard(View editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
            // hideKeyboard in onPause. A null view is ignored.
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }
    }

    protected void hideKeyboard() {

        IBinder token = getWindowToken();
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }

    protected void onClose() {
        UberService.instance().closeCurrentController();
    }

    protected void onBackPressed() {
        // override in children
    }

    public Handler handler() {
        return UberService.instance().getHandler();
    }
    protected String getResourceString(int id){
        return getContext().getResources().getString(id);
    }

    protected void showProgress() {
        DialogUtils.showProgress();
    }

    protected void hideProgress() {
        DialogUtils.hideProgress();
    }

    protected void processError(final Response response, final Runnable okClick) {

        // The check and the dialog run on the service handler's thread instead of the caller's.
        // The alert appears only when the device is offline and the response code equals
        // RESTClient.INTERNET_ERROR_CODE; any other error shows nothing, and okClick runs when OK
        // is pressed.
        handler().post(new Runnable() {
            @Override
            public void run() {
                if (!NetworkStateChecker.getInstance().isNetworkConnected() && response.getResponseCode() == RESTClient.INTERNET_ERROR_CODE){
                    //show dialog no connection
                    DialogUtils.showAlertDialog(getResourceString(R.string.error_connection_title),
                            getResourceString(R.string.error_connection_message),
                            getResourceString(R.string.ok),
                            null,
                            okClick, null, false);
                }
            }
        });
    }

    protected ISysabexService getUberService(){
        return UberService.instance();
    }

    @Override
    public void setParams(Bundle bundle) {
        mParams = bundle;
    }

    @Override
    public Bundle getParams() {
        return mParams;
    }

    protected void showAlert(String message) {
        DialogUtils.showAlertDialog(message, getResources().getString(R.string.ok), null);
    }

	/**
	 * Returns 0 when the storage has no feed id or the query throws. Otherwise it returns the
	 * number of screenshots for that feed whose is_processing flag is false.
	 */
	protected long getScreenshotCount() {
		long number = 0;
		String feedId = mStorage.getFeedId();
		if (feedId != null) {
			DatabaseHelper helper = DatabaseHelperFactory.getHelper();
			try {
				ScreenshotDAO screenshotDAO = helper.getScreenshotDAO();
				number = screenshotDAO.getCountScreenshotsForIssue(feedId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return number;
	}
}
