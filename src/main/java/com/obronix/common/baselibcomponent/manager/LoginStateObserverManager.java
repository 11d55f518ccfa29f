/*
 * Process-wide registry of listeners told when the user logs out, reached through the single
 * instance held by a Singleton whose create builds it.
 */
package com.obronix.common.baselibcomponent.manager;

import com.obronix.common.baselibcomponent.listener.LoginStateListener;
import com.obronix.common.baselibcomponent.util.Singleton;

import java.util.ArrayList;

public class LoginStateObserverManager {

	public static LoginStateObserverManager getInstance(){
		return singleton.get();
	}

	private static Singleton<LoginStateObserverManager> singleton = new Singleton<LoginStateObserverManager>() {
		@Override
		protected LoginStateObserverManager create() {
			return new LoginStateObserverManager();
		}
	};

	/**
	 * Duplicates are allowed, so a listener added twice is notified twice.
	 */
	private ArrayList<LoginStateListener> loginStateListeners = new ArrayList<LoginStateListener>();

	public void addLoginStateListener(LoginStateListener listener) {
		loginStateListeners.add(listener);
	}

	public void clear() {
		loginStateListeners.clear();
	}

	public void notifyAllLoginOut() {
		if (loginStateListeners.size() > 0) {
			// Notifies in insertion order, over a copy taken before the first call.
			ArrayList<LoginStateListener> snapshot = new ArrayList<LoginStateListener>(loginStateListeners);
			for (int i = 0; i < snapshot.size(); i++) {
				snapshot.get(i).onLoginOut();
			}
		}
	}

	public void removeStateListener(LoginStateListener listener) {
		// remove drops only the first matching entry, so a duplicate added earlier stays
		// registered.
		if (loginStateListeners.contains(listener)) {
			loginStateListeners.remove(listener);
		}
	}
}
