/*
 * Keeps one process-wide login type, shared through getInstance; MDKMomo reads it and clears it on
 * logout.
 */
package com.talvetra.gamesdk.api;

import com.talvetra.gamesdk.util.MDKUserType;

/**
 * Holds how the signed-in user logged in; null until sign-in sets it and after logout.
 */
public class AccountManager {
	private static final AccountManager instance = new AccountManager();
	private MDKUserType userType = null;

	public static AccountManager getInstance() {
		return instance;
	}

	public MDKUserType getUserType() {
		return userType;
	}

	public void setUserType(MDKUserType userType) {
		this.userType = userType;
	}
}
