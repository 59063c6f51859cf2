/*
 * setViewPager builds one equal-width tab per adapter page from the custom tab layout and makes
 * each tab select its page when clicked. It also listens for page changes so markSelected can
 * highlight the tab of the page shown. setCustomTabView must be called first, because the tabs are
 * inflated from the ids it stores.
 */
package teach.com.tabswithpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The strip of page titles over a ViewPager: a tap on a title shows that page, and the title of
 * the page shown is marked with the selected indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {
	private final LinearLayout strip;
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private int[] indicatorColors = {0xff33b5e5};
	private ViewPager viewPager;

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the strip stretch to the scroll view's width, so the weighted tabs share that width
		// evenly when they fit.
		setFillViewport(true);
		strip = new LinearLayout(context);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		indicatorColors = colors;
		// Repaints at once; before any pager is set the strip has no children, so nothing changes.
		markSelected(viewPager == null ? 0 : viewPager.getCurrentItem());
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// Clearing makes a repeated call rebuild the tabs instead of appending, though each call
		// adds one more page-change listener.
		strip.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
			((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 splits the strip equally among the tabs.
			strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markSelected(position);
			}
		});
		markSelected(pager.getCurrentItem());
	}

	private void markSelected(int position) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			View tab = strip.getChildAt(i);
			tab.setSelected(i == position);
			// Colours cycle by tab index, and the mask keeps the RGB while cutting alpha to at
			// most 0x55, so an opaque colour becomes about a third opaque; unselected tabs get no
			// background.
			tab.setBackgroundColor(i == position ? indicatorColors[i % indicatorColors.length] & 0x55ffffff : 0);
		}
	}
}
