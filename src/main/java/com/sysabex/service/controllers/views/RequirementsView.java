/*
 * Lists requirements filtered by a test status chosen from a side drawer, loading them page by
 * page. Picking a drawer entry, or the resume that replays the saved drawer position, resets the
 * page and calls loadNew, which clears the rows and installs a fresh listener. Scrolling to the
 * end calls loadMore for the next page with that same listener. Responses pass through that
 * listener to onResponse, which appends rows and clears the adapter's busy state. Tapping a row
 * opens a RequirementController for that requirement, and a download-complete broadcast refreshes
 * the drawer's list.
 */
package com.sysabex.service.controllers.views;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.adapters.RequirementsAdapter;
import com.sysabex.service.adapters.TestStatusAdapter;
import com.sysabex.service.controllers.RequirementController;
import com.sysabex.service.controllers.views.base.AbstractView;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.RequirementsPayload;

import java.util.ArrayList;
import java.util.List;

public class RequirementsView extends AbstractView implements IWebListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	/**
	 * Page number sent with each request; reset to 0 for a new status and raised by one for each
	 * page requested by scrolling.
	 */
	private int mPageOffset = 0;	
	/**
	 * -1 means there has been no scroll state change since the last page request, which keeps
	 * onScroll from loading again until the user scrolls.
	 */
	private int mScrollState = -1;
	/**
	 * Drawer position saved and restored under "id"; it defaults to 0, so the first status is
	 * selected on the first resume.
	 */
	private int mSelectedStatusPosition;
	private ListView mListView;
	private ListView mRequirementsList;	
	private View mEmptyView;
	private List<Test> items = new ArrayList<Test>();
	private RequirementsAdapter mAdapter;
	private TestStatus mSelectedTestStatus;
	private DrawerLayout mDrawerLayout;
	/**
	 * Hears the pages of the list that loadNew last cleared. A response to a request made before
	 * that is dropped, so its rows never join the new list.
	 */
	private IWebListener mPendingListener;
	
	/**
	 * Refreshes the drawer list when a download completes; it returns early if this view has no
	 * parent or the drawer has no adapter.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
  	  @Override
  	  public void onReceive(Context context, Intent intent) {

          if (getParent() == null) {
              return;
          }

          ListView listview = (ListView)findViewById(R.id.left_drawer);		      

          if (listview == null || listview.getAdapter() == null) {
              return;
          }

          listview.invalidate();
          ((ArrayAdapter)listview.getAdapter()).notifyDataSetChanged();
        }
  	};

	public RequirementsView(Context context) {
        super(context);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	inflate(getContext(), R.layout.requirements, this);

        if (savedInstanceState != null) {
        	mSelectedStatusPosition = savedInstanceState.getInt("id");
        }
                
        mListView = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered here and unregistered in onPause.
        getContext().registerReceiver(receiver, intentFilter);

        TestStatusAdapter adapter = null;        

        // With no schema or no statuses, the drawer gets a null adapter.
        if (mStorage.getTestSchema() != null && mStorage.getTestSchema().getStatuses() != null) {
            adapter = new TestStatusAdapter(getContext(), R.layout.item_list, mStorage.getTestSchema().getFilteredStatuses());
        }

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the status is applied, so a later resume replays
                // the same entry.
                mSelectedStatusPosition = position;
                mDrawerLayout.closeDrawer(parent);
                TestStatus item = (TestStatus) parent.getItemAtPosition(position);
                setSelectedTestStatus(item);
            }           
        });

        mRequirementsList = (ListView) findViewById(R.id.tab_content);

        mEmptyView = findViewById(R.id.empty_text);
        mRequirementsList.setEmptyView(mEmptyView);
        mRequirementsList.setOnScrollListener(this);

        mAdapter = new RequirementsAdapter();
        mAdapter.setItems(items);
        mRequirementsList.setAdapter(mAdapter);

        mRequirementsList.setOnItemClickListener(this);
    }

	@Override
	public void onResume() {
		super.onResume();

        if (mHeader != null) {
        	TextView titleView = (TextView) mHeader.findViewById(R.id.back_btn);
            titleView.setOnClickListener(this);

            titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_hamburger, 0, 0, 0);
            titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.ten));

            mHeader.setCloseButtonVisible(true);
        }   
		
		// Replays the saved drawer selection on every resume, which reloads the first page; the
		// view argument can be null because the listener reads only the position.
		mListView.performItemClick(null, mSelectedStatusPosition, mSelectedStatusPosition);        
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

        	// Back closes an open drawer and is consumed; otherwise it falls through to the base
        	// handling.
        	if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
        		mDrawerLayout.closeDrawers();
        		ret = true;
        	}
        }

        ret = ret ? ret : super.onKeyDown(keyCode, event);

        return ret;
    }

	@Override
	public void onPause() {
	    super.onPause();		
		try {
			// The catch keeps a failed unregister from escaping onPause.
			getContext().unregisterReceiver(this.receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
    public void onSaveInstanceState(Bundle outStates) {
		outStates.putInt("id", mSelectedStatusPosition);
    }
	
	@Override
	public void onDestroy() {

	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		if (viewId == R.id.back_btn) {

            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            	mDrawerLayout.closeDrawers();
            } else {
            	mDrawerLayout.openDrawer(Gravity.START);
            }
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Test requirement = (Test) adapterView.getItemAtPosition(position);
		
		if (requirement != null) {
			Bundle bundle = new Bundle();
	        // The requirement id is stored under "id", the key RequirementView.onCreate reads from
	        // its params.
	        bundle.putLong("id", requirement.getId());         
	         
	        RequirementController controller = new RequirementController(getContext(), bundle);	        
	        getUberService().showController(controller);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {		
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads when the last row is visible after a scroll: with 20 rows, first visible 12 and 8
		// visible, 12 + 8 = 20 triggers the next page. Resetting the state to -1 first allows only
		// one request per scroll state change.
		if (mScrollState != -1 && (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
			mScrollState = - 1;

            // A view with no parent skips the load without raising the page, so the same page is
            // requested the next time.
            if (view.getParent() == null || getContext() == null) {
            	return;
            }

			mPageOffset += 1;
			loadMore(mSelectedTestStatus);
		}
	}
	
	@Override
	public void onResponse(Response response) throws Exception {
		hideProgress();

		// Rows are appended, never replaced; only loadNew clears them, for a new status.
		if (!response.hasError()) {
			RequirementsPayload payload = (RequirementsPayload) response.getPayload();
			items.addAll(payload.getRequirements());

			mAdapter.notifyDataSetChanged();
			mAdapter.setOnBusy(false);
		} else {
			processError(response, null);
			// Busy is cleared on error too, so the adapter does not stay busy after a failed page.
			mAdapter.setOnBusy(false);
		}
	}

	/**
	 * A null status only resets the page; the title, the rows and the listener are left as they
	 * were.
	 */
	private void setSelectedTestStatus(TestStatus testStatus) {
        updateTitle(testStatus);

		mSelectedTestStatus = testStatus;
        mPageOffset = 0;
		
		if (testStatus != null) {
			showProgress();
			loadNew(testStatus);
		}
    }
	
	private void updateTitle(TestStatus testStatus) {
		if (mHeader != null && testStatus != null) {
        	mHeader.setTitleText(testStatus.getName());
        }
	}
	
	private void loadMore(TestStatus testStatus) {
		if (mAdapter != null) {
			mAdapter.setOnBusy(true);
		}

		// mPendingListener is the one loadNew last installed, so later pages for the same status
		// are accepted.
		RESTClient.requirements(mStorage.getAccessToken(), mPageOffset, testStatus, mPendingListener);
	}

	private void loadNew(TestStatus testStatus) {
		items.clear();
		mPendingListener = new IWebListener() {
			@Override
			public void onResponse(Response response) throws Exception {
				// A stale response is dropped whole, so only the current request's response hides
				// the progress and clears busy.
				if (this == mPendingListener) {
					RequirementsView.this.onResponse(response);
				}
			}
		};
		loadMore(testStatus);
	}

}
