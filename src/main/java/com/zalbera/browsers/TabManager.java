/*
 * Holds a fragment manager and a title list behind a private constructor. positionTabNow is
 * private and is never assigned in this class, so getPositionTabNow returns -1.
 */
package com.zalbera.browsers;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import renlalin.accessories.UrlsArrayList;

public class TabManager {
	int container;
	DataTag data;
	FragmentManager manager;
	private static int positionTabNow = -1;
	Context context;

	public UrlsArrayList<String> mTitle = new UrlsArrayList<String>();

	private TabManager(FragmentManager manager) {
		this.manager = manager;
	}

	public void ReplaceTabs() {

	}

	public void removeTab() {

	}

	public static int getPositionTabNow() {
		return positionTabNow;
	}

}
