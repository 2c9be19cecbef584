package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sysabex.common.db.model.Screenshot;

import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

/**
 * Claims the recent unclaimed screenshots of one feed: marks them as processing and ties them to
 * the action id.
 */
public class AssignFilesForIssueModule extends BaseDbModule<Void, Long> {

    /**
     * Must be set before doAction, because both queries filter on it.
     */
    private String mFeedId;

    public AssignFilesForIssueModule(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    @Override
    public Void doAction(Long param) {
        try {
            Dao<Screenshot, ?> dao = getHelper().getDao(Screenshot.class);

            QueryBuilder<Screenshot, ?> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("is_processing", false).and().eq("feed_id", mFeedId);

            // The newest unclaimed screenshot sets the end of the window. If there is none, the
            // current time is used.
            Screenshot latestScreenshot = queryBuilder.orderBy("timestamp", false).queryForFirst();

            UpdateBuilder<Screenshot, ?> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("is_processing", true);
            updateBuilder.updateColumnValue("action_id", param);
            // The window covers the two minutes before that point. For example, a latest timestamp
            // of 600000 ms claims timestamps of 480000 and above.
            updateBuilder.where().eq("is_processing", false)
                    .and().eq("feed_id", mFeedId).and()
                    .ge("timestamp",
                            (latestScreenshot != null ? latestScreenshot.getTimeStamp() : System.currentTimeMillis())
                                    - TimeUnit.MINUTES.toMillis(2));
            updateBuilder.update();


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }
}
