/*
 * Hosts three swipeable pages (notifications, hot, and the user's own list) under a sliding tab
 * strip, topped by a custom action bar with a search field, an open-tab counter and a popup menu.
 * Many user actions end by starting MainActivity with an extra such as "splash url", "splash
 * search" or "number_show". onCreate and onNewIntent both clear the push notification count and
 * pick the visible page from intent extras. Tapping the tab counter opens a deck dialog built from
 * MainActivity.mData's page list and saved screenshot files. The analytics session opens in
 * onStart and closes one second after onStop.
 */
package com.zalbera.browsers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appeaser.deckview.views.DeckChildView;
import com.flurry.android.FlurryAgent;
import com.user.manager.RegisterActvity;
import com.cyvedex.mywapp.LastsCommentsFragment;
import com.renlalin.storagmanager.NotificationSqlManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import teach.com.tabswithpager.SlidingTabLayout;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.sociel.manager.Sharing;

import renlalin.comments.core.CommentModel;

public class NotificationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener  , PopupMenu.OnMenuItemClickListener , LoginFragmentSecond.onConnectSelected{
	private View insteadActionBar;
	ArrayList<String> urls = new ArrayList<String>();
	ArrayList<String> titles = new ArrayList<String>();
	public static final int TAG = 0;
	/**
	 * Points at the live instance: set in onCreate and set back to null in onDestroy, so the
	 * static field does not keep a destroyed activity reachable.
	 */
	static NotificationActivity notificationActivity;
    public static final String SHOW_LAST_NOTIFICATION = "show_lasted";
    public static final String SHOW_MY_PROFILE = "show_profile";
    public static final String KEY_FROM_FEED_ACTIVITY = "from_feed_activity";
	 /**
	  * Reset to 1 each time onCreate runs.
	  */
	 public static int counter = 1;
	 
		final String TAG_LISTENER = "trigger";
		private ViewPager pager;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notificationActivity = this;
		
		setContentView(R.layout.activity_notifiaction);
		counter = 1;
		// The support action bar is hidden here, but onCreateOptionsMenu later gives it a custom
		// view.
		getSupportActionBar().hide();
		// The returned instance is discarded, so the call is made only for what getInstance does
		// itself.
		NotificationSqlManager.getInstance(getApplicationContext());
		insteadActionBar = findViewById(R.id.instead_action);
		resetNotifications(getIntent());
		
		  SwipePagerAdapter adapter = new SwipePagerAdapter(getSupportFragmentManager());
		    pager = (ViewPager) findViewById(R.id.pager);
		    pager.setAdapter(adapter);

