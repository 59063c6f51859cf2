/*
 * Full-screen overlay that dims everything with 200-alpha black, then clears a hole over the
 * target rectangle given to the constructor. With innerCircle set, the hole is the oval in rect;
 * otherwise it is a circle centered on the target. startAni animates the hole shrinking onto the
 * target over 350 ms through ObjectAnimator, which calls the setLeftA, setRadius and similar
 * setters by property name.
 */
package cyvedex.tutorial;

import android.animation.AnimatorSet;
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class LightCircle extends View {
	RectF rect = new RectF();

	boolean innerCircle;
	int viewX;
	int viewY;
	int viewW;
	int viewH;
	int radius;

	Paint textPaint = new Paint();
	Paint transparentPaint = new Paint();
	Paint dimPaint = new Paint();

	public LightCircle(Context context) {
		super(context);

	}

	public LightCircle(Context context, int x, int y, int vW, int vH) {
		super(context);
		viewX = x;
		viewY = y;
		viewW = vW;
		viewH = vH;
		// Half the diagonal of a square of the larger side, e.g. 100x60 gives 100*0.7071 = 70.
		radius = Math.max(vH, vW);
		radius = (int) (radius * Math.sqrt(2) / 2f);
	}

	/**
	 * Only this edge setter invalidates; the other three edges animate together with it, so they
	 * ride on its redraws.
	 */
	public void setLeftA(int left) {
		rect.left = left;
		invalidate();
	}

	public void setRightA(int right) {
		rect.right = right;
	}

	public void setTopA(int top) {
		rect.top = top;
	}

	public void setButtomA(int bottom) {
		rect.bottom = bottom;
	}

	public void setInnerCircle(boolean innerCircle) {
		this.innerCircle = innerCircle;
	}

	public void startAni() {
		if (innerCircle) {
			AnimatorSet set = new AnimatorSet();

			// Each edge starts 200 px outside the target and converges onto it, e.g. viewX 50 runs
			// left from -150 to 50.
			final ValueAnimator leftEdge = ObjectAnimator.ofInt(this, "leftA", viewX - 200, viewX);
			final ValueAnimator rightEdge = ObjectAnimator.ofInt(this, "rightA", viewX + viewW + 200,
					viewX + viewW);
			final ValueAnimator bottomEdge = ObjectAnimator.ofInt(this, "buttomA", viewY + viewH + 200, viewY
					+ viewH);
			final ValueAnimator topEdge = ObjectAnimator.ofInt(this, "topA", viewY - 200, viewY);
			set.setInterpolator(new AccelerateInterpolator());

			set.setDuration(350);
			set.playTogether(bottomEdge, topEdge, rightEdge, leftEdge);
			set.start();
		} else {
			// Shrinks from seven times the radius, e.g. 70 starts at 490 and ends at 70.
			final ValueAnimator scale = ObjectAnimator.ofInt(this, "radius", radius * 7, radius);
			scale.setDuration(350);
			scale.setInterpolator(new AccelerateInterpolator());
			scale.start();
		}
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	/**
	 * The XML constructors leave the target geometry at zero, so the circular hole is a radius-10
	 * circle at the top-left corner.
	 */
	public LightCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LightCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public LightCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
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

		// CLEAR erases the pixels under the shape, which removes the dim fill there.
		transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// punch a hole into the dimmed overlay
		if (innerCircle)
			canvas.drawOval(rect, transparentPaint);
		else
			canvas.drawCircle(viewX + viewW / 2, viewY + viewH / 2, radius + 10, transparentPaint);

	}
}
