/*
 * Shows the start screen of the testing overlay: the project, the revision and its image, the
 * current test requirement, and the signed-in user, split across two pages of a ViewSwitcher.
 * onCreate looks up every view, fills them from the inherited mStorage and StorageManager, and
 * registers this object as the listener for clicks, touches, check changes and network changes.
 * Images and fresh requirement data are fetched on worker threads or through RESTClient callbacks,
 * and the views are updated through handler().post. The user icon and the uber button switch
 * between the two pages and slide the pointer. The displayed page is saved under KEY_PAGE and
 * restored in onCreate, and the network listener added there is removed in onDestroy.
 */
package com.sysabex.service.controllers.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.sysabex.common.db.model.Screenshot;
import com.sysabex.service.R;
import com.sysabex.service.ISysabexService;
import com.sysabex.service.UberService;
import com.sysabex.service.controllers.ControllerManager;
import com.sysabex.service.controllers.PostFeedbackController;
import com.sysabex.service.controllers.PostIssueController;
import com.sysabex.service.controllers.RequirementController;
import com.sysabex.service.controllers.RequirementsController;
import com.sysabex.service.controllers.views.base.AbstractTestView;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.ScreenshotDAO;
import com.sysabex.service.model.Project;
import com.sysabex.service.model.Revision;
import com.sysabex.service.model.SliderState;
import com.sysabex.service.model.Test;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.model.User;
import com.sysabex.service.storage.StorageManager;
import com.sysabex.service.utils.BitmapLoader;
import com.sysabex.service.utils.DialogUtils;
import com.sysabex.service.utils.UberButtonMeter;
import com.sysabex.service.views.CircularImageView;
import com.sysabex.service.views.UberButton;
import com.sysabex.service.webapi.NetworkStateChecker;
import com.sysabex.service.webapi.RESTClient;
import com.sysabex.service.webapi.components.IWebListener;
import com.sysabex.service.webapi.components.Response;
import com.sysabex.service.webapi.parameters.RequirementPayload;
import com.sysabex.service.webapi.parameters.Schemas;

import java.sql.SQLException;
import java.util.List;

import org.codehaus.jackson.Version;
import org.codehaus.jackson.util.VersionUtil;

/**
 * Acts as the single listener for all its widgets; onClick tells them apart by view id and passes
 * unknown ids to the base class.
 */
