/*
 * Fills one card: onDataLoaded moves the content out of any earlier parent into the body, and an
 * up event more than a third of the width away from the down point calls dismissChild instead of
 * dispatching.
 */
package com.appeaser.deckview.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for one card of the DeckView library (see DeckView): a title bar over the content that
 * the deck's callback hands to onDataLoaded. A sideways swipe over a third of its width dismisses
 * the card.
 */
public class DeckChildView<T> extends LinearLayout {
    private final DeckView<T> deck;
    private final TextView title;
    private final FrameLayout body;
    private T key;
    private float downX;

    DeckChildView(Context context, DeckView<T> deck) {
        super(context);
        this.deck = deck;
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setPadding(12, 8, 12, 8);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        body = new FrameLayout(context);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void onDataLoaded(T key, FrameLayout content, Drawable icon, String title, int headerColor) {
        this.key = key;
        this.title.setText(title);
        this.title.setBackgroundColor(headerColor);
        if (content.getParent() != null)
            ((ViewGroup) content.getParent()).removeView(content);
        body.removeAllViews();
        body.addView(content);
    }

    T getKey() {
        return key;
    }

    void releaseContent() {
        body.removeAllViews();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - downX) > getWidth() / 3f && getWidth() > 0) {
            deck.dismissChild(this);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }
}
