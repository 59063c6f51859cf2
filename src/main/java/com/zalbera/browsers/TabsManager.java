/*
 * Keeps the open browser tabs as TabControl objects in an ordered list and shows one of them by
 * placing its layout in a LinearLayout container. The constructor stores itself in a static
 * instance, and the static getters getData, getCount, getUrlList and getTitleList read the live
 * list through it. Before any instance exists, they fall back to pages loaded once from
 * SnapShotsManager. currentTab is static and tracks which tab's layout is in the container, so
 * setCurrentItem and removeItem must keep it and the container in step.
 */
package com.zalbera.browsers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renlalin.storagmanager.SnapShotsManager;

import java.util.ArrayList;
import java.util.List;

import renlalin.basewebview.TabControl;

public class TabsManager {

	private ArrayList<TabControl> list = new ArrayList<TabControl>();
	LinearLayout manager;
	int containerId;
	private static TabsManager instance = null;
	private static boolean isSnapshotsAlready = false;
	private static ArrayList<BasePageData> pageList = new ArrayList<BasePageData>();
	private static TabControl currentTab;
	int currentPosition;

	public static class Tab {

		private String url;
		private String title;

		void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	public TabsManager(DataTag data, LinearLayout manager, int containerId) {
		this.manager = manager;
		this.containerId = containerId;
		instance = this;
	}

	/**
	 * Without a live manager, saved snapshot pages are converted to BasePageData once and cached
	 * in pageList. Later calls return that same list without reading the snapshots again.
	 */
	public static ArrayList<BasePageData> getData(Context context) {
		if (instance != null)
			return instance.getListPagesBaseData();
		else {
			if (!isSnapshotsAlready) {
				List<WebPage> pages = SnapShotsManager.getPages(context);
				for (WebPage page : pages) {
					BasePageData base = new BasePageData();
					base.icon = page.icon;
					base.title = page.getmTitle();
					base.url = page.getUrl();
					pageList.add(base);
				}
				isSnapshotsAlready = true;
			}
			return pageList;
		}
	}

	public void RestoreTabFromSnapShots() {

	}

	/**
	 * Open tabs are inserted at position, which must lie between 0 and the list size; other tabs
	 * go to the end. Returns the tab's fragment.
	 */
	public Fragment Add(TabControl fragment, int position) {
		if (fragment.isOpen) {
			list.add(position, fragment);
		} else {
			list.add(fragment);
		}
		return fragment.getFragment();
	}

	/**
	 * Acts only when a saved bundle is present. The tab's fragment must be a WebFragment, and it
	 * is marked recreated with the bundle as its arguments.
	 */
	public void Add(TabControl w, Bundle b, int sampleLink) {
		if (b != null) {
			WebFragment wf = (WebFragment) Add(w, sampleLink);
			wf.setState(WebFragment.State.recreated);
			wf.setArguments(b);
		}
	}

	public TabControl getItem(int position) {
		return list.get(position);
	}

	public static int getCount() {
		return instance != null ? instance.list.size() : pageList.size();
	}

	public void removeItem(TabControl fragment) {
		list.remove(fragment);
		// Clearing the container and currentTab when the shown tab is removed makes the next
		// setCurrentItem take its first-time path.
		if (currentTab == fragment) {
			manager.removeAllViews();
			currentTab = null;
		}
	}

	public void removeAllFragments() {
		if (list != null) {
			for (TabControl wf : list) {
				manager.removeAllViews();
			}
			list.clear();
		}
	}

	public TabControl getTabItem(int position) {
		TabControl tab = null;
		// Returns null for an out-of-range position instead of throwing, unlike getItem.
		try {
			tab = list.get(position);
		} catch (Exception e) {
		}
		return tab;
	}

	public int getPositionTab(TabControl fragment) {
		return list.indexOf(fragment);
	}

	/**
	 * Returns the index of the first tab whose URL equals url, or -1.
	 */
	public int getPositionUrl(String url) {
		int count = 0;
		for (TabControl wf : list) {
			if (url.equals(wf.getUrl()))
				return count;
			count++;
		}

		return -1;
	}

	public int getPositionTitle(String title) {
		int count = 0;
		for (TabControl wf : list) {
			if (title.equals(wf.getTitle()))
				return count;
			count++;
		}

		return -1;
	}

	public static ArrayList<String> getUrlList(Context context) {
		ArrayList<String> arr = new ArrayList<String>();
		if (instance != null) {
			for (TabControl wf : instance.list) {
				arr.add(wf.getUrl());
			}
		} else {
			for (BasePageData item : getData(context)) {
				arr.add(item.url);
			}
		}
		return arr;
	}

	public static ArrayList<String> getTitleList(Context context) {
		ArrayList<String> arr = new ArrayList<String>();
		if (instance != null) {
			for (TabControl wf : instance.list) {
				arr.add(wf.getTitle());
			}
		} else {
			for (BasePageData item : getData(context)) {
				arr.add(item.title);
			}
		}
		return arr;
	}

	public ArrayList<BasePageData> getListPagesBaseData() {
		ArrayList<BasePageData> arr = new ArrayList<BasePageData>();
		for (TabControl control : list) {
			arr.add(control.getPageBaseData());
		}
		return arr;
	}

	public void restoreStateTabs(DataTag data) {
		for (TabControl control : list) {
			control.restoreState(data);
		}
	}

	public void reset() {
		// Replaces the list without touching the container or currentTab.
		list = new ArrayList<TabControl>();
	}

	@SuppressLint("NewApi")
	public void setCurrentItem(int position) {
		// The first tab shown is simply added. Later switches empty the container and also detach
		// the new tab's layout from any former parent, because Android refuses to add a view that
		// already has a parent.
		if (currentTab == null) {
			manager.addView(getItem(position).getTabLayout());
			currentTab = getItem(position);
		} else {
			currentTab.getWebView();
			manager.removeAllViews();
			currentTab = getItem(position);
			LinearLayout tl = getItem(position).getTabLayout();
			if (tl.getParent() != null) {
				ViewGroup group = (ViewGroup) tl.getParent();
				group.removeAllViews();
			}
			manager.addView(tl);

		}
	}

	/**
	 * Matches tabs by their numeric id and returns the first matching index, or -1.
	 */
	public int getPositionUUD(int sampleLink) {
		int count = 0;
		for (TabControl wf : list) {
			if (sampleLink == wf.getId())
				return count;
			count++;
		}

		return -1;
	}
}