public class StartUserView extends AbstractTestView implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, NetworkStateChecker.NetworkStateListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Package name checked through PackageManager to decide whether the identity app can be opened
     * or the install prompt must be shown.
     */
    private static final String PACKAGE_SYSABEX = "com.sysabex.identity";
    /**
     * Bundle key for the ViewSwitcher's displayed child index; 0 is the first page and any other
     * value restores the second page.
     */
    private static final String KEY_PAGE = "key_page";

    private TextView mUserName;
    private TextView mUserRole;
    private TextView mRevision;
    private TextView mProject;
    private TextView mProjectName;
    private ImageView mRevisionImg;
    private TextView mRevisionCode;
    private Schemas mSchemas;
    private TextView mRequirementView;
    /**
     * Copy of the ACTION_DOWN event. obtain is used because the framework reuses the event objects
     * it passes to onTouch, and this copy is the reference point for later moves.
     */
    private MotionEvent mDownEvent;
    /**
     * Squared touch slop, so a squared drag distance can be compared with it without a square
     * root.
     */
    private int mTouchSquare = 0;
    /**
     * True while the current gesture has gone beyond the slop. onTouch reads it on ACTION_UP to
     * tell a tap from a scroll.
     */
    private boolean mWasMovement = false;
    private ViewGroup mRequirementHolder;

    private Button mChooseTest;

    private UberButtonMeter meter;
    private ViewSwitcher viewSwitcher;
    private CircularImageView mUserIcon;
    /**
     * Cached user avatar. It is written on the loader thread in setupUser and read in the runnable
     * that thread posts, so a second setupUser call skips the download.
     */
    private Bitmap mUserBitmap;
    private View mPointer;
    private UberButton mUberButton;
    private View mOfflineIndicator;
    private ImageView mOfflineIcon;

    private CheckBox mEnableVideoCheckbox;
    private ViewGroup mVideoLayout;
    private Button mCleanVideoButton;

    public StartUserView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.start_new;
    }

    /**
     * The order of steps matters: the requirement views are found before setupData uses them, and
     * meter, mUserIcon and mPointer exist before setupUser and moveArrow. The labels are looked up
     * before fillData, and the offline views exist before the first onNetworkChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mProjectName = (TextView) findViewById(R.id.project_name);

        mRevisionImg = (ImageView) findViewById(R.id.rev_img);
        mRevisionCode = (TextView) findViewById(R.id.revision_code);

        TextView postIssueView = (TextView) findViewById(R.id.post_issue);
        TextView postFeedbackView = (TextView) findViewById(R.id.post_feedback);
        TextView takeScreenshotView = (TextView) findViewById(R.id.take_screenshot);
        mChooseTest = (Button) findViewById(R.id.choose_test);

        mRequirementHolder = (ViewGroup) findViewById(R.id.requirement_holder);

        mRequirementView = (TextView) findViewById(R.id.req_title);


        mVideoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        if (mVideoLayout != null) {
            ISysabexService svc = getUberService();
            // Reads the SDK build string from the bound service, and parseVersion turns it into
            // numeric version parts so the check below compares versions rather than text.
            String sdkVersion = svc.getPackageInfo().getLibraryInfo().getBuild();
            Version buildVersion = VersionUtil.parseVersion(sdkVersion);
            Version minVideoVersion = VersionUtil.parseVersion("2.1");
            // video controls are only offered from SDK build 2.1 on
            if (minVideoVersion.compareTo(buildVersion) == 1) {
                mVideoLayout.setVisibility(View.GONE);
            } else {
                mEnableVideoCheckbox = (CheckBox) findViewById(R.id.enableVideoCheckBox);
                mCleanVideoButton = (Button) findViewById(R.id.button_clean_video);
                if (mEnableVideoCheckbox != null) {
                    mEnableVideoCheckbox.setOnCheckedChangeListener(this);
                }
                if (mCleanVideoButton != null) {
                    mCleanVideoButton.setOnClickListener(this);
                }

                // When the plan allows video, the checkbox shows the user's own setting. Because
                // the listener is already registered, a change of state here also calls
                // onCheckedChanged, which stores the same value back. Otherwise the box is forced
                // off and greyed, and cleaning is disabled.
                if (svc.isVideoEnabled()) {
                    mEnableVideoCheckbox.setChecked(svc.isUserVideoEnabled());
                    updateCleanVideoButton();
                } else {
                    mEnableVideoCheckbox.setChecked(false);
                    int color;
                    // The two-argument getColor with a theme exists from API 23. Older releases
                    // only have the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        color = getResources().getColor(android.R.color.darker_gray, getContext().getTheme());
                    } else {
                        color = getResources().getColor(android.R.color.darker_gray);
                    }
                    mEnableVideoCheckbox.setTextColor(color);

                    mCleanVideoButton.setEnabled(false);
                }
            }
        }

        if (findViewById(R.id.requirement_container) != null) {
            findViewById(R.id.requirement_container).setOnClickListener(this);
        }

        mRequirementView.setMovementMethod(new ScrollingMovementMethod());
        mRequirementView.setOnTouchListener(this);

        // Worked example: a scaled slop of 16 px gives mTouchSquare 256, so a drag of 10 px by 12
        // px (100 + 144 = 244) still counts as a tap.
        ViewConfiguration vc = new ViewConfiguration();
        int slop = vc.getScaledWindowTouchSlop();
        mTouchSquare = slop * slop;

        postIssueView.setOnClickListener(this);
        postFeedbackView.setOnClickListener(this);
        takeScreenshotView.setOnClickListener(this);
        mChooseTest.setOnClickListener(this);
        findViewById(R.id.top_layout).setOnClickListener(this);
        findViewById(R.id.main_layout).setOnClickListener(this);

        setupData();

        // For the feedback report type, the feedback entry replaces the issue entry.
        // getOfflineMessage and setTestData make the same check.
        if (mStorage != null && mStorage.getProperties() != null) {
            if (mStorage.getProperties().getReportType().equalsIgnoreCase("feedback")) {
                postFeedbackView.setVisibility(View.VISIBLE);
                postIssueView.setVisibility(View.GONE);
            }
        }

        meter = new UberButtonMeter(getContext().getResources());
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        mUserIcon = (CircularImageView) findViewById(R.id.user_img);
        mPointer = findViewById(R.id.pointer);
        mUberButton = (UberButton) findViewById(R.id.uber_button);

        mOfflineIndicator = findViewById(R.id.offline_indicator);
        mOfflineIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = getOfflineMessage();
                DialogUtils.showAlertDialog(message, getResources().getString(R.string.ok), null);
            }
        });

        mOfflineIcon = (ImageView) findViewById(R.id.offline_icon);

        // Both sizes come from the meter width. With a width of 100 px the pointer gets a 20 px
        // right margin and the avatar an 80 px radius.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPointer.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        params.rightMargin = (int) (meter.getCalculatedWidth() * 0.2);

        mPointer.setLayoutParams(params);
        mUserIcon.setRadius((int) (meter.getCalculatedWidth() * 0.8));
        mUserIcon.setOnClickListener(this);
        mUberButton.setOnClickListener(this);

        setupUser();
        // A zero-distance animation with fill-after places the pointer at its first-page position.
        moveArrow(0, 0);

        mUserName = (TextView) findViewById(R.id.user_name);
        mUserRole = (TextView) findViewById(R.id.role);
        mRevision = (TextView) findViewById(R.id.revision);
        mProject = (TextView) findViewById(R.id.project);

        final Button logoutButton = (Button) findViewById(R.id.logout);
        final Button sysabexButton = (Button) findViewById(R.id.sysabex);

        logoutButton.setOnClickListener(this);
        sysabexButton.setOnClickListener(this);

        if (mStorage != null) {
            mSchemas = mStorage.getSchema();
        }

        logoutButton.setEnabled(true);
        sysabexButton.setEnabled(true);

        fillData();

        // Pushes the current connectivity into the indicator once before registering, so the
        // screen is correct before the first change event arrives.
        onNetworkChanged(NetworkStateChecker.getInstance().isNetworkConnected());
        NetworkStateChecker.getInstance().addNetworkStateListener(this);

        // A saved non-zero page repeats the user-icon click path: the pointer slides to minus one
        // meter width, the button goes to NORMAL and the switcher flips to the second page. A
        // fresh start stays on page 0 with the button PRESSED.
        if (savedInstanceState != null && savedInstanceState.getInt(KEY_PAGE, 0) != 0) {
            moveArrow(0, -meter.getCalculatedWidth());
            mUberButton.setState(SliderState.NORMAL);
            viewSwitcher.showNext();
        } else {
            mUberButton.setState(SliderState.PRESSED);
        }
    }

    /**
     * Picks the offline explanation shown when the offline indicator is tapped. Beta testers on
     * the feedback report type get a different wording.
     */
    private String getOfflineMessage() {
        String message;
        if (mStorage != null
                && mStorage.getProperties() != null
                && mStorage.getProperties().getReportType().equalsIgnoreCase("feedback"))
        {
            message = getResourceString(R.string.offline_mode_info_beta_tester);
        } else {
            message = getResourceString(R.string.offline_mode_info);
        }
        return message;
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        // Stores only the page index. onCreate reads it back from the bundle it receives.
        int page = viewSwitcher.getDisplayedChild();
        outStates.putInt(KEY_PAGE, page);
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, so the checker holds no reference to this view
        // after it is destroyed.
        NetworkStateChecker.getInstance().removeNetworkStateListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mWasMovement = false;
                mDownEvent = MotionEvent.obtain(event);
                break;
            case MotionEvent.ACTION_UP:
                // a tap without movement opens the requirement
                if (!mWasMovement) {
                    onClick(mRequirementView);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Raw screen coordinates are used so that scrolling the text view itself does not
                // shift the reference point.
                int dx = (int) (event.getRawX() - mDownEvent.getRawX());
                int dy = (int) (event.getRawY() - mDownEvent.getRawY());
                int distance = (dx * dx) + (dy * dy);

                // This is recomputed on every move, so dragging back to within the slop of the
                // start point makes the release count as a tap again.
                mWasMovement = (distance > mTouchSquare);

                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.post_issue) {
            PostIssueController controller = new PostIssueController(this.getContext());
            getUberService().showController(controller);
        } else if (id == R.id.post_feedback) {
            PostFeedbackController controller = new PostFeedbackController(this.getContext());
            getUberService().showController(controller);
        } else if (id == R.id.choose_test) {
            RequirementsController controller = new RequirementsController(this.getContext());
            getUberService().showController(controller);
        } else if (id == R.id.requirement_container || id == R.id.req_title) {
            // The stored requirement id decides which requirement opens. With no current
            // requirement the tap does nothing.
            Long requirementId = mStorage.getCurrentRequirementId();
            if (requirementId != null) {
                Bundle params = new Bundle();
                params.putLong("id", requirementId);
                RequirementController controller = new RequirementController(this.getContext(), params);
                getUberService().showController(controller);
            }
        } else if (id == R.id.take_screenshot) {
            getUberService().onTakeScreenShot();
        } else if (id == R.id.user_img) {
            if (viewSwitcher.getDisplayedChild() != 1) {
                moveArrow(0, -meter.getCalculatedWidth());
                mUberButton.setState(SliderState.NORMAL);
                viewSwitcher.showNext();
            }
        } else if (id == R.id.uber_button) {
            if (viewSwitcher.getDisplayedChild() == 0) {
                getUberService().onUberButtonClick();
            } else {
                mUberButton.setState(SliderState.PRESSED);
                moveArrow((-meter.getCalculatedWidth()), 0);
                viewSwitcher.showNext();
            }
        } else if (id == R.id.logout) {
            onLogout();
        } else if (id == R.id.sysabex) {
            onSysabexClick();
        } else if (id == R.id.top_layout || id == R.id.main_layout) {
            getUberService().onUberButtonClick();
        } else if (id == R.id.button_clean_video) {
            cleanVideoRecord();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Removes every screenshot row stored for the current feed, then deletes each row's file. A
     * database error is only printed, and the clean button is then re-evaluated from the remaining
     * count. With no feed id nothing happens, including no button refresh.
     */
    private void cleanVideoRecord() {
        String feedId = mStorage.getFeedId();
        if (feedId != null) {
            DatabaseHelper helper = DatabaseHelperFactory.getHelper();
            try {
                ScreenshotDAO dao = helper.getScreenshotDAO();
                List<Screenshot> screenshots = dao.getScreenshots(feedId);
                if (screenshots != null && screenshots.size() > 0) {
                    dao.delete(screenshots);
                    for (Screenshot shot : screenshots) {
                        shot.deleteFile();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            updateCleanVideoButton();
        }
    }

    /**
     * Enables cleaning only while at least one screenshot is counted, so a count of 0 leaves the
     * button disabled.
     */
    private void updateCleanVideoButton() {
        long count = getScreenshotCount();
        mCleanVideoButton.setEnabled(count > 0);
    }

    @Override
    public void onNetworkChanged(final boolean isNetworkEnabled) {
        this.handler().post(new Runnable() {

            @Override
            public void run() {
                if (isNetworkEnabled) {
                    mOfflineIndicator.setVisibility(View.GONE);
                    mOfflineIcon.setVisibility(GONE);
                    invalidate();
                } else {
                    mOfflineIndicator.setVisibility(View.VISIBLE);
                    mOfflineIcon.setVisibility(VISIBLE);
                    invalidate();
                }
            }
        });
    }

    /**
     * Fills the revision and requirement area from stored data first, then asks the server for a
     * fresh copy of the current test.
     */
    private void setupData() {
        if (mStorage != null) {
            setRevisionData();
            setTestData();
            refreshTestData();
        }
    }

    /**
     * With no current test, no request is made.
     */
    private void refreshTestData() {
        Test requirement = StorageManager.getInstance().getCurrentTest();
        if (requirement != null) {
            loadRequirement(requirement.getId());
        }
    }

    /**
     * Three cases: a current test shows its requirement and hides the chooser. The feedback report
     * type hides both. Otherwise the requirement area is hidden and the chooser button offers a
     * test.
     */
    private void setTestData() {
        Test requirement = StorageManager.getInstance().getCurrentTest();

        if (requirement != null) {
            setRequirementData(requirement);
            mChooseTest.setVisibility(View.GONE);
        } else if ("feedback".equalsIgnoreCase(mStorage.getProperties().getReportType())) {
            mChooseTest.setVisibility(View.GONE);
            mRequirementHolder.setVisibility(View.GONE);
        } else {
            mRequirementHolder.setVisibility(View.GONE);
            mChooseTest.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Error responses are ignored, and the stored and displayed requirement stay as they were.
     */
    private void loadRequirement(Long id) {
        RESTClient.requirement(mStorage.getAccessToken(), id, new IWebListener() {

            @Override
            public void onResponse(final Response response) throws Exception {
                if (!response.hasError()) {
                    RequirementPayload payload = (RequirementPayload) response.getPayload();

                    Test newRequirement = payload.getRequirement();
                    final Test currentRequirement = StorageManager.getInstance().getCurrentTest();
                    // only apply the update if the requirement is still the current one
                    if (currentRequirement != null && currentRequirement.getId().equals(newRequirement.getId())) {
                        // The fresh copy replaces the stored test before the views are rebuilt
                        // from it, so later reads of getCurrentTest see the server version.
                        StorageManager.getInstance().saveCurrentTest(newRequirement);

                        setRequirement(newRequirement);
                        setRequirementData(newRequirement);
                    }
                }
            }
        });
    }

    /**
     * The project title and the build label are set at once. The revision image is downloaded on a
     * new thread and posted back to the handler, so the ImageView is only touched from the
     * handler's thread.
     */
    private void setRevisionData() {
        if (mStorage != null && mStorage.getRevision() != null) {

            Project project = mStorage.getProject();
            if (project != null) {
                mProjectName.setText(mStorage.getProject().getTitle());
            }

            final Revision revision = mStorage.getRevision();

            mRevisionCode.setText("Rev. " + revision.getBuild());

            Thread td = new Thread() {
                @Override
                public void run() {
                    final Bitmap icon = BitmapLoader.loadBitmap(revision.getImageURL(), null, false);
                    handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mRevisionImg.setImageBitmap(icon);
                        }
                    });
                }
            };
            td.start();
        }
    }

    /**
     * Shows the title right away. When the stored description is empty, it asks the server for it,
     * stores it on the same Test object, and redraws the text through the handler. A missing or
     * failed response goes to processError.
     */
    private void setRequirementData(final Test test) {

        setRequirement(test);

        mRequirementHolder.setVisibility(View.VISIBLE);

        mRequirementView.setText("");

        String description = TextUtils.isEmpty(test.getDescription()) ? "" : test.getDescription();
        // Two CR-LF pairs leave a blank line between the title and the description.
        // setRequirementText sizes the text by this combined title length.
        String title = test.getTitle() + "\r\n\r\n";

        setRequirementText(title, description);

        // fetch the description from the server when it is not stored locally
        if (TextUtils.isEmpty(description)) {
            RESTClient.requirement(mStorage.getAccessToken(), test.getId(), new IWebListener() {

                @Override
                public void onResponse(final Response response) throws Exception {
                    if (response == null || response.hasError()) {
                        processError(response, null);
                    } else {
                        RequirementPayload payload = (RequirementPayload) response.getPayload();
                        if (payload != null) {
                            final String description = payload.getRequirement().getDescription() != null ? payload.getRequirement().getDescription() : "";
                            test.setDescription(description);

                            final String title = payload.getRequirement().getTitle() + "\r\n\r\n";

                            handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    setRequirementText(title, description);
                                }
                            });
                        }
                    }
                }
            });
        }
        // Runs for every requirement shown, whether or not a description request is still pending.
        fillStatusBar();
    }

    /**
     * Worked example: the title "Login\r\n\r\n" has 9 characters, so characters 0 to 8 get the
     * twenty-size dimension and everything from index 9 to the end gets the fourteen-size one.
     * With an empty description the second span covers nothing.
     */
    private void setRequirementText(String title, String description) {
        SpannableString ss = new SpannableString(title + description);
        ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.twenty_text)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.fourteen_text)), title.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRequirementView.setText(ss);
    }

    /**
     * The user is read from the storage keyed by the service's app id. The avatar is decoded on a
     * new thread at a square of the meter width, and a failed or empty load leaves the current
     * icon unchanged.
     */
    private void setupUser() {
        if (StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId()) != null) {

            final User user = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId()).getUser();

            if (user != null) {
                Thread td = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(user.getImageURL())) {

                            if (mUserBitmap == null) {
                                try {
                                    mUserBitmap = BitmapLoader.loadBitmap(user.getImageURL(), new Point(meter.getCalculatedWidth(), meter.getCalculatedWidth()), false);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            if (mUserBitmap != null) {
                                handler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUserIcon.setImageSource(new BitmapDrawable(getResources(), mUserBitmap));
                                    }
                                });
                            }
                        }
                    }
                });
                td.start();
            }
        }
    }

    /**
     * Slides the pointer horizontally over 200 ms. fillAfter keeps it drawn at toX after the
     * animation ends. For example, moveArrow(0, -w) parks it one meter width to the left, and
     * moveArrow(-w, 0) brings it back.
     */
    private void moveArrow(int fromX, int toX) {
        TranslateAnimation animation =
                new TranslateAnimation(
                        fromX, toX,
                        0.0f, 0.0f);

        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setFillEnabled(true);

        mPointer.startAnimation(animation);
    }

    /**
     * Opens the logout URL from the schema through the service. Any exception is printed and the
     * screen stays as it is.
     */
    private void onLogout() {
        try {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSchemas.getLogoutUrl()));
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getUberService().tryStartIntent(launchIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the identity app is present, its open URL is launched with NEW_TASK, which a
     * non-Activity context needs. The controller stack is cleared only if startActivity did not
     * throw.
     */
    private void onSysabexClick() {
        if (!isSysabexInstalled()) {
            navigateToInstallPage();
        } else {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSchemas.getOpenUrl()));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getUberService().getAndroidService().startActivity(browserIntent);
                ControllerManager.getInstance().clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The alert's runnable opens the install URL from the schema, again with NEW_TASK because it
     * starts from the service context.
     */
    private void navigateToInstallPage() {
        DialogUtils.showAlertDialog(getResourceString(R.string.install_sysabex), getResourceString(R.string.ok), new Runnable() {
            @Override
            public void run() {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSchemas.getInstallUrl()));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UberService.instance().getAndroidService().startActivity(browserIntent);
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent, so reaching the
     * next line means the app is installed.
     */
    private boolean isSysabexInstalled() {
        boolean result = false;
        try {
            getContext().getPackageManager().getPackageInfo(PACKAGE_SYSABEX, 0);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the second page's labels. Each field whose storage value is null keeps its layout
     * text.
     */
    private void fillData() {

        if (mStorage != null) {
            User user = mStorage.getUser();
            if (user != null) {
                mUserName.setText(user.getFullName());
                mUserRole.setText(user.getRoleName());
            }

            Revision revision = mStorage.getRevision();
            if (revision != null) {
                mRevision.setText(revision.getBuild());
            }

            Project project = mStorage.getProject();
            if (project != null) {
                mProject.setText(mStorage.getProject().getTitle());
            }
        }
    }

    @Override
    protected int getChangeStatusMessage(TestStatus status) {
        return (status != null && status.isCanBeIssue()) ? R.string.want_post_issue : R.string.want_change_status;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.enableVideoCheckBox) {
            if (getUberService().isVideoEnabled()) {
                getUberService().setVideoEnabled(UberService.instance().getAppInfo().getAppId(), true, isChecked);
            } else {
                if (isChecked) {
                    DialogUtils.showAlertDialog("Video recording is not enabled in your plan. Please consider upgrading to get this  feature", getResourceString(android.R.string.ok), null);
                    buttonView.setChecked(false);
                }
            }
        }
    }
}
