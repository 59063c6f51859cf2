/*
 * Builds a tutorial overlay: a LightCircle or LightObject as the first child, dimming the screen
 * with a hole over the target, plus an inflated popup_txt layout holding a title, a body and a
 * got-it button. The target geometry is stored by the constructor before init runs, because init
 * uses it to choose the popup's alignment and margins. The button handler is attached through
 * setOnGotItLisener, and startAnimation runs whichever hole animation was created.
 */
package cyvedex.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalbera.browsers.R;

public class MyRelative extends RelativeLayout {
	/**
	 * Expects "title;content": "Tip;Swipe up" sets both texts, while a string with no ';' or with
	 * extra ';' sets neither.
	 */
	public void setText(String str) {
		TextView title = (TextView) contentView.findViewById(R.id.title_popup);
		TextView txt = (TextView) contentView.findViewById(R.id.content_popup);
		// expected format: "title;content"
		String[] parts = str.split(";");
		if (parts.length == 2) {
			title.setText(parts[0]);
			txt.setText(parts[1]);
		}
	}

	int viewX;
	int viewY;
	int viewW;
	int viewH;

	int tvWidth;
	int radius;
	View contentView;
	WindowManager windowManager;
	LightCircle lc;
	LightObject lo;

	View gotIt;

	private boolean circle;
	private boolean inner;

	/**
	 * Constructor to be used when creating view from code
	 * 
	 * @param context
	 */
	public MyRelative(Context context, int x, int y, int w, int h) {
		super(context);

		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
		radius = Math.max(h, w);
		// Same half-diagonal as LightCircle, e.g. 100x60 gives 70.
		radius = (int) (radius * Math.sqrt(2) / 2f);
		init();
	}

	public MyRelative(Context context, int x, int y, int w, int h, boolean circle, boolean inner) {
		super(context);

		viewX = x;
		viewY = y;
		viewW = w;
		viewH = h;
		this.circle = circle;

		// This constructor uses the plain height as radius instead of the half-diagonal.
		radius = h;
		this.inner = inner;
		init();
	}

	/**
	 * Constructor that is called when inflating view from XML
	 * 
	 * @param context
	 * @param attrs
	 */
	@SuppressLint("NewApi")
	public MyRelative(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public MyRelative(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyRelative(Context context) {
		super(context);
		init();
	}

	public void startAnimation() {

		if (lc != null) {
			lc.startAni();
		} else if (lo != null) {
			lo.startAni();
		}

	}

	@SuppressLint("NewApi")
	private void init() {

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point p = new Point();
		windowManager.getDefaultDisplay().getSize(p);
		int windowWidth = p.x;
		tvWidth = windowWidth / 2;
		int windowHeight = p.y;
		contentView = inflate(getContext(), R.layout.popup_txt, null);
		gotIt = contentView.findViewById(R.id.gotItButton);
		// During construction listener is still null, so the handler normally arrives through
		// setOnGotItLisener.
		if (listener != null && gotIt != null) {
			gotIt.setOnClickListener(listener);
		}

		setBackgroundColor(Color.TRANSPARENT);

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);

		// the highlighted view counts as centered within 10px of the screen middle
		boolean middle;
		// Example: on a 1080-wide screen a target centered strictly between 530 and 550 counts as
		// middle and gets no horizontal rule.
		if ((viewX + viewW / 2) > (windowWidth / 2) - 10 && (viewX + viewW / 2) < (windowWidth / 2) + 10) {
			middle = true;
		} else {
			middle = false;
		}

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		boolean left;
		// viewX cancels from both sides, so this is true only when the window width is under half
		// its height, e.g. 1080x1920 gives 1080 < 960, false.
		if (windowWidth - viewX < (windowHeight / 2 - viewX)) {
			left = true;
		} else {
			left = false;
		}
		if (!middle) {
			if (left) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// The setMargins calls below replace all four margins, so only the alignment rule
				// from this block remains in effect.
				params.setMargins(0, viewY + viewH + 10, viewW / 2 + radius + 20, 0);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.setMargins(viewW / 2 + radius + viewX + 20, viewY, 0, 0);
			}
		}
		boolean top;
		// True when the target's bottom lies in the lower half, e.g. height 1920 with bottom at
		// 1200 leaves 720 < 960, so the popup sits above it.
		if (windowHeight - (viewY + viewH) < windowHeight / 2) {
			top = true;
		} else {
			top = false;
		}
		if (top) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			if (circle) {
				params.setMargins(0, 0, 0, viewH + 10);
			} else {
				// A bottom margin of windowHeight - viewY puts the popup's bottom edge at the
				// target's top.
				params.setMargins(0, 0, 0, windowHeight - viewY);
			}
		} else {
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.setMargins(0, viewH / 2 + radius + viewY, 0, 0);
		}

		contentView.setLayoutParams(params);

		// The hole view is added first, so contentView is drawn above it.
		if (circle) {
			lc = new LightCircle(getContext(), viewX, viewY, viewW, viewH);
			lc.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			lc.setInnerCircle(inner);
			addView(lc);
		} else {
			lo = new LightObject(getContext(), viewX, viewY, viewW, viewH);
			addView(lo);
		}

		addView(contentView);

	}

	OnClickListener listener;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		View v = getChildAt(0);

		ViewGroup.LayoutParams params = v.getLayoutParams();
		if (params != null && params instanceof RelativeLayout.LayoutParams) {
		}

	}

	/**
	 * Stores the handler and attaches it now if the button was already inflated.
	 */
	public void setOnGotItLisener(OnClickListener onclick) {
		this.listener = onclick;
		if (gotIt != null)
			gotIt.setOnClickListener(onclick);
	}

}
