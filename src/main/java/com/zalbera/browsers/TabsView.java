/*
 * Feeds browser tabs to a ViewPager as a FragmentStatePagerAdapter, with each page being the
 * fragment of a TabControl. The tab list and the last created adapter are static, so tabs survive
 * a new adapter being built, and the constructor redraws when it inherits a non-empty list. Every
 * change to the list calls notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so the
 * pager rebuilds all its pages each time. The static getData falls back to snapshot pages loaded
 * once from SnapShotsManager when no adapter exists.
 */
package com.zalbera.browsers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renlalin.storagmanager.SnapShotsManager;

import java.util.ArrayList;
import java.util.List;

import renlalin.basewebview.TabControl;

public class TabsView extends FragmentStatePagerAdapter {

	private static ArrayList<TabControl> list = new ArrayList<TabControl>();
	private static TabsView instance = null;
	static boolean isSnapshotsAlready = false;
	private static ArrayList<BasePageData> pageList = new ArrayList<BasePageData>();
	FragmentManager manager;
	@SuppressWarnings("unused")
	private FacebookRegister registerFragment = new FacebookRegister();

	public TabsView(FragmentManager fm, DataTag data) {
		super(fm);
		instance = this;
		manager = fm;
		if (list.size() > 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Without an adapter, snapshot pages are converted once into pageList, and that same list is
	 * returned afterwards.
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

	/**
	 * Behaves like the two-argument constructor; tb is not used.
	 */
	public TabsView(FragmentManager fm, DataTag data, TabsView tb) {
		this(fm, data);
	}

	public void onRestoreState(boolean isStateSaved) {
		notifyDataSetChanged();
	}

	/**
	 * Open tabs are inserted at sampleType, which serves as the index and must lie between 0 and
	 * the list size; other tabs are appended.
	 */
	public Fragment Add(TabControl fragment, int sampleType) {

		if (fragment.isOpen) {
			list.add(sampleType, fragment);
		} else {
			list.add(fragment);
		}
		notifyDataSetChanged();
		return fragment.getFragment();
	}

	public void Add(TabControl w, Bundle b, int sampleLink) {
		if (b != null) {
			WebFragment wf = (WebFragment) Add(w, sampleLink);
			wf.setState(WebFragment.State.recreated);
			wf.setArguments(b);
		}
	}

	@Override
	public Fragment getItem(int i) {
		return list.get(i).getFragment();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void removeItem(TabControl fragment) {
		list.remove(fragment);
		notifyDataSetChanged();
	}

	/**
	 * POSITION_NONE tells the pager that no existing page keeps its place, so after any change
	 * every page fragment is recreated from getItem.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Each tab's fragment is removed in its own committed transaction, then the list is emptied
	 * and the pager refreshed.
	 */
	public void removeAllFragments() {
		if (list != null) {
			for (TabControl wf : list) {
				manager.beginTransaction().remove(wf.getFragment()).commit();
			}
			list.clear();
			notifyDataSetChanged();
		}
	}

	public TabControl getTabItem(int position) {
		return list.get(position);
	}

	public int getPositionTab(TabControl fragment) {
		return list.indexOf(fragment);
	}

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

	public ArrayList<String> getUrlList() {
		ArrayList<String> arr = new ArrayList<String>();
		for (TabControl wf : list) {
			arr.add(wf.getUrl());
		}
		return arr;
	}

	public ArrayList<String> getTitleList() {
		ArrayList<String> arr = new ArrayList<String>();
		for (TabControl wf : list) {
			arr.add(wf.getTitle());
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

	/**
	 * Swaps in an empty list and refreshes the pager, without removing existing fragments from the
	 * FragmentManager.
	 */
	public void reset() {
		list = new ArrayList<TabControl>();
		notifyDataSetChanged();
	}
}
