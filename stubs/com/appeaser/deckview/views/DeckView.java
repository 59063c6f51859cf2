/*
 * notifyDataSetChanged rebuilds one card per data item and needs initialize to have set the
 * callback first. dismissChild only reports the dismissal to the callback and removes no card
 * itself.
 */
package com.appeaser.deckview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Stand-in for the DeckView card stack library, which no registry serves: a plain scrolling stack
 * with one DeckChildView per item of the callback's data, filled by loadViewData.
 */
public class DeckView<T> extends ScrollView {

    public interface Callback<T> {
        ArrayList<T> getData();

        void loadViewData(WeakReference<DeckChildView<T>> dcv, T item);

        void unloadViewData(T item);

        void unloadViewData(T item, View view);

        void onViewDismissed(T item);

        void onItemClick(T item);

        void onNoViewsToDeck();
    }

    private final LinearLayout stack;
    private Callback<T> callback;

    public DeckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stack = new LinearLayout(context);
        stack.setOrientation(LinearLayout.VERTICAL);
        addView(stack, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initialize(Callback<T> callback) {
        this.callback = callback;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        for (int i = 0; i < stack.getChildCount(); i++)
            ((DeckChildView<?>) stack.getChildAt(i)).releaseContent();
        stack.removeAllViews();
        ArrayList<T> data = callback.getData();
        if (data.isEmpty()) {
            callback.onNoViewsToDeck();
            return;
        }
        for (T item : data) {
            DeckChildView<T> child = new DeckChildView<T>(getContext(), this);
            stack.addView(child, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            callback.loadViewData(new WeakReference<DeckChildView<T>>(child), item);
        }
    }

    public void scrollToChild(int index) {
        if (index >= 0 && index < stack.getChildCount())
            scrollTo(0, stack.getChildAt(index).getTop());
    }

    void dismissChild(DeckChildView<T> child) {
        T item = child.getKey();
        View content = ((android.view.ViewGroup) child.getChildAt(1)).getChildAt(0);
        callback.onViewDismissed(item);
        callback.unloadViewData(item);
        callback.unloadViewData(item, content);
    }
}
