/*
 * Coordinates a browser's open tabs with the address bar, history, bookmarks, page ratings and the
 * comment slider. The current TabControl, its index and the current URL are static, so whichever
 * instance last ran showPageNum decides what refresh, share, bookmark and rating calls act on. Tab
 * changes go through TabsManager: the add methods build a TabControl, insert it and call
 * showPageNum, which pauses the old tab and reads positionViewNow back from the pager. removeTab
 * shows a neighbour before destroying the tab, and intents and history or home results either
 * reuse a tab already showing the same URL or open a new one.
 */
package com.zalbera.browsers;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.user.manager.RegisterActvity;
import com.renlalin.storagmanager.BookmarkMAnager;
import com.renlalin.storagmanager.HistoryManager;
import com.renlalin.storagmanager.SnapShotsManager;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;
import cyvedex.sociel.manager.Sharing;

import renlalin.basewebview.TabControl;
import renlalin.basewebview.URLCreator;
import renlalin.comments.core.AddWaap;
import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.PageData;
import renlalin.ui.controls.SliderControl;

/**
 * Shared browser state that connects the activity, the tabs and the
 * comment controls.
 */
public class DataTag {
	HistoryManager history;
	BookmarkMAnager bookmarkManager;
	/**
	 * Index of currentTab in the pager; it is re-read from pager.getPositionTab after every show
	 * or remove, so it follows index shifts caused by inserts and removals.
	 */
	protected static int positionViewNow = 0;
	/**
	 * Set by refrehAdress and read by the refresh, share and bookmark methods.
	 */
	protected static String currentUrl;
	/**
	 * Static and replaced by each constructor, so the static setAdapter methods reach the slider
	 * of the most recently built instance.
	 */
	protected static SliderControl controls;
	public static String destoried;
	static TabControl currentTab;
	protected MainActivity mActivity;
	/**
	 * Built in initCoverView and handed out statically so rating controls can report changes
	 * without holding a DataTag.
	 */
	private static PageData.OnRatingChanged ratingPageChangedListener;
	TextView urlString;
	protected MenuBarControls menubarControls;
	static int pagerId = 1;
	int progrss;
	private MenuIframe iframe;

	public static TabControl getCurrentTab() {
		return currentTab;
	}

	public static int getPositionViewNow() {
		return positionViewNow;
	}

	/**
	 * Sets up only the slider, history, bookmarks and rating listener; urlString, menubarControls,
	 * iframe and pager stay null on this path, and the data argument is not read.
	 */
	public DataTag(MainActivity activity, DataTag data) {
		mActivity = activity;
		controls = new SliderControl(mActivity, this);
		history = HistoryManager.getInstance(mActivity.getApplicationContext());
		bookmarkManager = BookmarkMAnager.getInstance(mActivity
				.getApplicationContext());
		initCoverView();
	}

	@SuppressLint("NewApi")
	public DataTag(MainActivity activity, MenuBarControls menubar,
			MenuIframe iframe) {
		this.iframe = iframe;
		mActivity = activity;
		this.menubarControls = menubar;
		urlString = menubar.urlsearch;
		controls = new SliderControl(mActivity, this);
		history = HistoryManager.getInstance(mActivity);
		bookmarkManager = BookmarkMAnager.getInstance(mActivity);
		initCoverView();
		LinearLayout tabContainer = mActivity.linearLayout1;
		// The container is emptied before TabsManager is created so the pager starts without
		// leftover tab views.
		tabContainer.removeAllViews();
		pager = new TabsManager(this, tabContainer, mActivity.getContainerID());
	}

	public void refreshPage() {
		currentTab.loadUrl(currentUrl);
	}

	public void refreshComment() {
		currentTab.refreshComment();
	}

	public void refrehAdress(String url) {
		urlString.setText(url);
		currentUrl = url;
	}

	public void onProgressUpdate(int progress) {
		this.progrss = progress;
	}

	public void shareCurrentUrl() {
		String title = currentTab.getTitle();
		String url = DataTag.currentUrl;
		Sharing.shareTextUrl(mActivity, title + "\n" + url);
	}

	public void addNewWindowPage() {
		// A null URL means the new tab loads nothing on creation; both flags true insert it after
		// the current tab and show it.
		addMorePage(null, true, true);
	}

	public void addMorePage(boolean show, boolean isOpened) {
		addMorePage("http://google.com", show, isOpened);
	}

	public void addMorePage(String url, boolean show, boolean isOpened) {
		addMorePage(url, null, show, isOpened);
	}

