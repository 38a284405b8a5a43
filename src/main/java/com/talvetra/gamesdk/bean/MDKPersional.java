/*
 * Mutable bean filled by PersonalInfoParser and shared through MDKMomo.persional; each field stays
 * null or 0 until it is set.
 */
package com.talvetra.gamesdk.bean;

import com.talvetra.gamesdk.util.MDKSexType;

/**
 * The signed-in user's profile as the SDK's server returns it.
 */
public class MDKPersional {
	private String userId = null;
	private String name = null;
	/**
	 * Stays 0 until set, so an unfilled profile looks the same as age 0.
	 */
	private int age = 0;
	private MDKSexType sexType = null;
	/**
	 * The setter stores the array as given, so the caller and this bean share it.
	 */
	private String[] smallPhotoUrls = null;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public MDKSexType getSexType() {
		return sexType;
	}

	public void setSexType(MDKSexType sexType) {
		this.sexType = sexType;
	}

	public String[] getSmallPhotoUrls() {
		return smallPhotoUrls;
	}

	public void setSmallPhotoUrls(String[] smallPhotoUrls) {
		this.smallPhotoUrls = smallPhotoUrls;
	}
}
