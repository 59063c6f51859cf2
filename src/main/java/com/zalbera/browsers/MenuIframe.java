/*
 * Sets up the browser's custom action bar and connects its three controls: the URL box opens a
 * search dialog, the tab counter opens a card deck of every open tab, and the menu button opens a
 * popup menu. The constructor inflates the bar and finds the views. onCreateMenu then attaches the
 * URL and tab-counter listeners, and invalidate re-inflates the bar and attaches the popup menu.
 * Every listener goes through the shared DataTag, so setDataTag must be called before the user can
 * tap anything. onPageStart, onPageFinished and onCustomMenuDissmiss keep any open popup's load
 * state in step with the current page.
 */
package com.zalbera.browsers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.deckview.views.DeckChildView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import renlalin.accessories.CustomPopupMenu;
import renlalin.basewebview.TabControl;
import renlalin.components.dialogs.MyMenu;

/**
 * Acts as the popup menu's dismiss listener so that it can drop its reference to the popup once
 * the popup closes.
 */
@SuppressLint("NewApi")
public class MenuIframe implements CustomPopupMenu.OnDismissListener {
	TextView tv;
	ImageButton bMenu;
	/**
	 * Holds the last URL written into the address box by onShouldUrl.
	 */
	String URL_ADRESS;
	MainActivity mActivity;
	int ISMENU = 0;
	MyMenu myMenu;
	/**
	 * Is non-null only from a menu-button click until the popup reports that it was dismissed, so
	 * the page callbacks update only a popup that is showing.
	 */
	CustomPopupMenu customPopupMenu;

	public MyMenu getMyMenu() {
		return myMenu;
	}

	Menu mMenu;

	/**
	 * The custom view must be set before getCustomView is read, so setactionbar runs first. The
	 * cast assumes that the support action bar is hosted in a Toolbar. Zeroing its content insets
	 * lets the custom layout use the full width of the bar.
	 */
	public MenuIframe(MainActivity activity) {
		mActivity = activity;
		ActionBar actionBar = mActivity.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		setactionbar();
		View customView = actionBar.getCustomView();
		Toolbar parent = (Toolbar) customView.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		tv = (TextView) mActivity.findViewById(R.id.tvUrlAddress);
		bMenu = (ImageButton) mActivity.findViewById(R.id.button2);
		myMenu = new MyMenu(activity, bMenu);
		bMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		TextView tabcount = (TextView) mActivity.findViewById(R.id.tab_count_tv);
		// The controls are built from the views found just above. Passing null fills the second
		// slot.
		menubarControl = new MenuBarControls(tv, null, bMenu, tabcount);
	}

	MenuBarControls menubarControl;

