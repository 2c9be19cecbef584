/*
 * A header bar that inflates a fixed layout holding a title button, an action button, a user
 * image, a close button and an offline notice. It configures these from XML attributes and passes
 * their clicks to a single external listener. The read-more link is handled locally with an
 * offline-mode dialog whose text depends on the app's storage report type. The offline notice
 * starts from the current connection and follows network changes while the view is attached,
 * unless the notice has been turned off.
 */
package com.sysabex.service.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysabex.service.R;
import com.sysabex.service.UberService;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.webapi.NetworkStateChecker;

public class UtHeader extends FrameLayout implements View.OnClickListener, NetworkStateChecker.NetworkStateListener {

	private Button mBackButton;
	private ImageTextButton mActionButton;
	private CircularImageView mUserImage;
	private Button mBackToApp;
    private ImageView mCloseButton;
	private View.OnClickListener mListener;
	private ViewGroup mOfflineLayout;
	private TextView mReadMore;
	/**
	 * When false, network changes no longer toggle the offline notice; true by default.
	 */
	private boolean mCanShowOfflineIndicator = true;

	public UtHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Inflates and wires the children before reading attributes, since each attribute is
		// applied to a child already found. The visibility attributes can only make a child
		// visible, never hide it.
		LayoutInflater.from(context).inflate(R.layout.ut_header, this);
		setBackgroundColor(getResources().getColor(R.color.ut_black));
		initViews();
		TypedArray a = context.getTheme().obtainStyledAttributes(
	            attrs,
	            R.styleable.UtHeader,
	            0, 0);
		
		if(a.hasValue(R.styleable.UtHeader_title_text)) {
			String text = a.getString(R.styleable.UtHeader_title_text);
            // Empty title or action text leaves the layout's own text in place.
            if(!TextUtils.isEmpty(text)) {
                mBackButton.setText(text);
            }
		}
        if(a.hasValue(R.styleable.UtHeader_action_text)) {
            String text = a.getString(R.styleable.UtHeader_action_text);
            if(!TextUtils.isEmpty(text)) {
                mActionButton.setText(text);
            }
        }

        if(a.hasValue(R.styleable.UtHeader_action_button_visible)) {
        	boolean value = a.getBoolean(R.styleable.UtHeader_action_button_visible, false);
        	if(value) {
        		mActionButton.setVisibility(View.VISIBLE);
        	}
        }

        if(a.hasValue(R.styleable.UtHeader_back_to_app_visible)) {
        	boolean value = a.getBoolean(R.styleable.UtHeader_back_to_app_visible, false);
        	if(value) {
        		mBackToApp.setVisibility(View.VISIBLE);
        	}
        }
        if(a.hasValue(R.styleable.UtHeader_back_visible)) {
            boolean value = a.getBoolean(R.styleable.UtHeader_back_visible, false);
            if(value) {
                mBackButton.setVisibility(View.VISIBLE);
            }
        }
        if(a.hasValue(R.styleable.UtHeader_user_visible)) {
            boolean value = a.getBoolean(R.styleable.UtHeader_user_visible, false);
            if(value) {
                mUserImage.setVisibility(View.VISIBLE);
            }
        }

