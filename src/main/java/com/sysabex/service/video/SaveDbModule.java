package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.sysabex.common.db.model.Screenshot;

import java.sql.SQLException;

/**
 * Inserts a screenshot row and returns its generated id.
 */
class SaveDbModule extends BaseDbModule<Integer, Screenshot> {

    public SaveDbModule(OrmLiteSqliteOpenHelper helper) {
        super(helper);
    }

    @Override
    public Integer doAction(Screenshot param) {
        // Stays 0 when the insert or getId throws, for example with a null screenshot.
        int rowId = 0;
        try {
            Dao<Screenshot, ?> dao = getHelper().getDao(Screenshot.class);
            dao.create(param);
            rowId = param.getId();

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return rowId;
    }

}
