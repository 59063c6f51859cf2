/*
 * Shows the open tabs as a scrolling deck of cards, either inflated into a host FrameLayout by
 * show or as a full-screen DialogFragment through onCreateView. The caller first hands over the
 * tab frames and page data with setWebView and a Callback with setCallback, because both display
 * paths give the callback to the DeckView and, 200 ms later, build one WebItem per frame. Each
 * WebItem tags its frame's mask view with itself, so a tap on the mask comes back through onClick
 * as that item and goes on to the Callback. The add button and the tab counter also report to the
 * Callback.
 */
package com.zalbera.browsers;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.appeaser.deckview.views.DeckChildView;
import com.appeaser.deckview.views.DeckView;
import com.appeaser.deckview.views.ViewPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import renlalin.basewebview.TabControl;

public class DeckViewLogi extends DialogFragment implements OnClickListener {
    /**
     * Cards in frame-index order: the current tab's card goes in first, and addDeck inserts or
     * appends the others around it.
     */
    public ArrayList<DeckItem> items = new ArrayList<DeckItem>();
    /**
     * Counts the cards that addDeck inserted in front of the current tab's card.
     */
    int deckPosition;
    public DeckView<DeckItem> deckView;
    List<BasePageData> webViews;
    private ArrayList<FrameLayout> views;
    /**
     * Index of the current tab among views; -1 means there is none, so addDeck appends every frame
     * in index order.
     */
    private int position = -1;
    private Callback callback;
    TextView textCounter;
    TabControl currentView;

    View view;

