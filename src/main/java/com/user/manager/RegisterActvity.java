/*
 * Home screen of the browser: on each creation it builds a custom action bar with a search field,
 * a tab counter and a popup menu, hosts a login fragment, and drives a first-launch tutorial and a
 * later one-off popup through counters kept in this activity's preferences. When a saved current
 * page exists, or the intent asks for it, it hands off to MainActivity and finishes. Shortcut
 * tiles, menu items, search, the tab deck and results from bookmark or history screens each end in
 * an intent to MainActivity carrying one of the extra keys declared here.
 */
package com.user.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.deckview.views.DeckChildView;
import com.appsflyer.AppsFlyerLib;
import com.zalbera.browsers.BasePageData;
import com.zalbera.browsers.BookmarkActivity;
import com.zalbera.browsers.DataTag;
import com.zalbera.browsers.DeckViewLogi;
import com.zalbera.browsers.FacebookRegister;
import com.zalbera.browsers.FragmentSearchMenu;
import com.zalbera.browsers.HistoryActivity;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.NotificationActivity;
import com.zalbera.browsers.R;
import com.zalbera.browsers.SettingsActivity;
import com.zalbera.browsers.TabsManager;
import com.zalbera.browsers.TutorialActivity;
import com.renlalin.storagmanager.SnapShotsManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import cyvedex.sociel.manager.Sharing;

import renlalin.comments.core.FeedManger;
import renlalin.comments.core.FullScreenFragment;

public class RegisterActvity extends ActionBarActivity implements PopupMenu.OnMenuItemClickListener, DialogInterface.OnDismissListener {
	public static final String RESTORE_STATE = "restore";
	public static final String KEY_INTENT_NEW_PAGE_URL = "splash url";
	public static final String KEY_INTENT_SHOW_PAGE_NUMBER = "number_show";
	public static final String KEY_INTENT_SEARCH = "splash search";
	private FacebookRegister mainFragment;
	cyvedex.adam.server.RegisterApplication registerApplication;
	Activity activity;
	/**
	 * True only on the very first launch, from onCreate until the first layout pass of the action
	 * bar in onResume clears it, so the search-bar tutorial is shown once.
	 */
	boolean start;
	boolean isFront;
	/**
	 * Last lifecycle phase; the delayed tutorial popup checks that it is still "resume" so nothing
	 * is shown after the activity has been paused.
	 */
	String state ="";
	/**
	 * Assigned in setActionBar just before settabsCount reads it.
	 */
	TextView tabscount;
	public static InitializeApplication userInitialize;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state="create";
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
		AppsFlyerLib.setCurrencyCode("USD");
		AppsFlyerLib.sendTracking(getApplicationContext());
		