	public void setPositionTitle(TabControl tab, String title) {
		// Records the page in history once its title is known; any exception is logged to Flurry
		// by its class name instead of propagating to the caller.
		try {
			history.addUrl(tab.getWebView().getUrl(), title);
		} catch (Exception e) {
			FlurryAgent.logEvent(e.getClass().getName());
		}
	}

	public boolean canGoBack() {
		// ifGoBack(false) only asks whether the tab has history. If it has none, a tab opened from
		// another tab (isOpen) that is not at index 0 is closed and true is returned, so the back
		// press is consumed. Otherwise false lets the activity handle back. Example: tab 2 with no
		// history is removed, and removeTab shows tab 1.
		boolean canBack = true;
		if (currentTab != null) {

			if (!currentTab.ifGoBack(false)) {
				if (currentTab.isOpen && DataTag.positionViewNow > 0) {
					currentTab.ifGoBack(true);
					removeTab(positionViewNow, null);
				} else {
					canBack = false;
				}
			}

		} else
			canBack = false;
		return canBack;

	}

	public static void setAdapter(CommentListAdapter adapter) {
		// Comment adapters always go to slider list 0; the overload below also passes a comment id
		// to scroll to.
		controls.setListAdapter(0, adapter, null);
	}

	public static void setAdapter(CommentListAdapter adapter,
			String moveToCommentId) {
		controls.setListAdapter(0, adapter, moveToCommentId);
	}

	public void onCurrentTabLoading() {
		controls.removeAdapter();
		iframe.onPageStart();
	}

