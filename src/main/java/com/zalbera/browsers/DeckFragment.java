/*
 * Shows the open tabs as a full-screen deck of cards in a dialog. setWebView must run before the
 * view is created: it stores the parallel tab and frame lists, adds the selected tab's card and
 * routes each frame's mask clicks to this fragment. onCreateView removes the dialog framing,
 * inflates the deck and initializes it with the Callback from setCallback, which must be set
 * before showing; setDeckView then adds the remaining tabs with delays. A tapped mask carries its
 * WebItem as the view tag, and onClick passes that item to the callback.
 */
package com.zalbera.browsers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.appeaser.deckview.views.DeckChildView;
import com.appeaser.deckview.views.DeckView;
import com.appeaser.deckview.views.ViewPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import renlalin.basewebview.TabControl;

public class DeckFragment extends DialogFragment implements View.OnClickListener {
	ArrayList<TabControl> webViews;
	private int position;
	/**
	 * Index of the selected tab's card in items; it grows by one each time a later tab is
	 * inserted, and the deck scrolls to it after every add.
	 */
	int deckPosition;
	DeckView<DeckItem> deckView;
	private ArrayList<FrameLayout> views;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the full-screen platform theme instead of the default dialog style.
		setStyle(STYLE_NORMAL, android.R.style.Theme);
	}

	public DeckFragment() {
		items = new ArrayList<DeckFragment.DeckItem>();
	}

	ArrayList<DeckItem> items;

	/**
	 * webViews and views are parallel lists by tab index. Only the selected tab is added now; the
	 * others are added with a delay in setDeckView.
	 */
	public void setWebView(int position, ArrayList<TabControl> webViews,
			ArrayList<FrameLayout> views) {
		this.webViews = webViews;
		this.position = position;
		items.add(new WebItem(webViews.get(position), views.get(position),
				position));
		this.views = views;
		// The WebItem built for a frame stores itself as the tag of that frame's mask view, and
		// onClick reads it back from there.
		for (FrameLayout layout : views) {

			View v = layout.findViewById(R.id.clickablMasked);

			v.setOnClickListener(this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// requestFeature has to come before any content is set on the window, so it runs first.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		Window w = getDialog().getWindow();
		// A color of 0 gives the dialog window a transparent background.
		w.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams param = getDialog().getWindow()
				.getAttributes();
		param.verticalMargin = 0;
		param.horizontalMargin = 0;
		param.x = 0;
		param.y = 0;

		getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		param.height = WindowManager.LayoutParams.MATCH_PARENT;
		w.setGravity(Gravity.TOP | Gravity.LEFT);
		View view = inflater.inflate(R.layout.deck_layout, container, false);

		deckView = (DeckView) view.findViewById(R.id.deck2);

		View add = view.findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onAddClicked(v);
			}
		});
		setDeckView(deckView);
		return view;

	}

	private void setDeckView(DeckView<DeckItem> deckView) {
		// The deck gets the callback before any further items are added, so it can read them
		// through it.
		deckView.initialize(callback);
		Handler h = new Handler();
		// add the other tabs one by one, 100 ms apart
		for (int i = 0; i < webViews.size(); i++) {
			final int index = i;
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (index != position)
						addDeck(index);

				}
			}, i * 100);
		}

	}

	private void addDeck(int position) {
		// Tabs before the selected one are appended to items. Later tabs are inserted at their own
		// tab index and advance deckPosition. Because the delays grow with the index, tabs arrive
		// in ascending order.
		if (this.position != position) {
			if (this.position > position) {
				items.add(new WebItem(webViews.get(position), views
						.get(position), position));
				deckView.notifyDataSetChanged();
			} else {
				items.add(position,new WebItem(webViews.get(position), views
						.get(position), position));

				deckView.notifyDataSetChanged();
				deckPosition++;
			}

			deckView.scrollToChild(deckPosition);
		}
	}

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;

	}

	public DeckView.Callback<DeckItem> getCallback() {
		return callback;
	}

	/**
	 * Callbacks needed by {@link DeckView}
	 */
	public static abstract class Callback implements
			DeckView.Callback<DeckItem> {
		public abstract void onAddClicked(View view);
	}

	public static abstract class DeckItem extends ViewPool.ItemPool {
		/**
		 * Index of the tab in the webViews list, not the card's place in the deck.
		 */
		int position;

		public DeckItem(int position) {
			this.position = position;
		}

		/**
		 * Binds this item's data to the given deck child view.
		 */

		abstract public void loadViewData(
				WeakReference<DeckChildView<DeckItem>> dcv, DeckItem item);
	}

	public static class PictureItem extends DeckItem {
		private final FrameLayout frame;
		private final TabControl tab;

		public PictureItem(TabControl tabControl, FrameLayout frameLayout,
				int position) {
			super(position);
			tab = tabControl;
			frame = frameLayout;
		}

		@Override
		public void loadViewData(WeakReference<DeckChildView<DeckItem>> dcv,
				DeckItem item) {

		}

	}

	public static class WebItem extends DeckItem {
		public final TabControl web;
		public final FrameLayout parent;

		public WebItem(TabControl webView, FrameLayout parent, int position) {
			super(position);
			web = webView;
			this.parent = parent;
			View v = parent.findViewById(R.id.clickablMasked);
			// The tag lets onClick map the mask view back to this item.
			if (v != null)
				v.setTag(this);

		}

		@Override
		public void loadViewData(WeakReference<DeckChildView<DeckItem>> dcv,
				DeckFragment.DeckItem item) {
			// Hands the tab's frame to the card as content, with the tab's title and a black
			// header color.
			dcv.get().onDataLoaded(item, parent, null, web.getTitle(),
					Color.BLACK);

		}

	}

	@Override
	public void onClick(View v) {

		// The tag must hold a DeckItem; setWebView and WebItem set it on each mask view.
		callback.onItemClick((DeckItem) v.getTag());

	}

}
