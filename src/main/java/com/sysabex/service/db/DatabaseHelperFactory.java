/*
 * Keeps one process-wide DatabaseHelper. createHelper must run before getHelper, which otherwise
 * returns null. releaseHelper returns the helper to OpenHelperManager and clears it, so the next
 * createHelper gets a new one.
 */
package com.sysabex.service.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DatabaseHelperFactory {
	
	private static DatabaseHelper mDatabaseHelper;

	public static DatabaseHelper getHelper(){
		return mDatabaseHelper;
	}

    public static void createHelper(Context context){
        if (mDatabaseHelper == null) {
            mDatabaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
	}

    public static void releaseHelper(){
        OpenHelperManager.releaseHelper();
        mDatabaseHelper = null;
	}
}
