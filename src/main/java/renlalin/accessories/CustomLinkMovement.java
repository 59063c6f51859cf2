/*
 * A single shared instance catches a finger lift over a URLSpan and opens that URL itself. If
 * MainActivity.mData is set, the URL becomes a new page there; otherwise MainActivity is started
 * with it. Every other touch gets LinkMovementMethod's usual handling.
 */
package renlalin.accessories;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalbera.browsers.MainActivity;

/**
 * The movement method of comment text: a tapped link opens in a new tab of this browser rather
 * than in another app.
 */
public class CustomLinkMovement extends LinkMovementMethod {
	private static CustomLinkMovement instance;
	private Context context;

	public static CustomLinkMovement getInstance(Context context) {
		if (instance == null)
			instance = new CustomLinkMovement();
		// The application context is kept rather than the caller's, so the long-lived singleton
		// holds no activity; starting an activity from it needs the FLAG_ACTIVITY_NEW_TASK that
		// open adds.
		instance.context = context.getApplicationContext();
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
			// Converts the touch from view to layout coordinates by removing padding and adding
			// scroll: a tap at x 120 with 16 px left padding and no scroll lands at layout x 104.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			// Only the first span at the offset is opened, and returning true consumes the lift so
			// the default link handling does not also run.
			if (links.length > 0) {
				open(links[0].getURL());
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private void open(String url) {
		if (MainActivity.mData != null) {
			MainActivity.mData.addMorePage(url, true, true);
		} else {
			context.startActivity(new Intent(context, MainActivity.class).putExtra("splash url", url)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
