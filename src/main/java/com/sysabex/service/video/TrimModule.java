package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.sysabex.common.db.model.Screenshot;
import com.sysabex.service.model.Trim;
import com.sysabex.service.model.TrimEnum;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Deletes screenshots and their files by the chosen criterion, never touching screenshots marked
 * as processing. Returns true only when something was deleted, or for TRIM_BY_AMOUNT.
 */
public class TrimModule extends BaseDbModule<Boolean, Trim> {

    /**
     * Only TRIM_BY_TIME reads this.
     */
    private String mFeedId;

    public TrimModule(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    public void setFeedId(String feedId) {
        mFeedId = feedId;
    }

    @Override
    public Boolean doAction(Trim param) {
        boolean result = false;

        try {
            Dao<Screenshot, ?> screenshotDao = getHelper().getDao(Screenshot.class);
            QueryBuilder<Screenshot, ?> queryBuilder = screenshotDao.queryBuilder();

            // A null argument falls back to a default Trim.
            if (param == null) {
                param = new Trim();
            }


            TrimEnum trimMethod = param.getTrimMethod();
            String trimValue = param.getValue();
            switch (trimMethod) {
                case TRIM_BY_TIME:
                    // The value is in minutes: "30" deletes the feed's screenshots older than now
                    // minus 1800000 ms. A non-numeric value throws NumberFormatException, which
                    // the SQLException handler does not catch.
                    long cutoffTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(Integer.valueOf(trimValue));
                    queryBuilder.where().eq("feed_id", mFeedId)
                            .and().lt("timestamp", cutoffTime)
                            .and().eq("is_processing", false);
                    break;
                case TRIM_BY_FEED_ID:
                    queryBuilder.where().eq("feed_id", trimValue)
                            .and().eq("is_processing", false);
                    break;
                case TRIM_BY_AMOUNT:
                    // Returns true without deleting anything.
                    return true;
                case TRIM_BY_ACTION_ID:
                    // The value must parse as a long.
                    queryBuilder.where().eq("action_id", Long.valueOf(trimValue))
                            .and().eq("is_processing", false);
                    break;
            }

            List<Screenshot> screenshots = queryBuilder.query();

            if (screenshots != null && screenshots.size() > 0) {
                // Rows are deleted before files, so a failed delete leaves every file in place.
                screenshotDao.delete(screenshots);
                for (Screenshot screenShot : screenshots) {
                    screenShot.deleteFile();
                }
                result = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
}
