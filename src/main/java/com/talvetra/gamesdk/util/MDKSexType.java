/*
 * The two values PersonalInfoParser chooses from the reply's sex field.
 */
package com.talvetra.gamesdk.util;

public enum MDKSexType {
	Male, Female
}