	/**
	 * Replaces the custom view with menu_layout_a. On every layout change it copies the action
	 * bar's current height into the static MainActivity.actionBarHeigt, so other code reads the
	 * height the bar actually has after layout.
	 */
	public void setactionbar() {
		mActivity.getSupportActionBar().setCustomView(R.layout.menu_layout_a);
		mActivity.getSupportActionBar().getCustomView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				MainActivity.actionBarHeigt = mActivity.getSupportActionBar().getHeight();
			}
		});

	}

	@TargetApi(11)
	public void onCreateMenu(Menu menu) {
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final FragmentSearchMenu searchMenu = new FragmentSearchMenu();
				// Closes the sliding panel, if it is open, before the search dialog appears.
				if (mActivity.sliding != null && mActivity.sliding.isOpened()) {
					mActivity.sliding.close();
				}
				searchMenu.setActionBarHeight(mActivity.getSupportActionBar().getHeight());
				// Gives the dialog the clicked view's top, height, left and width, along with the
				// bar height from the line above.
				searchMenu.setTv(v.getTop(), v.getHeight(), v.getLeft(), v.getWidth());
				searchMenu.setUrl(tv.getText().toString());
				searchMenu.setListener(new FragmentSearchMenu.OnEditListener() {

					@Override
					public void onUrlSelected(String url) {
						mData.refreshCurrentTabUrl(MenuIframe.this, url);
						searchMenu.dismiss();
					}

					@Override
					public void onSearchSuggestionSlected(String select) {
						mData.refreshCurrentTabUrl(MenuIframe.this, select);
						searchMenu.dismiss();
					}

					@Override
					public void onPreDissmis() {

					}
				});
				searchMenu.show(mActivity.getSupportFragmentManager(), "a");
			}
		});
		TextView tabCountView = (TextView) mActivity.findViewById(R.id.tab_count_tv);
		tabCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds one FrameLayout per tab, in tab order. Only the current tab gets its live
				// WebView. Every other tab gets an empty ImageView that fills its frame.
				final DeckViewLogi fragment = new DeckViewLogi();
				final ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
				int currentPosition = DataTag.getPositionViewNow();
				List<BasePageData> list = mData.getListPagesBaseData();
				TabControl item = null;
				FrameLayout viewItem;
				ImageView imageView;
				ArrayList<String> name = new ArrayList<String>();
				for (int i = 0; i < mData.getCount(); i++) {
					viewItem = (FrameLayout) LayoutInflater.from(v.getContext()).inflate(R.layout.deck_child_item, null);
					if (i == currentPosition) {
						item = mData.pager.getItem(i);
						// A View can have only one parent, so the WebView is removed from its
						// current container before it is added to the card. Otherwise addView
						// would throw.
						if (item.getWebView().getParent() != null) {
							((ViewGroup) item.getWebView().getParent()).removeView(item.getWebView());
						}
						viewItem.addView(item.getWebView(), 0);
					} else {
						imageView = new ImageView(v.getContext());
						imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
						viewItem.addView(imageView, 0);
					}
					// Collects the expected thumbnail file name for each open tab, so files for
					// closed tabs can be found below.
					name.add("f" + list.get(i).uuId + ".jpg");
					views.add(viewItem);
				}
				// Delete thumbnails that no longer belong to an open tab
				File pictures = v.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				// getExternalFilesDir can return null when external storage is unavailable, and
				// listFiles returns null if the directory cannot be read. Both cases skip the
				// cleanup.
				File[] files = pictures == null ? null : pictures.listFiles();

				if (files != null)
				for (File file : files) {
					// With open tabs whose uuIds are 3 and 7, f3.jpg and f7.jpg are kept and
					// f5.jpg is deleted. Files that do not start with "f" are never touched.
					if (file.getName().startsWith("f") && !name.contains(file.getName())) {
						file.delete();
					}
				}
				fragment.setWebView(currentPosition, item, list, views);

				fragment.setCallback(new DeckViewLogi.Callback() {
					// Stays true unless an item click or the add button closed the deck. Those two
					// paths restore the web views themselves before dismissing, so dismiss() skips
					// doing it a second time.
					boolean autoDismiss = true;

					@Override
					public void loadViewData(WeakReference<DeckChildView<DeckViewLogi.DeckItem>> dcv, DeckViewLogi.DeckItem item) {
						item.loadViewData(dcv, item);

					}

					@Override
					public void unloadViewData(DeckViewLogi.DeckItem key) {

					}

					@Override
					public void unloadViewData(DeckViewLogi.DeckItem key, View v) {

					}

					@Override
					public void onViewDismissed(DeckViewLogi.DeckItem item) {
						// The deck items, the frame list and the tabs share one index. The tab,
						// the frame and the deck item are all removed at that position, and then
						// the deck and the tab count are refreshed.
						int pos = fragment.items.indexOf(item);
						mData.removeTab(pos, null);
						views.remove(pos);
						fragment.items.remove(pos);
						fragment.deckView.notifyDataSetChanged();
						fragment.updateTabCount();

					}

					@Override
					public void onNoViewsToDeck() {

					}

					@Override
					public void onItemClick(DeckViewLogi.DeckItem item) {
						// Returns every tab's WebView to its own container and closes the deck
						// before the chosen page is shown. The deck item's index is used as the
						// page number.
						int pos = fragment.items.indexOf(item);
						for (int i = 0; i < mData.getCount(); i++) {
							mData.pager.getItem(i).setWebViewBack();
						}
						autoDismiss = false;
						fragment.dismiss();
						mData.showPageNum(pos);
					}

					@Override
					public void dismiss() {
						if (autoDismiss)
							for (int i = 0; i < mData.getCount(); i++) {
								mData.pager.getItem(i).setWebViewBack();
							}
					}

					@Override
					public void onAddClicked(View v) {

						for (int i = 0; i < mData.getCount(); i++) {
							mData.pager.getItem(i).setWebViewBack();
						}
						autoDismiss = false;
						fragment.dismiss();
						mData.addMorePage(true, false);

					}

					@Override
					public ArrayList<DeckViewLogi.DeckItem> getData() {
						return fragment.items;
					}

				});
				fragment.show(mActivity.getSupportFragmentManager(), "tag");

			}
		});
		mMenu = menu;

	}

	/**
	 * Does nothing until the address view has been found.
	 */
	public void onShouldUrl(String url) {
		if (tv != null) {
			URL_ADRESS = url;
			tv.setText(URL_ADRESS);
		}

	}

	@Override
	public void onCustomMenuDissmiss() {
		// Dropping the reference stops onPageStart and onPageFinished from updating a popup that
		// has closed.
		customPopupMenu = null;

	}

	public void ChangeActionBar() {

	}

	DataTag mData;

	public void setDataTag(DataTag mData) {
		this.mData = mData;
	}

	/**
	 * Re-inflates the custom bar, so the old address view and button references are replaced. It
	 * returns a new MenuBarControls built from the new views, and the menubarControl field is left
	 * unchanged. A fresh popup is created on every click of the menu button.
	 */
	public MenuBarControls invalidate() {
		setactionbar();
		tv = (TextView) mActivity.findViewById(R.id.tvUrlAddress);
		bMenu = (ImageButton) mActivity.findViewById(R.id.button2);
		myMenu = new MyMenu(mActivity, bMenu);
		bMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customPopupMenu = new CustomPopupMenu(mActivity);
				customPopupMenu.setOnCustomItemClickedListener(mActivity);
				customPopupMenu.setOnDismissListener(MenuIframe.this);
				customPopupMenu.show(v);
				// The bookmark item is set to 4 when the current page is bookmarked and to -1
				// otherwise. The load state is 1 only once progress passes 99, which matches the 0
				// and 1 that onPageStart and onPageFinished later write.
				customPopupMenu.setState("bookmark", mData.isCurrentBookmark() ? 4 : -1);
				customPopupMenu.setState("state", DataTag.getCurrentTab().getProgress() > 99 ? 1 : 0);
				customPopupMenu.setNext(DataTag.getCurrentTab().isNext());

				customPopupMenu.setOnStateChangedListener(new CustomPopupMenu.OnStateChangedListener() {
					@Override
					public void onStateChange(String itemName, boolean isChecked) {
						// Each toggle is routed by the item's name. The load toggle stops or
						// restarts loading, next goes forward in the current tab, and bookmark
						// adds or removes the page according to isChecked.
						if (itemName.equals("state")) {
							DataTag.getCurrentTab().stopOrstartLoad();
						} else if (itemName.equals("next")) {
							DataTag.getCurrentTab().goForword();
						} else if (itemName.equals("bookmark")) {
							mData.addOrRemoveBookmark(isChecked);
						}
					}
				});

			}
		});
		TextView tabscount = (TextView) mActivity.findViewById(R.id.tab_count_tv);
		return new MenuBarControls(tv, null, bMenu, tabscount);
	}

	public Object getEdit() {
		return null;
	}

	public void onPageStart() {
		if (customPopupMenu != null) {
			customPopupMenu.setState("state", 0);
		}

	}

	public void onPageFinished() {
		if (customPopupMenu != null) {
			customPopupMenu.setState("state", 1);
		}
	}

	/**
	 * Lists pages by title and favicon in row_dialog_pages rows. It keeps the same list that it
	 * hands to ArrayAdapter.
	 */
	class MyArrayAdapter extends ArrayAdapter<BasePageData> {

		Activity con;
		Dialog dialog;
		List<BasePageData> mList;

		public MyArrayAdapter(Activity context, int resource, int textViewResourceId, List<BasePageData> objects, Dialog dialog) {
			super(context, resource, textViewResourceId, objects);
			con = context;
			mList = objects;
			this.dialog = dialog;

		}

		public void removeSataItem(int index, ListView parent) {
			// The row is removed only when DataTag reports that the tab was removed, which keeps
			// the list aligned with the open tabs.
			if (mData.removeTab(index, dialog)) {

				mList.remove(index);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;
			// A new row is inflated and its views are cached in a holder only when no recycled
			// view is offered. Recycled rows reuse the holder kept in the view's tag.
			if (convertView == null) {
				view = con.getLayoutInflater().inflate(R.layout.row_dialog_pages, null);
				vh = new ViewHolder();
				vh.tv = (TextView) view.findViewById(R.id.textView1);
				vh.icon = (ImageView) view.findViewById(R.id.ficon);
				vh.tv.setText(mList.get(position).title);
				vh.tv.setSelected(true);

				if (mList.get(position).icon != null)
					vh.icon.setImageBitmap(mList.get(position).icon);
				view.setTag(vh);

			} else {
				vh = (ViewHolder) view.getTag();
				vh.tv.setText(mList.get(position).title);
				if (mList.get(position).icon != null)
					vh.icon.setImageBitmap(mList.get(position).icon);

			}

			return view;
		}

		class ViewHolder {
			TextView tv;
			ImageView icon;

		}
	}

}
