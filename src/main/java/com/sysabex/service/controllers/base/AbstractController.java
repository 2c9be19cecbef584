/*
 * Drives the lifecycle of one IControllerView. showController builds the view through the
 * subclass's initializeView and then calls onCreate, onStart and onResume in that order.
 * closeController saves the view's state into a fresh Bundle, then pauses, destroys and drops the
 * view. That saved Bundle is passed to the next onCreate, so a close-then-show cycle such as
 * onOrientationChanged restores the view's state.
 */
package com.sysabex.service.controllers.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sysabex.service.controllers.views.base.IControllerView;

public abstract class AbstractController {

    // ----------------------------------------
    //  Variables
    // ----------------------------------------

    protected IControllerView mControllerView;
    protected Context mContext;
    protected Bundle mParams;
    protected Bundle mSavedInstanceState;

    // ----------------------------------------
    //  Constructor
    // ----------------------------------------

    public AbstractController(Context context) {
        mContext = context;
    }

    public AbstractController(Context context, Bundle params) {
        this(context);
        mParams = params;
    }

    // ----------------------------------------
    //  Main Methods
    // ----------------------------------------

    public void onOrientationChanged() {
        closeController();
        showController();
    }

    public void showController() {
        if (mControllerView == null) {
            // initializeView must assign mControllerView; if it leaves the field null, the
            // onCreate call below throws a NullPointerException.
            initializeView();

            mControllerView.onCreate(mSavedInstanceState);
            mControllerView.onStart();
            mControllerView.onResume();

        } else if (mControllerView instanceof View && !((View) mControllerView).isShown()){
            closeController();
        }
    }

    private void hideController() {
        if (mControllerView != null) {
            // A new Bundle is made on each hide, so only the state of the most recently closed
            // view is kept for the next onCreate.
            mSavedInstanceState = new Bundle();
            mControllerView.onSaveInstanceState(mSavedInstanceState);

            mControllerView.onPause();
        }
    }

    public void closeController() {
        hideController();

        if (mControllerView != null)
            mControllerView.onDestroy();

        mControllerView = null;
    }

    public boolean checkPermissionShowController(AbstractController controller) {
        // Returns true only for a non-null controller that is not an instance of this controller's
        // runtime class, so a second controller of the same type is refused.
        return controller != null && !getClass().isInstance(controller);
    }

    public abstract void initializeView();
}