		    SlidingTabLayout slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tab1);
		    slidingTabLayout.setCustomTabView(R.layout.text_view, R.id.text);
		    slidingTabLayout.setViewPager(pager);
		    slidingTabLayout.setSelectedIndicatorColors(Color.parseColor("#ffffff"));	
		    
		    // Extras are tested in order, so an intent carrying both SHOW_LAST_NOTIFICATION and
		    // SHOW_MY_PROFILE opens page 0; with neither extra the middle page (index 1) is shown.
		    if(getIntent().hasExtra(SHOW_LAST_NOTIFICATION))
		    	pager.setCurrentItem(0);
		    else if(getIntent().hasExtra(SHOW_MY_PROFILE))
		    	pager.setCurrentItem(2);
		    else
		    	pager.setCurrentItem(1);
		    
		    
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resetNotifications(intent);
		
		// Unlike onCreate there is no else branch, so a new intent with neither extra leaves the
		// pager on its current page.
		if(intent.hasExtra(SHOW_LAST_NOTIFICATION))
	    	pager.setCurrentItem(0);
	    else if(intent.hasExtra(SHOW_MY_PROFILE))
	    	pager.setCurrentItem(2);
		
		
	}
	
	

	@Override
	protected void onStart() {
	    super.onStart();

	    // Concatenating with an empty string turns the user id into the String the analytics call
	    // takes.
	    FlurryAgent.setUserId(""+ RegisterApplication.getUserId());
		FlurryAgent.setReportLocation(false);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setLogLevel(Log.DEBUG);
		// The session must be started before logEvent below, and it is paired with onEndSession in
		// onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent("IPeanut");
	}
	@Override
	protected void onResume() {
		super.onResume();
		 // tabscount is only assigned in setActionBar, which runs from onCreateOptionsMenu, so it
		 // can still be null here.
		 if(MainActivity.mData!=null && tabscount!=null)
	    tabscount.setText(""+MainActivity.mData.getCount());
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.endTimedEvent("IPeanut");
	    // Ends the session 1000 ms later on a Handler created on the main thread, after the timed
	    // event has already been closed.
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            FlurryAgent.onEndSession(NotificationActivity.this);
	        }
	    }, 1000);

	}

	
	/**
	 * Builds the custom action bar every time the options menu is created, and returns true so the
	 * menu is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setActionBar();
		View v = getSupportActionBar().getCustomView();
		Toolbar parent =(Toolbar) v.getParent();
		// Zero content insets let the custom view span the whole toolbar width, with no start gap.
		parent.setContentInsetsAbsolute(0,0);
		return true;
	}

	
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		 // Only lists tagged "Notifications" are handled; clicks from any other tagged list fall
		 // through and do nothing.
		 switch((String)parent.getTag())
		 {
		 case "Notifications":
			 Intent i = new Intent(getApplicationContext(), MainActivity.class);
			 
			 // The clicked row must be a CommentModel; its comment URL becomes the "splash url"
			 // that MainActivity opens.
			 i.putExtra("splash url",((CommentModel)parent.getItemAtPosition(position)).getCommentURL() );
			 
			 startActivity(i);
			 finish();
			 // Called after finish so that the slide-left animation replaces the default
			 // transition for this exit.
			 overridePendingTransition( R.anim.to_left_in, R.anim.to_left_out);
			
			break;
		
		 	
		 
		 }
		
	}
	private void setActionBar()
	{
		 getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.menu_layout_a);
			
		    TextView tv = (TextView)findViewById(R.id.tvUrlAddress);
		    
			// tabscount is assigned here and filled at once by settabsCount, which also wires its
			// click to the deck dialog.
			tabscount = (TextView) findViewById(R.id.tab_count_tv);
			 settabsCount();
			
			
			tv.setHint(getResources().getString(R.string.home_page_search));
			
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes insteadActionBar rather than the tapped text view, so the search
					// popup is placed using that view's bounds.
					onActionBarClicked(insteadActionBar);
					
				}
			});
			tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
			    public void onFocusChange(View v, boolean hasFocus) {
			    }
			});
			
			ImageView menuButton = (ImageView) findViewById(R.id.button2);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					
					 PopupMenu menu = new PopupMenu(NotificationActivity.this, v);
						
				        menu.inflate(R.menu.menu_notifcations);
				        menu.setOnMenuItemClickListener(NotificationActivity.this);
				       
				        menu.show();
					
					
				}
			});
		
		
	}
	
	TextView tabscount ;
    
	
	/**
	 * Shows the number of open pages, or "0" when MainActivity.mData is null, and makes the
	 * counter open the tab deck.
	 */
	private void settabsCount()
	{
		if(MainActivity.mData!=null)
			tabscount.setText(""+MainActivity.mData.getCount());	
		else
			tabscount.setText("0");
		tabscount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DeckViewLogi fragment = new DeckViewLogi();
		 		
		 		
		 		final ArrayList<FrameLayout> views = new ArrayList<FrameLayout>();
		 		
		 		// list is final so the dismiss callback can remove entries from the same list the
		 		// cards were built from.
		 		final List<BasePageData> list;
		 		if(MainActivity.mData!=null)
		 		 list =  MainActivity.mData.getListPagesBaseData();
		 		else list = new ArrayList<BasePageData>();
		 		
		 		// one deck card per open tab, showing the tab's saved screenshot
		 		for(int i =0; i<TabsManager.getCount() ; i++)
		 		{
		 			// Card i uses list entry i, so the card, list and views positions stay aligned
		 			// for the callbacks below.
		 			FrameLayout viewItem = (FrameLayout) LayoutInflater.from(v.getContext()).inflate(R.layout.deck_child_item, null);
		 			
		 			ImageView imageView = new ImageView(v.getContext());
		 			imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.MATCH_PARENT));
		 			
		 			
		 			// Screenshot path is "f" + uuId + ".jpg" in the app's external pictures
		 			// folder; decodeFile returns null when the file is missing or unreadable, and
		 			// the card then shows no image.
		 			Bitmap bitmap = BitmapFactory.decodeFile( 
		 					new File(v.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "f"+list.get(i).uuId+".jpg").getAbsolutePath()); 
		 			
		 			
		 			imageView.setImageBitmap(bitmap);
		 			// Adding at index 0 places the screenshot beneath the children already
		 			// inflated from deck_child_item.
		 			viewItem.addView(imageView, 0);
		 			views.add(viewItem);
		 		}
		 		
		 		
		 		fragment.setWebView(-1, null, list, views);
		 		fragment.setCallback(new DeckViewLogi.Callback() {
					
					@Override
					public void unloadViewData(DeckViewLogi.DeckItem item) {
						
					}
					
					@Override
					public void onViewDismissed(DeckViewLogi.DeckItem item) {
						// The dismissed item's index is removed from four parallel collections:
						// the data model, list, views and the deck items. For example, dismissing
						// the third card (pos 2) removes entry 2 from each before the deck is
						// redrawn and the count refreshed.
						int pos = fragment.items.indexOf(item);
						MainActivity.mData.removeTab(pos, null);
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
					public ArrayList<DeckViewLogi.DeckItem> getData() {
						return fragment.items;
					}
					
					@Override
					public void unloadViewData(DeckViewLogi.DeckItem key, View v) {
						
					}
					
					@Override
					public void loadViewData(WeakReference<DeckChildView<DeckViewLogi.DeckItem>> dcv, DeckViewLogi.DeckItem item) {
						item.loadViewData(dcv, item);
						
					}
					
					@Override
					public void onItemClick(DeckViewLogi.DeckItem item) {
						
						// The index must be read before the dialog is dismissed; it reaches
						// MainActivity as "number_show".
						int pos = fragment.items.indexOf(item);
						fragment.dismiss();
						Intent i = new Intent(getApplicationContext(),MainActivity.class);
						 i.putExtra("number_show", pos);
						 
						startActivity(i);
						
					}
					
					@Override
					public void onAddClicked(View v) {
						 Intent i = new Intent(getApplicationContext(),MainActivity.class);
                         // Opens a new tab at a fixed start page URL, then closes the deck.
                         i.putExtra("splash url","http://google.co.il" );
                         startActivity(i);
                   
                         fragment.dismiss();
                         
					}

					@Override
					public void dismiss() {
						
					}
				});
		 		fragment.show(getSupportFragmentManager(), "tag");		
				
		}});	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		notificationActivity = null;
	}
	protected void onActionBarClicked(View v) {
		FragmentSearchMenu edit = new FragmentSearchMenu();
		// Gives the popup the anchor's top, height, left and width so it can line up over the bar.
		edit.setTv(v.getTop(), v.getHeight(), v.getLeft(), v.getWidth());
		edit.setActionBarHeight(insteadActionBar.getHeight());
		// The listener is attached after show; its callbacks only fire later, on user input.
		edit.show(getSupportFragmentManager(), "menu");
		edit.setListener(new FragmentSearchMenu.OnEditListener() {
			
			@Override
			public void onUrlSelected(String url) {
				
				// Hands the chosen URL to MainActivity as a search, without finishing, so this
				// screen stays on the back stack.
				Intent i = new Intent(NotificationActivity.this, MainActivity.class);
				i.putExtra("splash search", url );
				startActivity(i);
			}
			
			@Override
			public void onSearchSuggestionSlected(String select) {
				
				 Intent i = new Intent(NotificationActivity.this, MainActivity.class);
				    i.putExtra("splash search", select);
				    startActivity(i);
			}
			
			@Override
			public void onPreDissmis() {
				
				
			}
		});
	}
	
	 @Override
	    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
	        
	            // The request code is not checked, so bookmark (100) and history (101) results are
	            // handled the same way: any RESULT_OK carrying a "url" extra opens that URL and
	            // closes this screen.
	            if (resultCode == RESULT_OK) {

	                if (data.getStringExtra("url") != null) {
	                    Intent i = new Intent(this, MainActivity.class);

	                    i.putExtra("splash url", data.getStringExtra("url"));
	                    startActivity(i);
	                    finish();
	                }
	            }
	        
	        // The superclass call runs after the redirect so fragments still receive the result.
	        super.onActivityResult(reqCode, resultCode, data);
	    }
	
	
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Each menu id starts a different screen; bookmark and history are started for a
			// result handled in onActivityResult.
			switch (item.getItemId()) {
			case R.id.menu_new_tab:
				
				 Intent i = new Intent(getApplicationContext(),MainActivity.class);
		         i.putExtra("splash url","http://google.co.il");
		          startActivity(i);
				break;
			case R.id.menu_invite:
				Sharing.inviteFriend(NotificationActivity.this);
				break;
			case R.id.menu_home:

				 // Opens the registration screen with a "main_activity" extra and finishes this
				 // activity.
				 Intent intent = new Intent(this, RegisterActvity.class);
				 intent.putExtra("main_activity", "");
				 startActivity(intent);
				 finish();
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
			
			default:
				break;
			}
			// Returns false for every item, including handled ones.
			return false;
		}
	/**
	 * Row adapter over BasePageData; mData is read from MainActivity when the adapter is created.
	 */
	class MyArrayAdapter extends ArrayAdapter<BasePageData>
	
	{	DataTag mData =   MainActivity.mData;
	
	List<BasePageData> mList;
	Context con;
	Dialog dialog;
	
		
		public MyArrayAdapter(Context context, int resource,
				int textViewResourceId, List<BasePageData> objects,Dialog dialog) {
			super(context, resource, textViewResourceId, objects);
			con = context;
			mList = objects;
			this.dialog = dialog;
			
		}

		/**
		 * Removes the tab from the shared data first, then the same position from mList, so both
		 * must hold the pages in the same order.
		 */
		public void removeSataItem(int position, ListView lv)
		{
			mData.removeTab(position,dialog);
			mList.remove(position);
			this.notifyDataSetChanged();
			
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view;
			 ViewHolder vh;
			// A new row inflates the layout and caches its views in a ViewHolder kept as the row's
			// tag; recycled rows reuse that holder.
			if(convertView==null)
		
			{
				 LayoutInflater inflater = (LayoutInflater) NotificationActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 view = inflater.inflate(R.layout.row_dialog_pages, null);
				 vh = new ViewHolder();
		         vh.tv		= (TextView) view.findViewById(R.id.textView1);
		         vh.icon     = (ImageView) view.findViewById(R.id.ficon);
				 vh.tv.setText(mList.get(position).title);
				
				 // The icon is only set when the page has one.
				 if(mList.get(position).icon!=null)
					 vh.icon.setImageBitmap(mList.get(position).icon);
		         view.setTag(vh);
				
			}
			else
			{
				view = convertView;
				vh = (ViewHolder) view.getTag();
			
				 vh.tv.setText(mList.get(position).title);
				 
					 if(mList.get(position).icon!=null)
						 vh.icon.setImageBitmap(mList.get(position).icon);
					
				
			}
			
			return view;
		}
		
		
		class ViewHolder
	    {
	        TextView tv;
	        ImageView icon;
	    }

	}
	
	@Override
	public void onSelected(DialogFragment fragment) {
		FlurryAgent.logEvent("Facebook connect popup");
		fragment.dismiss();
		   	 Intent intent = new Intent(NotificationActivity.this, RegisterActvity.class);
			 intent.putExtra("main_activity", "");
			 startActivity(intent);
		
	}
	
	
	/**
	 * Maps positions to pages: 0 new notifications, 2 last comments, and any other position (1 in
	 * practice) recent comments; each getItem call builds a fresh fragment.
	 */
	public class SwipePagerAdapter extends FragmentStatePagerAdapter {
	       
	    public SwipePagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int i) {
	    	Fragment fragment;
	            switch (i) {
	                case 0:
	                	fragment = new NewNotificationFragment();
	                    break;
	                case 2:
	                	fragment =  new LastsCommentsFragment();
	                    break;
	                    
	                default:
	                	fragment = new RecentCommentFragmnet();
	            }
	        return fragment;
	    }

	    @Override
	    public int getCount() {
	        // Three pages, matching the indices 0–2 that onCreate and onNewIntent pass to
	        // setCurrentItem.
	        return 3;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	    	 switch (position) {
	            case 0:
	                return getString(R.string.notifications);
	            case 1:
	                return getString(R.string.hot);
	            case 2:
	            	
	                return getString(R.string.my_wapps);
	        }
	        // Reached only for positions outside 0–2.
	        return super.getPageTitle(position);
	    }
	}	
	
	 // clears the stored notification counter when opened from a push
	 public void resetNotifications(Intent intent)
	    {
	        // Only intents with FROM_PUSH set to true reset the stored "count" to 0; commit writes
	        // synchronously before returning.
	        if (intent.getBooleanExtra("FROM_PUSH", false)) {
	            getSharedPreferences("Notifications", Context.MODE_PRIVATE).edit().putInt("count", 0).commit();
	        }
	    }
}
