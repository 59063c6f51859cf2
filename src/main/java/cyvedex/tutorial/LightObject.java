/*
 * Full-screen overlay that dims everything with 200-alpha black and clears a padded rectangular
 * hole over a target. The constructor keeps the target geometry in the copy fields; startAni
 * drives setUpdate from 0 to 1 over 350 ms, which rescales the current geometry from those copies
 * and redraws.
 */
package cyvedex.tutorial;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class LightObject extends View {

	Paint textPaint = new Paint();
	Paint transparentPaint = new Paint();
	Paint dimPaint = new Paint();

	/**
	 * copy fields hold the constructor geometry; the matching view fields hold the animated,
	 * scaled values used for drawing.
	 */
	int copyVX;
	int viewX;
	int copyVY;
	int viewY;

	int copyW;
	int viewW;
	int copyH;
	int viewH;

	/**
	 * Constructor to be used when creating view from code
	 * 
	 * @param context
	 */
	public LightObject(Context context, int x, int y, int w, int h) {
		super(context);
		copyVX = x;
		viewX = x;

		copyVY = y;
		viewY = y;

		copyW = w;
		viewW = w;

		copyH = h;
		viewH = h;
	}

	public void setUpdate(float progress) {
		// Position and size are scaled together, so the hole expands out of (0,0). For example,
		// progress=0.5 with x=200 and w=100 gives x=100 and w=50.
		viewX = (int) (copyVX * progress);
		viewW = (int) (copyW * progress);

		viewY = (int) (copyVY * progress);
		viewH = (int) (copyH * progress);

		invalidate();
	}

	public void startAni() {
		// The "update" property name makes ObjectAnimator call setUpdate on each frame.
		final ValueAnimator scale = ObjectAnimator.ofFloat(this, "update", 0f, 1f);

		scale.setDuration(350);
		scale.setInterpolator(new AccelerateInterpolator());
		scale.start();
	}

	/**
	 * Constructors without geometry leave all fields zero, so the hole covers (-25,-25) to
	 * (50,75).
	 */
	public LightObject(Context context) {
		super(context);
	}

	@SuppressLint("NewApi")
	public LightObject(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public LightObject(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LightObject(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		textPaint.setTextSize(20);
		dimPaint.setColor(Color.argb(200, 0, 0, 0));
		canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), dimPaint);
		dimPaint.setColor(Color.TRANSPARENT);

		transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// The hole pads 25 px on the left and top, and extends 50 px past the right and 75 px past
		// the bottom, e.g. x=100, w=80 spans 75 to 230.
		canvas.drawRect(new Rect(viewX - 25, viewY - 25, viewX + viewW + 50, viewY + viewH + 75), transparentPaint);
	}

}
