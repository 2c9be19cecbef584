/*
 * Looks up entries in the test schema stored for the current app: a priority's color and name by
 * id, a status by id, and the first intermediate status. Each method gets the Storage for
 * UberService's app id and walks the schema's list in order, stopping at the first match. It falls
 * back to gray or null when the storage, schema, list or match is missing. UberService.instance()
 * must be non-null, or every method throws a NullPointerException.
 */
package com.sysabex.service;

import android.graphics.Color;
import android.support.annotation.Nullable;

import com.sysabex.service.model.TestProperty;
import com.sysabex.service.model.TestStatus;
import com.sysabex.service.storage.Storage;
import com.sysabex.service.storage.StorageManager;

import java.util.Iterator;

public class RequirementHelper {
	
	/**
	 * Uses the first property whose id matches. Its color string goes through Color.parseColor, so
	 * #12AB34 parses but an unknown color name throws IllegalArgumentException.
	 */
	public static int getPriorityColor(int testPriority){
        int color = Color.GRAY;
        
        // Storage is kept per app id; a null storage leaves the color gray.
        Storage st = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
        
        if(st != null && st.getTestSchema()!=null && st.getTestSchema().getProperties() != null){
            Iterator<TestProperty> iter = st.getTestSchema().getProperties().iterator();
            while (iter.hasNext()) {
                TestProperty prop = iter.next();
                if (prop.getId() == testPriority) {
                    color = Color.parseColor(prop.getColor());
                    break;
                }
            }
        }
        
        return color;
    }
	
	@Nullable
	public static String getPriorityText(int testPriority){
        // Stays null when no property matches, so callers must check the result.
        String priorityText = null;
        
        Storage st = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
        
        if(st != null && st.getTestSchema()!=null && st.getTestSchema().getProperties() != null){
            Iterator<TestProperty> iter = st.getTestSchema().getProperties().iterator();
            while (iter.hasNext()) {
                TestProperty prop = iter.next();
                if (prop.getId() == testPriority) {
                    priorityText = prop.getName();
                    break;
                }
            }
        }
        return priorityText;
    }
	
	@Nullable
    public static TestStatus findTestStatusById(int selectedTestStatus){
        
        // When several statuses share an id, the first in list order wins.
        TestStatus testStatus = null;
        Storage st = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());
        
        if(st != null && st.getTestSchema()!=null && st.getTestSchema().getStatuses() != null){
            Iterator<TestStatus> iter = st.getTestSchema().getStatuses().iterator();
            while (iter.hasNext()) {
                TestStatus status = iter.next();
                if (selectedTestStatus == status.getId()) {
                    testStatus = status;
                    break;
                }
            }
        }
        
        return testStatus;
    }
	
	public static TestStatus findIndeterminateStatus() {

		// Picks the first status whose isIntermediate is true, in list order; the result is null
		// when no status has it.
		TestStatus indeterminateStatus = null;
		Storage st = StorageManager.getInstance().getStorage(UberService.instance().getAppInfo().getAppId());

		if (st != null && st.getTestSchema() != null && st.getTestSchema().getStatuses() != null) {
			Iterator<TestStatus> iter = st.getTestSchema().getStatuses().iterator();
			while (iter.hasNext()) {
				TestStatus status = iter.next();
				if (status.isIntermediate()) {
					indeterminateStatus = status;
					break;
				}
			}
		}

		return indeterminateStatus;
	}

}
