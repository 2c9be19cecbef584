/*
 * Shows one requirement, loaded by the id in its params, and lets the user start or restart its
 * test. Each onResume fetches the requirement through RESTClient. On success it stores the result
 * with setRequirement, and fillData writes the fields and chooses which of the start, restart and
 * status buttons to show from the test status. On an error, processError runs with a callback that
 * posts onBackPressed to the handler, leaving the screen. Start and restart both move the test to
 * the indeterminate status through onStatusChanged.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.RequirementHelper;
import com.sysabex.service.controllers.views.base.AbstractTestView;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.RequirementPayload;

public class RequirementView extends AbstractTestView  {

	/**
	 * Requirement id from the "id" param; stays 0 when the view has no params.
	 */
	private long mReqId;
	
	private Button mStart;
	private Button mRestart;
	private TextView mPriority;
	private TextView mId;
	private TextView mTitle;
	private TextView mDescription;
	private TextView mExpectResult;

    public RequirementView(Context context, Bundle params){
        super(context, params);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.requirement;
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if(getParams() != null) {
        	mReqId = getParams().getLong("id");
        }        
        
        mPriority = (TextView) findViewById(R.id.req_prior);
        mId = (TextView) findViewById(R.id.req_id);
        mTitle = (TextView) findViewById(R.id.req_title);
        mDescription = (TextView) findViewById(R.id.description);
        mExpectResult = (TextView) findViewById(R.id.expect_result);	        

        mStart = (Button) findViewById(R.id.start);
        mRestart = (Button) findViewById(R.id.restart);

        mStart.setOnClickListener(this);
        mRestart.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume issues a new request, so returning to this view fetches the requirement
		// again.
		loadRequirement();
	}

	@Override
	public void onSaveInstanceState(Bundle outStates) {

	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		
		int viewId = view.getId();
				
		if (viewId == R.id.start || viewId == R.id.restart) {
            // If no indeterminate status exists, the click does nothing.
            TestStatus indeterminateStatus = RequirementHelper.findIndeterminateStatus();
            if(indeterminateStatus != null) {
                onStatusChanged(indeterminateStatus.getId());
			}
		} else {
			super.onClick(view);
		}
	}

	private void loadRequirement() {
		showProgress();

        RESTClient.requirement(mStorage.getAccessToken(), mReqId, new IWebListener() {
            @Override
            public void onResponse(final Response response) throws Exception {
                hideProgress();

                if(response.hasError()) {
                    processError(response, new Runnable() {
                        @Override
                        public void run() {
                            // processError's callback wraps onBackPressed in a handler post, so
                            // the back step runs on the handler's thread.
                            handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            });
                        }
                    });
                } else {
                    RequirementPayload payload = (RequirementPayload) response.getPayload();
                    // setRequirement must come first because fillData and getChangeStatusMessage
                    // read the requirement back through getRequirement().
                    setRequirement(payload.getRequirement());
                    fillData();
                }
            }
        });

	}
	
	private void fillData() {

        // Only the description view is null-checked; the other views are used as found in the
        // layout.
        if(mDescription != null) {
		    mDescription.setText(getRequirement().getDescription());
        }

		mExpectResult.setText(getRequirement().getExpResult());

		mPriority.setText(RequirementHelper.getPriorityText(getRequirement().getPriority()).toUpperCase());
		mPriority.setTextColor(RequirementHelper.getPriorityColor(getRequirement().getPriority()));

		mId.setText(getRequirement().getCode());
		mTitle.setText(getRequirement().getTitle());
		
		TestStatus testStatus = RequirementHelper.findTestStatusById(getRequirement().getStatus());

        // A setter status shows only restart, an intermediate status only the status buttons, and
        // any other known status only start. An unknown status id leaves the visibility as it was.
        if(testStatus != null) {
            if(testStatus.isSetter()) {
                mStart.setVisibility(View.GONE);
                mRestart.setVisibility(View.VISIBLE);

                mStatusBtnsContainer.setVisibility(View.GONE);
            } else if(testStatus.isIntermediate()) {
                mStart.setVisibility(View.GONE);
                mRestart.setVisibility(View.GONE);

                mStatusBtnsContainer.setVisibility(View.VISIBLE);
            } else {
                mStart.setVisibility(View.VISIBLE);
                mRestart.setVisibility(View.GONE);

                mStatusBtnsContainer.setVisibility(View.GONE);
            }
        }

		fillStatusBar();
	}

    @Override
    protected int getChangeStatusMessage(TestStatus testStatus) {
        // Statuses are compared by reference. Moving to a different intermediate status asks to
        // restart or start, depending on whether the current status is a known setter. Otherwise
        // the choice is post issue if the target allows one, else a plain status change.
        TestStatus currentStatus = RequirementHelper.findTestStatusById(getRequirement().getStatus());
        // Example: with a setter as the current status, a different intermediate target gives
        // want_restart_test; a target equal to the current intermediate status falls through to
        // the post issue or change status choice.
        return testStatus != currentStatus &&  testStatus.isIntermediate() ?
                currentStatus != null && currentStatus.isSetter() ?  R.string.want_restart_test : R.string.want_start_test :
                testStatus.isCanBeIssue() ? R.string.want_post_issue :
                        R.string.want_change_status;
    }

}