	public void setRegisteration() {
		// The user image refresh runs 3 seconds later on the calling thread's looper.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				DataTag.controls.UpdateUserImage(false);
			}
		}, 3000);
	}

	public static String getCurrentUrl() {
		return currentUrl;
	}

	public void addHistoryTab() {
		// Request code 90 identifies the history result when it comes back to the activity.
		mActivity.startActivityForResult(new Intent(mActivity,
				HistoryActivity.class), 90);
		mActivity.overridePendingTransition(R.anim.to_left_in,
				R.anim.to_left_out);
	}

	public void addBookmark() {

		if (bookmarkManager != null) {
			bookmarkManager.addUrl(currentUrl, currentTab.getTitle());
		}
	}

	public void addOrRemoveBookmark(boolean add) {
		// Both branches are keyed on currentUrl, so they act on the URL last set through
		// refrehAdress.
		if (add)
			bookmarkManager.addUrl(currentUrl, currentTab.getTitle());
		else
			bookmarkManager.remove(currentUrl);
	}

	public void showBookmarks() {
		mActivity.startActivityForResult(new Intent(mActivity,
				BookmarkActivity.class), 100);
		mActivity.overridePendingTransition(R.anim.to_right_in,
				R.anim.to_right_out);
	}

	public void MoveHomeToFront() {
		Intent intent = new Intent(mActivity, RegisterActvity.class);
		// REORDER_TO_FRONT brings an existing RegisterActvity forward instead of stacking a new
		// one; the main_activity extra is sent empty.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("main_activity", "");
		mActivity.startActivity(intent);
	}

	public static PageData.OnRatingChanged getRatingPageChangedListener() {
		return ratingPageChangedListener;
	}

	public static PageData getCurrentPageData() {
		// Returns null when no tab has been shown yet.
		return currentTab != null ? currentTab.getPageData() : null;
	}

	private void initCoverView() {

		ratingPageChangedListener = new PageData.OnRatingChanged() {

			@Override
			public PageData RatingChange(int change) {
				final PageData page = currentTab.getPageData();
				final String urlId = page.getUrlId();
				// The server is contacted only when setUserLike reports a change; otherwise the
				// page is returned as is.
				if (page.setUserLike(change)) {
					JsonHttpResponseHandler result = new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							// urlId was captured before the request. If the PageData now holds
							// another URL id, the returned rating id is dropped instead of being
							// attached to the wrong page.
							if (urlId.equals(page.getUrlId())) {
								page.setLikeId(response.optString("_id"));
							}
						}

						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);

						}

						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);

						}

					};
					String state;
					// -1 maps to none and 1 to like; any other value, such as 0 or 2, is sent as
					// dislike.
					if (change == -1)
						state = "none";
					else if (change == 1)
						state = "like";
					else
						state = "dislike";

					// With no stored like id a rating is created; otherwise the existing one is
					// updated along with the previous state.
					if (page.getLikeId() == null)
						CommentsServer.createUrlRating(page.getUrlId(), state,
								result);
					else
						CommentsServer.updateUrlRating(page.getUrlId(), state,
								page.getLastLikeState(), page.getLikeId(),
								result);
					FlurryAgent.logEvent("Change page rating");
				}

				return page;

			}

		};
	}

	/**
	 * Rebuilds one tab per saved page in saved order and shows the last page whose state flag is
	 * set. It returns true only when at least one page was restored. An empty or null list resets
	 * the store; an exception resets it, opens a single default tab and still returns false.
	 */
	public boolean restoreSnapShots() {

		boolean restored = false;
		try {
			ArrayList<WebPage> pages;
			pages = (ArrayList<WebPage>) SnapShotsManager.getPages(mActivity);
			if (pages != null && pages.size() > 0) {
				int counter = 0;
				int current = -1;
				for (WebPage webPage : pages) {
					addMorePageSnapShots(webPage.getUrl(), webPage, false);
					if (webPage.state)
						current = counter;
					counter++;
				}
				if (current > -1)
					showPageNum(current);
				restored = true;
			} else
				SnapShotsManager.reset(mActivity);
		} catch (Exception e) {
			SnapShotsManager.reset(mActivity);
			createFirstWeb("http://google.co.il");
		}
		return restored;

	}

	/**
	 * Search text goes to history only when URLCreator classifies the input as a search, even when
	 * there is no tab to load it in.
	 */
	public void refreshCurrentTabUrl(MenuIframe MenuIFrame, String newUrl) {
		if (currentTab != null)
			currentTab.loadUrl(URLCreator.getSImpleUrlOrGoogleSearch(newUrl));
		if (URLCreator.getFormat(newUrl) == URLCreator.UrlFormat.search) {
			if (history != null)
				history.addSearch(newUrl);
		}
	}

	public static AddWaap.OnCommentSend sendingComment(UUID uuid) {
		// The current tab is tagged with the comment's id and returned as the send callback, so a
		// tab must already be shown.
		currentTab.setCommentMuuid(uuid);
		return currentTab;
	}

	public void onActivityPause() {
		if (currentTab != null) {
			currentTab.onPause();
			// WebView.pauseTimers pauses timers for every WebView in the process, not only this
			// tab; onActivityResume reverses it.
			currentTab.getWebView().pauseTimers();
		}
	}

	public void onActivityStop() {

	}

	public void onActivityResume() {

		if (currentTab != null) {
			currentTab.setShowing(true);
			currentTab.getWebView().resumeTimers();

		}
	}

	/**
	 * The action bar is shown again when the custom view closes; onShowCustomView hides it while
	 * the custom view is displayed.
	 */
	public void onHideCustomView() {
		showActionBar();
	}

	public void onShowCustomView() {
		hideActionBar();
	}

	private void hideActionBar() {
		ActionBar action = mActivity.getSupportActionBar();
		if (action != null) {
			action.hide();
		}
	}

	@SuppressLint("NewApi")
	private void showActionBar() {
		ActionBar action = mActivity.getSupportActionBar();
		if (action != null) {
			action.show();
		}
	}

	/**************************************************************************************************************/
	/************************************************** PageManager
	 * ***********************************************
	 */
	/**************************************************************************************************************/

	TabsManager pager;

	public List<BasePageData> getListPagesBaseData() {

		return pager.getListPagesBaseData();
	}

	public int getPositionTab(TabControl tabControl) {
		return pager.getPositionTab(tabControl);
	}

	public int getCount() {
		return pager.getCount();
	}

	public void onSliderChange(SlidingDrawer sliding) {

	}

	public void onConfigurationChange() {

	}

	/**
	 * Unlike addMorePage, this inserts at positionViewNow without showing the tab, marks it as
	 * recreated and passes the URL to the pager in a bundle; wp must be non-null because its URL
	 * fills the bundle.
	 */
	protected void addMorePageSnapShots(String url, WebPage wp,
			boolean isOpened) {
		if (controls != null)
			controls.changePage();
		try {
			// Throws when no tab exists yet, as on the first restored page; the exception is
			// swallowed so the restore continues.
			currentTab.onPause();
		} catch (Exception e) {
		}
		TabControl tab;
		if (wp == null) {
			tab = new TabControl(mActivity, this, isOpened);
		} else {
			tab = new TabControl(mActivity, this, wp, isOpened);
		}
		tab.setRecreatedState();
		Bundle b = new Bundle();
		b.putString("url", wp.getUrl());
		pager.Add(tab, b, positionViewNow);
		menubarControls.tabsCounter.setText(pager.getCount() + "");
	}

	/**
	 * The new tab is always inserted at positionViewNow + 1. With isOpened, that index is shown;
	 * otherwise the last index in the pager is shown.
	 */
	public void addMorePage(String url, WebPage wp, boolean open,
			boolean isOpened) {
		final int cuurentPos = positionViewNow;
		if (controls != null)
			controls.changePage();
		try {
			currentTab.onPause();
		} catch (Exception e) {
		}
		TabControl tab;
		if (wp == null) {
			tab = new TabControl(mActivity, this, isOpened);
		} else {
			tab = new TabControl(mActivity, this, wp, isOpened);
		}
		if (url != null)
			tab.loadUrl(url);
		// Inserted right after the current tab when opened from it; otherwise appended last.
		pager.Add(tab, positionViewNow + 1);
		if (isOpened)
			showPageNum(positionViewNow + 1);
		else
			showPageNum(pager.getCount() - 1);
		if (!open) {
			Handler h = new Handler();
			// go back to the tab that was shown before the new one was added
			h.postDelayed(new Runnable() {

				@Override
				public void run() {

					showPageNum(cuurentPos);

				}
			}, 150);
		}
		menubarControls.tabsCounter.setText(pager.getCount() + "");
	}

	/**
	 * Adds the first tab at positionViewNow, shows index 0 and sets the tab counter.
	 */
	public void createFirstWeb(String defaultUrl) {

		TabControl tab = new TabControl(mActivity, this, false);
		tab.loadUrl(defaultUrl);
		pager.Add(tab, positionViewNow);
		showPageNum(0);
		menubarControls.tabsCounter.setText(pager.getCount() + "");

	}

	public void showPageNum(final int position) {
		// The old tab is paused only when it differs from the target, so showing the current tab
		// again does not pause it; positionViewNow is then read back from the pager rather than
		// taken from position.
		TabControl newPosition = pager.getItem(position);
		if (currentTab != null && pager.getCount() != 0
				&& newPosition != currentTab) {
			currentTab.setShowing(false);
			currentTab.onPause();
		}

		currentTab = pager.getTabItem(position);

		currentTab.setShowing(true);
		currentTab.onShowingTab();
		pager.setCurrentItem(position);
		positionViewNow = pager.getPositionTab(currentTab);

	}

	public void removeAllTabs() {
		// Removes index 0 while it is not the shown tab, and index 1 once it is, until one tab
		// remains. Example: 4 tabs with index 2 shown: removing 0 twice brings the shown tab to
		// index 0, then removing 1 leaves it alone.
		while (getCount() > 1) {
			if (positionViewNow == 0)
				removeTab(1, null);
			else
				removeTab(0, null);
		}

	}

	public synchronized boolean removeTab(final int position,
			final Dialog dialog) {
		boolean removed = true;
		TabControl removeTab = pager.getTabItem(position);
		if (removeTab == null) {
			removed = false;
		} else {

			if (position == 0) {
				if (pager.getCount() == 1) {
					if (dialog != null)
						dialog.cancel();
					Intent intent = new Intent(mActivity, RegisterActvity.class);
					intent.putExtra("main_activity", "");
					mActivity.startActivity(intent);
					mActivity.finish();
				} else if (position == positionViewNow)
					showPageNum(position + 1);
			} else if (position == positionViewNow)
				showPageNum(position - 1);
			removeTab.onDestroy();
			removeTab.onRemove();

			pager.removeItem(removeTab);
			// Indexes shift after removal, so the shown tab's index is read again.
			positionViewNow = pager.getPositionTab(currentTab);
			menubarControls.tabsCounter.setText(pager.getCount() + "");
		}
		return removed;
	}

	/** *************initiate afeter acivity reloaded **************************/
	public void setTextView(MenuBarControls menubar) {
		// Rebinds to a new MenuBarControls while the static tab state survives, restoring the
		// shown URL and the tab count in the new views.
		urlString = menubar.urlsearch;
		urlString.setText(currentUrl);
		menubarControls = menubar;
		menubarControls.tabsCounter.setText(pager.getCount() + "");
	}

	public void historyResult(String extraUrl) {
		// An existing tab with the same URL is reused; otherwise a new tab is shown as the pager's
		// last index.
		int tab = pager.getPositionUrl(extraUrl);
		if (tab == -1)
			addMorePage(extraUrl, true, false);
		else
			showPageNum(tab);
	}

	public void AddTabFromHome(String url, boolean isSearch) {
		int tab;
		if (isSearch) {
			if (url.startsWith("http://")) {
				tab = pager.getPositionUrl(url);
				if (tab == -1)
					addMorePage(url, true, false);
				else
					showPageNum(tab);
			}
			else if (url.endsWith(".com") || url.endsWith(".co.il")
					|| url.endsWith("co.uk")) {
				tab = pager.getPositionUrl(url);
				if (tab == -1)
					addMorePage(url, true, false);
				else
					showPageNum(tab);
			} else
				addMorePage(URLCreator.getSImpleUrlOrGoogleSearch(url), true, false);
		} else {
			tab = pager.getPositionUrl(url);
			if (tab == -1)
				addMorePage(url, true, false);
			else
				showPageNum(tab);
		}

	}

	public void onNewIntent(Intent intent) {
		// The extras are checked in a fixed order and the first match wins: keyUrlMessage (which
		// also refreshes comments on a reused tab), splash url (intent data preferred over the
		// extra), splash search, number_show, then plain intent data.
		if (intent.hasExtra("keyUrlMessage")) {
			String url = intent.getStringExtra("keyUrlMessage");
			int tab = pager.getPositionUrl(url);
			if (tab == -1)
				addMorePage(url, true, false);
			else {
				showPageNum(tab);
				refreshComment();
			}

		} else if (intent.hasExtra("splash url")) {
			String url;
			if (intent.getData() != null)
				url = intent.getData().toString();
			else
				url = intent.getStringExtra("splash url");
			int tab = pager.getPositionUrl(url);
			if (tab == -1)
				addMorePage(url, true, false);
			else
				showPageNum(tab);
		} else if (intent.hasExtra("splash search")) {
			String url = intent.getStringExtra("splash search");

			int tab;
			if (url.startsWith("http://") || url.startsWith("https://")) {
				tab = pager.getPositionUrl(url);
				if (tab == -1)
					addMorePage(url, true, false);
				else
					showPageNum(tab);
			} else if (url.endsWith(".com") || url.endsWith(".co.il")
					|| url.endsWith("co.uk")) {
				url = "http://" + url;
				tab = pager.getPositionUrl(url);
				if (tab == -1)
					addMorePage(url, true, false);
				else
					showPageNum(tab);

			} else {
				addMorePage("http://www.google.com/search?q=" + Uri.encode(url), true,
						false);
			}
		} else if (intent.hasExtra("number_show")) {
			final int pagenumber = intent.getIntExtra("number_show", 0);
			// A page number at or beyond the tab count is ignored.
			if (pager.getCount() > pagenumber) {
				showPageNum(pagenumber);
			}
		} else if (intent.getData() != null) {
			String url = intent.getData().toString();
			int currentTubOpened = -1;
			if (intent.hasExtra("myUUD")) {
				currentTubOpened = intent.getIntExtra("myUUD", -1);

			}
			int tab = -1;
			// If myUUD matches the current tab's id, the URL loads in place. If it names another
			// tab, tab stays -1 and a new tab opens without a URL lookup.
			if (currentTubOpened != -1) {
				if (currentTab.getId() == currentTubOpened) {
					currentTab.loadUrl(url);
					return;
				}

			} else {
				tab = pager.getPositionUrl(url);
			}
			if (tab == -1)
				addMorePage(url, true, false);
			else
				showPageNum(tab);
		}

	}

	public void onRestoreState(boolean dataSaved) {
		// With saved data the pager rebuilds its tabs and the surviving static positionViewNow
		// picks the tab to show; otherwise the pager is cleared and tabs come from snapshots.
		if (dataSaved) {

			pager.restoreStateTabs(this);
			showPageNum(positionViewNow);
			currentUrl = currentTab.getWebView().getUrl();
			refrehAdress(currentUrl);

		} else {
			FlurryAgent.logEvent("Restore with new statics");
			pager.reset();
			restoreSnapShots();
		}

	}

	public void inviteFriends() {
		Sharing.inviteFriend(mActivity);

	}

	/***********************************************************************************************************************/
	/*********************************************** Interface from web view or
	 * controles ***************************************/
	/***********************************************************************************************************************/

	public void onUpdatePageData(TabControl tabControl) {
		// Only a change on the shown tab refreshes the slider's rating display.
		if (tabControl == currentTab) {

			controls.updateSliderRating();
		}
	}

	public void onScrollUp() {
		if (mActivity.getSupportActionBar().isShowing())
			mActivity.getSupportActionBar().hide();
	}

	public void onScrollDown() {
		if (!mActivity.getSupportActionBar().isShowing())
			mActivity.getSupportActionBar().show();
	}

	public void onCurrentFinished() {
		iframe.onPageFinished();

	}

	public void onAddCommentEditorOpened() {

	}

	public boolean isCurrentBookmark() {

		return bookmarkManager.isBookmark(currentUrl);
	}

	public void onCommentRatingChange(CommentModel model) {
		// Finds the tab showing the comment's URL by exact match and pushes the updated model to
		// it.
		pager.getTabItem(pager.getPositionUrl(model.getCommentURL()))
				.updateComment(model);
	}
}
