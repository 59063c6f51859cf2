package com.zalbera.browsers;

import android.content.Context;
import android.util.AttributeSet;

/** The comment drawer of the browser screen (tab_layout). */
public class SlidingDrawer extends android.widget.SlidingDrawer {

	public SlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
