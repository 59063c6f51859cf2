/*
 * Extends WebView with browser settings, a long-press hook and a pull-to-refresh gesture, all
 * reporting to the TabControl given to setSettings, which must run before touches or long presses
 * reach the view. onOverScrolled records the vertical position, and onTouchEvent reads it on the
 * next move to decide whether a drag from the top belongs to the tab instead of the page.
 */
package renlalin.basewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

import java.util.List;

public class UiWebView extends WebView {
	TabControl mTab;
	Message mes;
	Context con;

	public UiWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		con = context;
	}
	public UiWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		con = context;
	}
	public UiWebView(Context context) {
		super(context);
		con = context;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void setSettings(TabControl tab) {
		mTab = tab;
		WebSettings settings = this.getSettings();
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus (true);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true); 
		settings.setDisplayZoomControls (false);
		settings.setLoadWithOverviewMode(true);
		
		// Remote debugging of page contents is turned on only for builds whose manifest marks the
		// app debuggable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			this.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

	    this.getSettings().setAppCacheEnabled(true); 
	    this.getSettings().setAppCachePath(this.getContext().getFilesDir().getPath());
	    this.getSettings().setDatabasePath(this.getContext().getFilesDir().getPath());
		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setDomStorageEnabled(true);

		
		this.getSettings().setSupportMultipleWindows(true);
		
		requestFocus(View.FOCUS_DOWN);
		this.getSettings().setUseWideViewPort(true);

		
		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mTab.onLongClickLink();
				return false;
			}
		});
	}
	@SuppressLint("NewApi")
	public void onPause() {
		try {
			super.onPause();
		} catch (Exception e) {
			FlurryAgent.logEvent("catch onPause");
		}
	}
	public void setTemBackList(List<WebHistoryItem> temBackList) {
		this.temBackList = temBackList;
	}
	List<WebHistoryItem> temBackList;
	
	public void setTempForwardList(List<WebHistoryItem> tempForwardList) {
		this.tempForwardList = tempForwardList;
	}
	List<WebHistoryItem> tempForwardList;
	boolean startTopScroll;
	boolean refresh;
	/**
	 * Starts at Integer.MAX_VALUE and is set to 10 on each press, so it reads 0 only after an
	 * over-scroll reported after that press.
	 */
	int scrollYforRefreshPage = Integer.MAX_VALUE;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consume = false;
		// A downward drag starting at the top of the page is handed to the tab as a pull-to-refresh gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			scrollYforRefreshPage = 10;
			startTopScroll = this.getScrollY() < 2;
			refresh = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Entered once per gesture: on the first move after the page over-scrolls at y 0, from
			// a press that began within 2 pixels of the top, the tab gets onMove with true and,
			// just below, the same event again with false.
			if (scrollYforRefreshPage == 0 && startTopScroll && !refresh) {
				refresh = true;
				mTab.onMove(event, true);
			}
		}
		
		if (refresh && mTab.onMove(event, false)) {
			consume = true;
			// While the tab claims the gesture, each move is rewritten as a cancel and passed on
			// so the WebView stops scrolling; other claimed actions never reach super.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				event.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(event);
			}
		} else
			consume = super.onTouchEvent(event);
		
		return consume;
	}
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		scrollYforRefreshPage = scrollY;
		
	}



}
