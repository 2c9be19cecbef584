package com.sysabex.service.video;

import android.util.Log;

import com.sysabex.common.db.model.Screenshot;
import com.sysabex.common.managers.SchedulerManager;
import com.sysabex.service.db.DatabaseHelper;
import com.sysabex.service.db.DatabaseHelperFactory;
import com.sysabex.service.db.IssueRequestDAO;
import com.sysabex.service.model.IssueCrashRequest;
import com.sysabex.service.model.Trim;
import com.sysabex.service.model.TrimEnum;
import com.sysabex.service.webapi.NetworkStateChecker;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that drives the background upload of screenshots for queued issue requests.
 */
public final class ScreenshotsManager {

    private static ScreenshotsManager mInstance;
    private final DatabaseHelper databaseHelper;
    ScheduledFuture scheduledFuture;

    private ScreenshotsManager() {
        databaseHelper = DatabaseHelperFactory.getHelper();
    }

    public static final ScreenshotsManager getInstance() {
        if (mInstance == null) {
            synchronized (ScreenshotsManager.class) {
                mInstance = new ScreenshotsManager();
            }
        }
        return mInstance;
    }

    public void start() {
        // Calling start again while scheduled does nothing. stop resets the future so that start
        // can schedule again.
        if (scheduledFuture == null) {
            // Runs every 3 seconds, starting after a 3 second delay.
            scheduledFuture = SchedulerManager.getInstance().addScheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                IssueRequestDAO issueCrashRequests = databaseHelper.getIssueRequestDao();

                                // Drains the request queue: each pass handles the first request's
                                // screenshots and then deletes that request.
                                while (issueCrashRequests.queryBuilder().countOf() > 0) {
                                    IssueCrashRequest crashRequest = issueCrashRequests.queryBuilder().queryForFirst();
                                    if (crashRequest != null) {
                                        PrepareFilesForSendingModule sendingModule =
                                                new PrepareFilesForSendingModule(databaseHelper);

                                        // Sends batches of up to five until none are left. When
                                        // offline, the batch is unflagged and the loop stops.
                                        while (true) {
                                            List<Screenshot> files = sendingModule.doAction(crashRequest.getActionId());
                                            if (files.size() > 0) {
                                                if (NetworkStateChecker.getInstance().isNetworkConnected()) {
                                                    Log.i("ScreenshotManager", "Send screenshots for issue ID " + crashRequest.getIssueId());
                                                    SendToServerModule sendToServerModule = new SendToServerModule(crashRequest.getSessionKey(), crashRequest);
                                                    sendToServerModule.doAction(files);
                                                } else {
                                                    sendingModule.revertAction(files);
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }

                                        // The request is deleted even when sending stopped for
                                        // lack of network. Screenshots left unflagged are not
                                        // picked up again under this request.
                                        ScreenshotsManager.getInstance().deleteRequest(crashRequest.getId());
                                    }
                                }


                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3L,
                    3L,
                    TimeUnit.SECONDS);
        }
    }

    public void stop() {
        // Clearing the future lets a later start schedule a new task.
        SchedulerManager.getInstance().cancelSchedule(scheduledFuture);
        scheduledFuture = null;
    }

    public void deleteRequest(int id) {
        try {
            IssueRequestDAO issueCrashRequests = databaseHelper.getIssueRequestDao();
            if (issueCrashRequests != null) {
                issueCrashRequests.deleteById(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveScreenShot(Screenshot screenshot) {
        SaveDbModule saveDbModule = new SaveDbModule(databaseHelper);
        saveDbModule.doAction(screenshot);
    }

    public void clearScreenshots(List<Screenshot> screenshots) {
        ClearScreenshotModule clearScreenshotModule = new ClearScreenshotModule(databaseHelper);
        clearScreenshotModule.doAction(screenshots);
    }

    public void cleanScreenShots(final long actionId) {
        // Deletes the screenshots tied to actionId that are not marked as processing.
        TrimModule trimModule = new TrimModule(DatabaseHelperFactory.getHelper());
        Trim trim = new Trim(TrimEnum.TRIM_BY_ACTION_ID, String.valueOf(actionId));
        trimModule.doAction(trim);
    }

    /**
     * Ties the last two minutes of the feed's unclaimed screenshots to actionId.
     */
    public void assignScreenshotsForIssue(String feedId, long actionId) {
        AssignFilesForIssueModule assignFilesIssueModule = new AssignFilesForIssueModule(databaseHelper);
        assignFilesIssueModule.setFeedId(feedId);
        assignFilesIssueModule.doAction(actionId);
    }
}