    /**
     * Inflates the deck into root rather than showing a dialog. The tab counter removes the deck
     * from root and tells the callback, and the add button is forwarded to the callback.
     */
    public void  show(final FrameLayout root) {
        // Inflated without a parent; root.addView at the end attaches it, and the counter's
        // listener later removes this same view from root.
        this.view = LayoutInflater.from(root.getContext()).inflate(R.layout.deck_layout, null);

        deckView = (DeckView<DeckItem>) view.findViewById(R.id.deck2);

        view.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAddClicked(v);
            }
        });

        textCounter = (TextView) view.findViewById(R.id.tab_count_tv);
        textCounter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                root.removeView(DeckViewLogi.this.view);
                callback.dismiss();
            }
        });
        // The count comes from TabsManager; updateTabCount refreshes it later.
        textCounter.setText(String.valueOf(TabsManager.getCount()));

        // Must run after setWebView and setCallback, because initialize receives the callback and
        // the delayed runnable reads views and webViews.
        setDeckView(deckView);
        root.addView(this.view);
    }

    /**
     * Stores the frames and saved page data the deck is built from. When position is not -1, the
     * current tab's card is added first and is built from the live TabControl rather than its
     * BasePageData. Every frame's mask view gets this fragment as its click listener.
     */
    public void setWebView(int position, TabControl webView, List<BasePageData> webViewsBase, ArrayList<FrameLayout> views) {
        this.currentView = webView;
        this.position = position;
        this.webViews = webViewsBase;
        this.views = views;
        if (position != -1) {
            items.add(new WebItem(webView, views.get(position), position));
        }
        for (FrameLayout view: views){
            view.findViewById(R.id.clickablMasked).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the WebItem whose constructor tagged this mask view.
        Object tag =v.getTag();
        callback.onItemClick((DeckItem) tag);
    }
    private void setDeckView(DeckView<DeckItem> deckView) {
        deckView.initialize(callback);
        // The Handler posts to the calling thread's looper. After 200 ms the runnable calls
        // addDeck once for each frame index.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < views.size(); i++) {
                    addDeck(i);
                }
            }
        }, 200);
    }

    /**
     * Skips the current tab, which setWebView already added. Later frames are appended; earlier
     * ones are inserted at index i, which keeps frame order. Example with position 2 and four
     * frames: items starts as [2]; i=0 gives [0,2]; i=1 gives [0,1,2]; i=3 gives [0,1,2,3];
     * deckPosition ends at 2.
     */
    private void addDeck(int i) {
        if (position != i) {
            if (position < i) {
                items.add(new WebItem(webViews.get(i), views.get(i), i));
                deckView.scrollToChild(views.size() - 1);
                deckView.notifyDataSetChanged();
            } else {
                items.add(i, new WebItem(webViews.get(i), views.get(i), i));
                deckPosition++;
                deckView.scrollToChild(views.size() - 1);
                deckView.notifyDataSetChanged();
            }
            deckView.scrollToChild(views.size()-1);
        }
    }

    public void setCallback(Callback callback) {
        this.callback=callback;
    }

    public DeckView.Callback<DeckItem> getCallback() {
        return callback;
    }

    /**
     * The host's deck callback. Besides the DeckView events it hears the add button and the
     * closing of the deck. In show mode the counter reports the close; in dialog mode onDismiss
     * does.
     */
    public static abstract class Callback implements DeckView.Callback<DeckItem> {
        public abstract void onAddClicked(View view);

        public abstract void dismiss();

    }

    /**
     * Card for one tab. It is backed either by a live TabControl in web or by saved BasePageData,
     * with the other field null; parent is the tab's frame drawn in the card.
     */
    public static class WebItem extends DeckItem {
        public final TabControl web;
        public final BasePageData basePageData;
        public final FrameLayout parent;

        public WebItem(TabControl web, FrameLayout parent, int position) {
            super(position);
            this.web = web;
            this.basePageData = null;
            this.parent = parent;
            // Tagging the mask lets onClick map a tap on this frame back to this item.
            View mask =parent.findViewById(R.id.clickablMasked);
            if(mask!=null)
                mask.setTag(this);
        }

        public WebItem(BasePageData basePageData, FrameLayout parent, int position) {
            super(position);
            this.basePageData = basePageData;
            this.web = null;
            this.parent = parent;
            View mask =parent.findViewById(R.id.clickablMasked);
            if(mask!=null)
                mask.setTag(this);
        }

        @Override
        public void loadViewData(WeakReference<DeckChildView<DeckItem>> dcv, DeckItem item) {
            if (web != null) {
                if(web.getTitle() != null && !web.getTitle().isEmpty()) {
                    dcv.get().onDataLoaded(item, parent, null, web.getTitle(), Color.WHITE);
                }else{
                    dcv.get().onDataLoaded(item, parent, null, web.getUrl(), Color.WHITE);
                }
            }else{
                File file = new File(parent.getContext().getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES), "f" + basePageData.uuId + ".jpg");
                if(file!=null){
                    ImageView image = (ImageView) parent.getChildAt(0);
                    image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
                if(basePageData.title !=null && !basePageData.title.isEmpty() && !basePageData.title.equals("null")) {
                    dcv.get().onDataLoaded(item, parent, null, basePageData.title, Color.WHITE);
                }else{
                    dcv.get().onDataLoaded(item, parent, null, basePageData.url, Color.WHITE);
                }
            }
        }

    }

    public static class PictureItem extends DeckItem {
        private final TabControl tab;
        private final FrameLayout frame;

        public PictureItem(TabControl tab, FrameLayout frame, int position) {
            super(position);
            this.tab = tab;
            this.frame = frame;
        }

        @Override
        public void loadViewData(WeakReference<DeckChildView<DeckItem>> dcv, DeckItem item) {

        }
    }

    /**
     * Base of every deck card; position is the tab's frame index.
     */
    public static abstract class DeckItem extends ViewPool.ItemPool {
        int position;
        public DeckItem(int position){
            this.position=position;
        }
        public abstract void loadViewData(WeakReference<DeckChildView<DeckItem>> wr_DeckChildView, DeckItem itemPool);
    }
    /**
     * Needs show or onCreateView to have run first, since they set textCounter.
     */
    public void updateTabCount() {
        textCounter.setText(String.valueOf(TabsManager.getCount()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feature requests must come before the dialog's content is set, so this runs first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Window w = getDialog().getWindow();
        WindowManager.LayoutParams param = w.getAttributes();
        w.setGravity(Gravity.LEFT|Gravity.TOP);
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // A ColorDrawable with no color is transparent, so the screen below shows through around
        // the deck.
        w.setBackgroundDrawable(new ColorDrawable());

        view = inflater.inflate(R.layout.deck_layout, null);

        deckView = (DeckView<DeckItem>) view.findViewById(R.id.deck2);

        view.findViewById(R.id.add).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAddClicked(v);
            }
        });
        setDeckView(deckView);
        textCounter = (TextView) view.findViewById(R.id.tab_count_tv);
        textCounter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss reaches onDismiss, which tells the callback; show mode calls
                // callback.dismiss directly instead.
                dismiss();
            }
        });
        textCounter.setText(String.valueOf(TabsManager.getCount()));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback has to be set before the dialog can be dismissed.
        callback.dismiss();
    }


}