		registerApplication = cyvedex.adam.server.RegisterApplication.getInstance(getApplicationContext());
		FeedManger.getInstance(getApplicationContext());
		// Activity-scoped preferences: "count" records whether the tutorial has run, and
		// "show_popup" counts launches toward the one-off full-screen popup.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit(); 
		setActionBar();
		// A fresh start adds the login fragment; after recreation the framework has already
		// restored it, so it is looked up rather than added a second time.
		if (savedInstanceState == null) {
			mainFragment = new FacebookRegister();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mainFragment).commit();
		} else {
			mainFragment = (FacebookRegister) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
		int count = preferences.getInt("count", 0);
		// First launch: opens the tutorial, stores count 1 and seeds show_popup at -3 so the
		// full-screen popup waits a few launches.
		if (count == 0) {
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivity(intent);
			count++;
			edit.putInt("count", count).putInt("show_popup", -3).commit();
			start = true;
		}else{
			// Launch trace: the first launch stores -3; launches two and three raise it to -2 and
			// then -1; launch four sees -1, shows the popup, stores 2 and returns; later launches
			// keep counting up from 3 and so never meet -1 again.
			if (preferences.getInt("show_popup", -1)==-1) {
				FullScreenFragment dialog =  new FullScreenFragment();
				dialog.show(getSupportFragmentManager(), "a");
				preferences.edit().putInt("show_popup", 2).commit();
				// Returning here skips checkStartingIntent for this launch; onDismiss runs that
				// check.
				return;
			}else{
				preferences.edit().putInt("show_popup", preferences.getInt("show_popup", -3)+1).commit();
			}
		}
		// now check the appliction is start
		checkStartingIntent();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.zalbera.browsers", 
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
	}

	public void checkStartingIntent() {
		Intent intent = this.getIntent();
		activity = this;
		// A saved current page means a browsing session can be restored, so control passes to
		// MainActivity unless the intent carries "main_activity"; "register_only" forces the same
		// hand-off. Finishing keeps this screen off the back stack.
		if (SnapShotsManager.getCurrentPage(getApplicationContext())!= null && !getIntent().hasExtra("main_activity")) {
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra(RESTORE_STATE, RESTORE_STATE);
			startActivity(i);
			this.finish();
			return;
		}else if(intent.hasExtra("register_only")){
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra(RESTORE_STATE, RESTORE_STATE);
			startActivity(i);
			this.finish();
			return;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		state="resume";
		isFront=true;
		invalidateOptionsMenu();
		final View actionBarView = getSupportActionBar().getCustomView();
		// Attached only on the first launch and only once the custom action bar view exists; the
		// start flag inside makes the listener act on its first layout change only.
		if (start && actionBarView!=null && isFront) {
			actionBarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				
				@Override
				public void onLayoutChange(View v, int left, int top, int right,
						int bottom, int oldLeft, int oldTop, int oldRight,
						int oldBottom) {
					if (start) {
						start = false;
					
						// The 1500 ms post gives the action bar time to settle before the tutorial
						// points at the search bar, and the fragment delays its own view by
						// another 1500 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								final cyvedex.tutorial.FullScreenFragment fragment = new cyvedex.tutorial.FullScreenFragment();
								fragment.setShowView(getSupportActionBar().getCustomView(), getString(R.string.popuph_search_bar), false , false);
								fragment.setShowViewDelayed(1500);
								fragment.setOnGotIt(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										fragment.dismiss();
									}
								});
								// The activity may have paused during the delay; showing a
								// fragment then is skipped.
								if (state.equals("resume")) {
									fragment.show(getSupportFragmentManager(), "a");
								}
							}
							
						}, 1500);
					}
					
				}
				
			});
		}		
		
	}

	private void settabsCount() {
		if (MainActivity.mData!=null) {
			tabscount.setText(""+MainActivity.mData.getCount());
		}else{
			tabscount.setText("0");
		}
		tabscount.setText(""+TabsManager.getCount());
		tabscount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final DeckViewLogi fragment = new DeckViewLogi();
		        final ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
				List<BasePageData> list ;
				// Without tab data the deck is built from an empty list.
				if (MainActivity.mData!=null) {
					list = MainActivity.mData.getListPagesBaseData();
				}else{
					list = new ArrayList<BasePageData>();
				}
		        // Loops over TabsManager.getCount() and indexes list with the same i, so list must
		        // hold at least that many entries.
		        for (int i = 0; i < TabsManager.getCount(); i++) {
			        FrameLayout view = (FrameLayout) LayoutInflater.from(v.getContext()).inflate(R.layout.deck_child_item,null);
			        ImageView imageview = new ImageView(v.getContext());
			        imageview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			        // Each card shows the tab snapshot stored in the app's external pictures
			        // folder as "f" plus the page uuId plus ".jpg"; a missing file leaves the
			        // image empty.
			        imageview.setImageBitmap(BitmapFactory.decodeFile(new File(v.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "f"+list.get(i).uuId+".jpg").getAbsolutePath()));
			        view.addView(imageview, 0);
			        views.add(view);
				}
		        // Page data and card views are passed in the same order, so the deck item at index
		        // i maps to list entry i and view i.
		        fragment.setWebView(-1, null, list, views);
		        fragment.setCallback(new DeckViewLogi.Callback() {
					@Override
					public void unloadViewData(DeckViewLogi.DeckItem key, View v) {
					}
					
					@Override
					public void unloadViewData(DeckViewLogi.DeckItem item) {
					}
					
					@Override
					public void onViewDismissed(DeckViewLogi.DeckItem item) {
				        // The position must be taken before any removal. The tab data, list,
				        // views and items are all removed at the same index so they stay aligned.
				        int pos = fragment.items.indexOf(item);
				        MainActivity.mData.removeTab(pos,null);
						list.remove(pos);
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
				        // The deck index doubles as the page number MainActivity is asked to show.
				        int pos = fragment.items.indexOf(item);
				        
				        fragment.dismiss();
						Intent showPageIntent = new Intent(getApplicationContext(),  MainActivity.class);
						showPageIntent.putExtra(KEY_INTENT_SHOW_PAGE_NUMBER, pos);
						startActivity(showPageIntent);
					}
					
					@Override
					public void loadViewData(WeakReference<DeckChildView<DeckViewLogi.DeckItem>> dcv, DeckViewLogi.DeckItem item) {
						item.loadViewData(dcv, item);
					}
					
					@Override
					public ArrayList<DeckViewLogi.DeckItem> getData() {
						return fragment.items;
					}
					
					@Override
					public void onAddClicked(View v) {
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						intent.putExtra(KEY_INTENT_NEW_PAGE_URL, "http://google.co.il");
						startActivity(intent);
						fragment.dismiss();
					}

					@Override
					public void dismiss() {
					}
				});
		        fragment.show(getSupportFragmentManager(), "tag");
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		state="pause";
		isFront=false;
	}
	
	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so this home screen stays
		// alive for the next return.
		moveTaskToBack(true);
	}

	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void setActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		// The custom layout must be set first; the url field, the tab counter and the menu button
		// below are looked up from it, and each call re-inflates it and reattaches the listeners.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.menu_layout_a);
		TextView tv = (TextView) findViewById(R.id.tvUrlAddress);
		tabscount = (TextView) findViewById(R.id.tab_count_tv);
		settabsCount();
		tv.setHint(getResources().getString(R.string.home_page_search));
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onActionBarClicked(v);
			}
		});
		
		ImageButton menuButton = (ImageButton) findViewById(R.id.button2);
		menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupMenu menu = new PopupMenu(RegisterActvity.this, v);
				menu.inflate(R.menu.menu_home);
				menu.setOnMenuItemClickListener(RegisterActvity.this);
				menu.show();
				
			}
		});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// onResume calls invalidateOptionsMenu, which lands here, so the action bar and its tab
		// count are rebuilt each time the activity returns to the front; no menu items are
		// inflated because the popup menu is used instead.
		setActionBar();
		
		View customView = getSupportActionBar().getCustomView();
		Toolbar parent =(Toolbar)customView.getParent();
		// Zero insets let the custom view span the full toolbar width.
		parent.setContentInsetsAbsolute(0,0);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Bookmark, history and notification screens opened for a result can return a "url" extra,
		// which is opened as a new page in MainActivity.
		if (resultCode==RESULT_OK) {
			if (data.getStringExtra("url")!=null) {
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra(KEY_INTENT_NEW_PAGE_URL, data.getStringExtra("url"));
				startActivity(i);
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void click(View v){
		Intent intent = new Intent(this, MainActivity.class);

		switch (v.getId()) {
		case R.id.facebookPage:
			intent.putExtra(KEY_INTENT_NEW_PAGE_URL, "https://www.facebook.com/");
			startActivity(intent);
			break;
		case R.id.amazonPage:
			intent.putExtra(KEY_INTENT_NEW_PAGE_URL, "http://www.amazon.com/");
			startActivity(intent);
			break;
		case R.id.wikiPage:
			intent.putExtra(KEY_INTENT_NEW_PAGE_URL, "https://www.wikipedia.org/");
			startActivity(intent);
			break;
		case R.id.mywaapPage:
			Intent notification = new Intent(this, NotificationActivity.class);
			// Opened for a result so any url the screen returns is handled in onActivityResult.
			startActivityForResult(notification, 90);
			break;
		case R.id.history_page:
			startActivityForResult(new Intent(this, HistoryActivity.class), 101);
			break;
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs the deferred redirect check from onCreate once a dialog reporting to this activity
		// is dismissed.
		checkStartingIntent();
	}
	
	@SuppressLint("NewApi")
	private void onActionBarClicked(View v){
		FragmentSearchMenu edit = new  FragmentSearchMenu();
		// The search menu is given the url field's bounds and the action bar height so it can
		// place itself over the field.
		edit.setTv(v.getTop(), v.getHeight(), v.getLeft(), v.getWidth());
		edit.setActionBarHeight(getSupportActionBar().getHeight());
		edit.show(getSupportFragmentManager(), "menu");
		edit.setListener(new FragmentSearchMenu.OnEditListener() {
			@Override
			public void onUrlSelected(String url) {
				Intent intent = new Intent(RegisterActvity.this, MainActivity.class);
				intent.putExtra(KEY_INTENT_SEARCH, url);
				startActivity(intent);
			}
			
			@Override
			public void onSearchSuggestionSlected(String select) {
				Intent intent = new Intent(RegisterActvity.this, MainActivity.class);
				intent.putExtra(KEY_INTENT_SEARCH, select);
				startActivity(intent);
			}
			
			@Override
			public void onPreDissmis() {
			}
		});
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_tab:
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra(KEY_INTENT_NEW_PAGE_URL, "http://google.co.il");
			startActivity(i);
			break;
			
		case R.id.menu_invite:
			Sharing.inviteFriend(this);
			break;
		case R.id.menu_settings:
			startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
			break;
		case R.id.menu_bookmark:
				startActivityForResult(new Intent(this, BookmarkActivity.class), 100);
			break;
		case R.id.menu_history:
				startActivityForResult(new Intent(this, HistoryActivity.class), 101);
			break;
		case R.id.menu_mywapp:
			startActivity(new Intent(getApplicationContext(), NotificationActivity.class));
			break;
		}
		// Returning false reports the click as not consumed, although each matched item has
		// already started its screen.
		return false;
	}
	
	public void connectToFacebook(){
		// Relies on onCreate having set mainFragment, either newly added or restored.
		mainFragment.connect();
	}
	
	/**
	 * Lists open pages for a dialog, with removals mirrored in the shared tab data.
	 */
	class MyArrayAdapter extends ArrayAdapter<BasePageData>{
		Context con;
		List<BasePageData> mList;
		DataTag mData ;
		Dialog dialog;
		public MyArrayAdapter(Context context, int resource,
				int textViewResourceId, List<BasePageData> objects , Dialog dialog) {
			super(context, resource, textViewResourceId, objects);
			mData = MainActivity.mData;
			con = context;
			mList = objects;
			this.dialog = dialog;
		}

		public void removeSataItem(int position, ListView lv){
			mData.removeTab(position , dialog);
			// Tab data and list are cut at the same index so rows keep matching tabs.
			mList.remove(position);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view ;
			
			// A new row is inflated and its ViewHolder stored as the tag so recycled rows skip the
			// findViewById lookups.
			if (convertView==null) {
				LayoutInflater inflter = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflter.inflate(R.layout.row_dialog_pages, null);
				ViewHolder vh = new ViewHolder();
				vh.tv = (TextView) convertView.findViewById(R.id.textView1);
				vh.icon = (ImageView) convertView.findViewById(R.id.ficon);
				vh.tv.setText(mList.get(position).title);
				if (mList.get(position).icon!=null) {
					vh.icon.setImageBitmap(mList.get(position).icon);
				}
				convertView.setTag(vh);
				view= convertView;
			}else{
				view = convertView;
				ViewHolder vh = (ViewHolder) view.getTag();
				vh.tv.setText(mList.get(position).title);
				if (mList.get(position).icon!=null) {
					vh.icon.setImageBitmap(mList.get(position).icon);
				}else{
					// A recycled row may still show the previous page's icon, so it is cleared
					// when this page has none.
					vh.icon.setImageResource(android.R.color.transparent);
				}
			}
			return view;
		}
		
		class ViewHolder{
			TextView tv;
			ImageView icon;
		}
		
	}

}
