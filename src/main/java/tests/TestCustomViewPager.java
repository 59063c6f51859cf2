/*
 * Keeps an ordered list of TabControl tabs and shows one tab's fragment at a time in a container
 * through the FragmentManager, much like a pager. List positions drive getItem and the lookups by
 * URL or title. current holds the fragment last shown, which setCurrentItem and removeItem rely
 * on.
 */
package tests;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.zalbera.browsers.BasePageData;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.WebFragment;

import java.util.ArrayList;
import java.util.Iterator;

import renlalin.basewebview.TabControl;

public class TestCustomViewPager {
	private ArrayList<TabControl> list = new ArrayList<>();
DataTag mData;
FragmentManager manager;
int containerId;
Fragment current;
public TestCustomViewPager(DataTag mData,FragmentManager manager,int id) {
	super();
	this.mData = mData;
	this.manager = manager;
	containerId = id;
	}


public void RestoreTabFromSnapShots() {
}

/**
 * Open tabs are inserted at posision, shifting later tabs right; closed tabs go to the end.
 * posision must lie within 0..size, or ArrayList throws.
 */
public Fragment Add(TabControl control, int posision) {
	if (control.isOpen)
		list.add(posision, control);
	else
	{
		list.add( control);
		}
	return control.getFragment();
	}


/**
 * Adds nothing when the bundle is null. Otherwise the tab's fragment is cast to WebFragment,
 * marked recreated and given the bundle as its arguments.
 */
public void Add(TabControl control, Bundle b, int postion)
{
	if(b !=null)
	{

		WebFragment wf = (WebFragment) Add(control,postion);
		wf.setState(WebFragment.State.recreated);
		wf.setArguments(b);
		}

	}




public Fragment getItem(int arg0) {

	return list.get(arg0).getFragment();
	}


public int getCount() {
	return list.size();
	}




/**
 * A removal is committed only when this tab's fragment is the one on screen; any other tab is just
 * dropped from the list.
 */
public void removeItem(TabControl remove) {
	 list.remove(remove);
	 if(current == remove.getFragment())
	 {
manager.beginTransaction().remove(current).commit();
current = null;
		 }
	}

public void removeAllFragments()
{
	 if (list != null) {
			Iterator<TabControl> iter = list.iterator();
			while (iter.hasNext()) {
				TabControl tc = iter.next();
				manager.beginTransaction().remove(tc.getFragment()).commit();
				}

			list.clear();

			}

	}





public TabControl getTabItem(int position) {

	return list.get(position);
	}



public int getPositionTab(TabControl currentTab) {
	return 	list.indexOf(currentTab);
	}



/**
 * Linear scan that returns the first tab whose URL equals url, or -1. For example, tabs A, B, C
 * with B matching give 1. url must be non-null.
 */
public int getPositionUrl(String url) {
	int count = -1,position = 0;

	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		if (url.equals(tc.getUrl())) {
			return position;
			}
		position++;
		}

	return count;
	}



public int getPositionTitle(String title) {
	int count = -1,position = 0;
	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		if (title.equals(tc.getTitle())) {
			return position;
			}
		position++;
		}
	return count;
	}



public ArrayList<String> getUrlList() {
	ArrayList<String> array = new ArrayList<String>();
	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		array.add(tc.getUrl());
		}
	return array;
}




public ArrayList<String> getTitleList() {
	ArrayList<String> array = new ArrayList<String>();
	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		array.add(tc.getTitle());
		}
	return array;
	}




public ArrayList<BasePageData> getListPagesBaseData() {
	ArrayList<BasePageData> array = new ArrayList<BasePageData>();
	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		array.add(tc.getPageBaseData());
		}
		return array;

	}



public void restoreStateTabs(DataTag dataTag) {
	Iterator<TabControl> iter = list.iterator();
	while (iter.hasNext()) {
		TabControl tc = iter.next();
		tc.restoreState(dataTag);
		}

	}

/**
 * Replaces the list without removing any fragments from the manager or clearing current.
 */
public void reset() {
	list = new ArrayList<>();
	}



/**
 * The first call adds a fragment to the empty container; later calls replace whatever is shown.
 * current keeps the committed instance because removeItem compares by identity.
 */
public void setCurrentItem(int position)
{

	if(current == null)
	{
	manager.beginTransaction().add(containerId, getItem(position)).commit();
			current = getItem(position);
		}
	else
	{
		current = getItem(position);
	manager.beginTransaction().replace(containerId, current).commit();
		}

	}

}
