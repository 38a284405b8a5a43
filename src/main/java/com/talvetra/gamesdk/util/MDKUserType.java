/*
 * Stored in AccountManager; a null there, not a value of this type, means nobody is signed in.
 */
package com.talvetra.gamesdk.util;

/**
 * How the signed-in user logged in: a quick (guest) login, or a quick login that has since bound a
 * phone number.
 */
public enum MDKUserType {
	MDKUserTypeQuickLogin, MDKUserTypeQuickLoginBind
}
