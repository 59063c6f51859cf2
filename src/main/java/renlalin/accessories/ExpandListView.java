package renlalin.accessories;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Expands or collapses a view by animating its bottom margin between 0 and minus its height. The
 * view's params must be LinearLayout.LayoutParams.
 */
public class ExpandListView extends Animation{

    
    private View mAnimatedView;
    private LinearLayout.LayoutParams mViewLayoutParams;
    private int mMarginStart, mMarginEnd;
    private boolean mIsVisibleAfter = false;
    private boolean mWasEndedAlready = false;

    
    private ListView listView;
    /**
     * Initialize the animation 
     * @param view The layout we want to animate
     * @param duration the animation length in milliseconds
     */
    public ExpandListView(View view, int duration) {
        setDuration(duration);   
        mAnimatedView = view;
        mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();

        //a view that is visible now gets collapsed and hidden at the end
        mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);

        //depending on the bottom margin, we animate to expand the view or collapse it
        mMarginStart = mViewLayoutParams.bottomMargin;
        // A view at margin 0 collapses to minus its height (for example, 0 to -120 for a 120 px
        // view). Any other margin expands to 0.
        mMarginEnd = (mMarginStart == 0?(0-view.getHeight()):0);
        
        //immediately make the view visible so the height could be measured
        view.setVisibility(View.VISIBLE);
    }
    /**
     * The ListView is required when expanding, because applyTransformation scrolls it. The
     * two-argument constructor leaves it null.
     */
    public ExpandListView(View view, int duration, ListView listView) {
    	this(view, duration);
    	this.listView = listView;
	}
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1.0f) {           

            //Calculating the new bottom margin, and setting it
            mViewLayoutParams.bottomMargin = mMarginStart 
                    + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);

            //Invalidating the layout, making us seeing the changes we made
            mAnimatedView.requestLayout();

            //keep the expanding row scrolled into view
        if(!mIsVisibleAfter)
        listView.smoothScrollToPosition(listView.getPositionForView((View) mAnimatedView.getParent()));
        } else if (!mWasEndedAlready) {
            mViewLayoutParams.bottomMargin = mMarginEnd;
            mAnimatedView.requestLayout();
            
            if (mIsVisibleAfter) {           	
                mViewLayoutParams.bottomMargin = -100;	
                mAnimatedView.setVisibility(View.GONE);

            }
            else{
            	mViewLayoutParams.bottomMargin = 0;
            }
            // Ensures the end-state block runs only once, even if the final frame repeats.
            mWasEndedAlready = true;
        }
    }
}