        // An action icon also gives the button the header background and sets its top and bottom
        // margins to 0, keeping the left and right margins.
        if(a.hasValue(R.styleable.UtHeader_action_icon)) {
            Drawable icon = a.getDrawable(R.styleable.UtHeader_action_icon);
            mActionButton.setImage(icon);
            mActionButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_btn_background));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mActionButton.getLayoutParams();
            if(params == null) params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(params.leftMargin,0,params.rightMargin,0);
        }
        // The TypedArray is recycled after the last attribute is read and must not be used
        // afterwards.
        a.recycle();
    }
	/**
	 * Stores the flag that gates later network updates, and hides the notice right away whatever
	 * the value.
	 */
	public void setCanShowOfflinIndicator(boolean value) {
		mCanShowOfflineIndicator = value;
		if(mOfflineLayout != null) {
			mOfflineLayout.setVisibility(View.GONE);
		}
	}
	
	private void initViews() {
		mBackButton = (Button) findViewById(R.id.back_btn);
		mActionButton = (ImageTextButton) findViewById(R.id.action_button);
        mUserImage = (CircularImageView) findViewById(R.id.user_img);
        mBackToApp = (Button) findViewById(R.id.back_btn);
		mOfflineLayout = (ViewGroup) findViewById(R.id.offline_line);
		mReadMore = (TextView) findViewById(R.id.read_more);
        mCloseButton = (ImageView) findViewById(R.id.close_button);
		mReadMore.setOnClickListener(this);
		// The notice's first visibility comes from the current connection, so it is right before
		// any network callback arrives.
		if(!NetworkStateChecker.getInstance().isNetworkConnected()) {
			mOfflineLayout.setVisibility(View.VISIBLE);
		} else {
			mOfflineLayout.setVisibility(View.GONE);
		}
		mBackButton.setOnClickListener(this);
		mActionButton.setOnClickListener(this);
		mBackToApp.setOnClickListener(this);
        mUserImage.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
	}
	public void setUserHasData(boolean value) {
        if(mUserImage != null) {
            mUserImage.setHasData(value);
        }
    }
    /**
     * The listener gets every click except read-more; while it is null those clicks are dropped.
     */
    public void setClickListener(View.OnClickListener listener) {
    	mListener = listener;
    }

    public void setActionEnabled(boolean value) {
        if(mActionButton != null)
            mActionButton.setEnabled(value);
    }

	/**
	 * The title is shown on the back button; null becomes an empty title.
	 */
	public void setTitleText(String text) {
		if(mBackButton != null) {
			mBackButton.setText((text == null) ? "" : text);
		}
	}

	public void setActionButtonVisible(boolean value) {
		if(mActionButton != null) {
			if(value) {
				mActionButton.setVisibility(View.VISIBLE);
			} else {
				mActionButton.setVisibility(View.GONE);
			}
		}
	}
    public void setCloseButtonVisible(boolean isVisible) {
        if(mCloseButton != null) {
            if(isVisible) {
                mCloseButton.setVisibility(View.VISIBLE);
            } else {
                mCloseButton.setVisibility(View.GONE);
            }
        }
    }
	@Override
	public void onClick(View v) {
		// Read-more is handled here with an alert and never reaches the external listener.
		if(v.getId() == R.id.read_more) {
			DialogUtils.showAlertDialog(getOfflineMessage(), getResources().getString(R.string.ok),null);
			return;
		}
		if(mListener != null) {
			mListener.onClick(v);
		}
	}
	/**
	 * Uses the beta-tester text only when the current app's storage has properties whose report
	 * type equals feedback, ignoring case; missing storage or properties fall back to the general
	 * text.
	 */
	private String getOfflineMessage() {
        Storage storage = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
        if(storage != null && storage.getProperties() != null && storage.getProperties().getReportType().equalsIgnoreCase("feedback")) {
            return getResourceString(R.string.offline_mode_info_beta_tester);
        }
		return getResourceString(R.string.offline_mode_info);
	}
	protected String getResourceString(int id ){
		return getContext().getResources().getString(id);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Listener registration is tied to attachment, so a detached header gets no network
		// updates.
		NetworkStateChecker.getInstance().addNetworkStateListener(this);
	}

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetworkStateChecker.getInstance().removeNetworkStateListener(this);
    }

    @Override
	public void onNetworkChanged(final boolean isNetworkEnabled) {
		// Applied on the service handler, and skipped while the offline indicator is turned off.
		UberService.instance().getHandler().post(new Runnable() {

			@Override
			public void run() {
				if(mCanShowOfflineIndicator) {
					mOfflineLayout.setVisibility((isNetworkEnabled) ? View.GONE : View.VISIBLE);
				}
			}
		});
	}
}
