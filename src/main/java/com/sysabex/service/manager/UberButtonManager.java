/*
 * Keeps one lazily created instance that maps each app ID to its own UberState, creating a state
 * the first time an ID is asked for and returning that same object afterwards. initialize only
 * stores the given UberView in a field.
 */
package com.sysabex.service.manager;

import com.sysabex.service.views.UberView;

import java.util.HashMap;
import java.util.Map;

public class UberButtonManager {

	private static volatile UberButtonManager instance;

	private Map<String, UberState> uberStateMap = new HashMap<String, UberState>();

    private UberView mUberView;

	private UberButtonManager() {
	}

	/**
	 * Double-checked locking: the second null check inside the lock stops two threads that both
	 * saw null from each building an instance, and volatile makes the finished instance visible to
	 * other threads.
	 */
	public static UberButtonManager getInstance() {
		if(instance == null) {
			synchronized(UberButtonManager.class) {
				if(instance == null) {
					instance = new UberButtonManager();
				}
			}
		} 
		return instance;
	}

    public void initialize(final UberView uberView){
        this.mUberView = uberView;
    }

	/**
	 * A null appID is a valid HashMap key, so it gets its own shared state like any other ID.
	 */
	public UberState getUberState(String appID) {
        UberState uberState = null;
		if (uberStateMap != null) {
			uberState = uberStateMap.get(appID);
			if (uberState == null) {
				uberState = new UberState();
				uberStateMap.put(appID, uberState);
			}
		}
		return uberState;
	}
}
