/*
 * Base screen for viewing a test and changing its status. onCreate inflates the subclass layout,
 * registers a download-complete receiver and makes the status icon open a popup list;
 * fillStatusBar adds one tinted button per status. A tap on a button or on a popup item goes to
 * onStatusChanged. When a current test is stored, an intermediate choice is refused there; any
 * other choice needs the user's confirmation and then either opens PostIssueController or calls
 * updateStatus. updateStatus sends the new status over REST for mRequirement, which must be set
 * through setRequirement first, and stores or clears the current test according to the returned
 * status.
 */
package com.sysabex.service.controllers.views.base;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ListPopupWindow;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.RequirementHelper;
import com.sysabex.service.UberService;
import com.sysabex.service.adapters.TestStatusAdapter;
import com.sysabex.service.controllers.PostIssueController;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.RequirementPayload;

import java.util.List;

public abstract class AbstractTestView extends AbstractView
        implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Bundle key that carries the chosen status id to PostIssueController.
     */
    public final static String ARG_STATUS_ID = "status_id";

    private static final String TAG = AbstractTestView.class.getSimpleName();
    /**
     * The status_btns_container view, looked up in onCreate for subclasses.
     */
    protected View mStatusBtnsContainer;

    /**
     * Rebuilt each time the popup opens and null until then, which the receiver checks for.
     */
    private TestStatusAdapter mStatusAdapter;

    private ListPopupWindow mPopupWindow;
    protected abstract int getLayoutId();

    /**
     * Registered in onCreate for DownloadManager completions and unregistered in onBackPressed or
     * onDestroy. It redraws the popup list only when that list has items.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mStatusAdapter!=null && !mStatusAdapter.isEmpty())
            {
                mStatusAdapter.notifyDataSetChanged();
            }
        }
    };

    private ImageView mSelectStatusView;

    public AbstractTestView(Context context) {
        super(context);
    }

    public AbstractTestView(Context context, Bundle params) {
        super(context, params);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The subclass layout is inflated into this view before any of the lookups below.
        inflate(getContext(), getLayoutId(), this);

        mSelectStatusView = (ImageView) findViewById(R.id.select_status);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Unregistered in onBackPressed, which onDestroy also calls.
        getContext().registerReceiver(receiver, intentFilter);

        mStatusBtnsContainer = findViewById(R.id.status_btns_container);
        mSelectStatusView.setOnClickListener(this);
        // Nothing to dismiss on a fresh view, as mPopupWindow is still null.
        hidePopupWindow();
    }

    protected void fillStatusBar() {
        // Without storage or a test schema the bar is left as it is.
        if (mStorage != null && mStorage.getTestSchema() != null) {
            List<TestStatus> statuses = mStorage.getTestSchema().getSetteredStatuses();
            final LinearLayout buttonLayoutView = (LinearLayout) findViewById(R.id.issue_btn_layout);
            // Old buttons are removed so repeated calls do not stack duplicates.
            buttonLayoutView.removeAllViews();
            // After layout, any button narrower than its text plus twice the ten dimension is
            // hidden. With text 80 px wide and the dimension 10 px, a button needs 100 px, so a 90
            // px one is hidden. Only from API 16 on is the listener removed after its first pass;
            // on earlier versions it runs on every layout.
            buttonLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    for (int i = 0; i < buttonLayoutView.getChildCount(); i++) {
                        TextView childView = (TextView) buttonLayoutView.getChildAt(i);
                        float textWidth = childView.getPaint().measureText(childView.getText().toString());

                        if (childView.getMeasuredWidth() < (textWidth + (2 * getResources().getDimensionPixelSize(R.dimen.ten)))) {
                            childView.setVisibility(GONE);
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        buttonLayoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            for (TestStatus status : statuses) {

                // Attaching to the parent makes the new button its last child, which is fetched
                // next.
                LayoutInflater.from(getContext()).inflate(R.layout.test_status_button, buttonLayoutView, true);

                AppCompatButton btn = (AppCompatButton) buttonLayoutView.getChildAt(buttonLayoutView.getChildCount() - 1);

                btn.setText(status.getName());

                // A negative state attribute means "not pressed": the status color shows normally,
                // the darker color while pressed.
                ColorStateList tint = new ColorStateList(
                        new int[][] {
                                new int[]{-android.R.attr.state_pressed},
                                new int[]{android.R.attr.state_pressed} // pressed
                        },
                        new int[] {
                                status.getColorInt(),
                                status.getDarkerColorInt()
                        }
                );

                 btn.setSupportBackgroundTintList(tint);
                 // The tag holds the status so that onClick can get it back.
                 btn.setTag(status);

                 btn.setOnClickListener(this);
            }
        }
    }
    private void showPopupWindow() {

        // Does nothing without a test schema. Each open builds a new modal popup and adapter
        // anchored to the status icon, half the screen wide: 540 px on a 1080 px screen.
        if(mStorage.getTestSchema() != null) {

            Context wrapper = new ContextThemeWrapper(getContext(), R.style.MyPopupMenu);
            mPopupWindow = new ListPopupWindow(wrapper);
            mPopupWindow.setAnchorView(mSelectStatusView);
            mStatusAdapter = new TestStatusAdapter(getContext(), R.layout.item_list, mStorage.getTestSchema().getSetteredStatuses());
            mPopupWindow.setAdapter(mStatusAdapter);
            mPopupWindow.setContentWidth(getContext().getResources().getDisplayMetrics().widthPixels / 2);
            mPopupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
            mPopupWindow.setModal(true);
            mPopupWindow.setOnItemClickListener(this);

            mPopupWindow.show();
        }
    }

    private void hidePopupWindow()
    {
        if (mPopupWindow!=null)
           mPopupWindow.dismiss();
    }
    /**
     * The test whose status updateStatus changes. Subclasses set it, and after each successful
     * update it is replaced by the server's copy.
     */
    private Test mRequirement;

    protected abstract int getChangeStatusMessage(final TestStatus status);


    protected void onStatusChanged(final int status) {
        final TestStatus testStatus = RequirementHelper.findTestStatusById(status);
        Test currentTest = StorageManager.getInstance().getCurrentTest();

        // While a test is stored as current, an intermediate status is refused with a warning.
        if (currentTest!=null && testStatus.isIntermediate())
        {
            DialogUtils.showAlertDialog(getResourceString(R.string.status_warning), getResourceString(R.string.ok), null);
            return;
        }

        if (testStatus != null && testStatus.isCanBeIssue()) {
            // Statuses that can become an issue get three buttons. Yes marks the current issue
            // attached and opens PostIssueController with the status id; no just updates the
            // status and clears the stack; the third button has no action.
            DialogUtils.showAlertDialog("", getResourceString(getChangeStatusMessage(testStatus)), getResourceString(R.string.yes), getResourceString(R.string.no), getResourceString(R.string.cancel), new Runnable() {

                @Override
                public void run() {
                    Bundle params = new Bundle();
                    params.putInt(ARG_STATUS_ID, status);

                    UberService.instance().getCurrentIssue().setAttached(true);
                    PostIssueController controller = new PostIssueController(getContext(), params);
                    getUberService().showController(controller);
                }
            }, new Runnable() {

                @Override
                public void run() {
                    updateStatus(status, true);
                }
            }, null, true);
        } else {
            // Any other status needs a plain yes to update and clear the stack.
            DialogUtils.showAlertDialog("", getResourceString(getChangeStatusMessage(testStatus)), getResourceString(R.string.yes), getResourceString(R.string.no), new Runnable() {

                @Override
                public void run() {
                    updateStatus(status, true);
                }
            }, null, true);
        }
    }

    private void updateStatus(final int status, final boolean isClearStack) {
        // Progress stays shown until the response arrives.
        showProgress();

        RESTClient.setRequirementStatus(mStorage.getAccessToken(), mRequirement.getId(), status, new IWebListener() {

            @Override
            public void onResponse(Response response) throws Exception {
                hideProgress();

                // -3: no network connection
                if (response.hasError() && response.getResponseCode() != -3) {
                    // Errors other than the no-network code go to processError and leave the
                    // stored test as it was.
                    processError(response, null);
                } else {
                    RequirementPayload payload = (RequirementPayload) response.getPayload();
                    // The server's copy of the requirement replaces the local one.
                    mRequirement = payload.getRequirement();

                    TestStatus testStatus = RequirementHelper.findTestStatusById(mRequirement.getStatus());

                    if (testStatus!=null) {
                        // A setter or final status clears the stored current test. A non-setter
                        // intermediate status stores this requirement, which makes onStatusChanged
                        // refuse later intermediate choices.
                        if (testStatus.isSetter() || !testStatus.isIntermediate()) {
                            StorageManager.getInstance().saveCurrentTest(null);
                        } else {
                            StorageManager.getInstance().saveCurrentTest(mRequirement);
                        }
                    }

                    // Both callers pass true, so a successful update empties the controller stack.
                    if (isClearStack) {
                        getUberService().clearStackControllers();
                    }
                }
            }

        });
    }
    protected Test getRequirement() {
        return mRequirement;
    }

    protected void setRequirement(Test mRequirement) {
        this.mRequirement = mRequirement;
    }

    @Override
    public void onBackPressed()
    {
        if (getContext()!=null)
        {
            try
            {
                // Any exception from unregistering, such as when the receiver is no longer
                // registered, is printed and dropped, so the back navigation still goes on.
                getContext().unregisterReceiver(receiver);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Closing or hiding the view destroys it without onBackPressed, so the receiver goes here.
        onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Object object = adapterView.getAdapter().getItem(position);

        // Only TestStatus items act, and the popup closes before the change dialog opens.
        if (object instanceof TestStatus)
        {
            hidePopupWindow();
            TestStatus status = (TestStatus)object;

            onStatusChanged(status.getId());
        }

    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        // The status icon opens the popup; any other view tagged with a TestStatus, such as a bar
        // button, changes the status.
        if (id==R.id.select_status)
        {
            showPopupWindow();
        }
        else
        if (view.getTag() instanceof TestStatus)
        {
            TestStatus status = (TestStatus)view.getTag();
            onStatusChanged(status.getId());
        }
    }
}
