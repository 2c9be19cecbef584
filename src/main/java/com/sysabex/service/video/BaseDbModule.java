package com.sysabex.service.video;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.sysabex.common.features.modules.BaseVideoModule;

/**
 * Gives database modules access to the ORMLite helper passed in at construction.
 */
abstract class BaseDbModule<T, P> extends BaseVideoModule<T, P> {

    private OrmLiteSqliteOpenHelper helper;

    public BaseDbModule(OrmLiteSqliteOpenHelper helper) {
        this.helper = helper;
    }

    protected OrmLiteSqliteOpenHelper getHelper() {
        return helper;
    }

    /**
     * Always returns null; subclasses get their Dao through getHelper.
     */
    protected Dao getDao() {
        return null;
    }

}
