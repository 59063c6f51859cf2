/*
 * Shows a popup list of friends below an anchor view, with a header row that starts an invite
 * through Sharing. show() builds and displays the PopupWindow only on its first call. Later calls
 * just set isShowing, so a dismissed popup is not shown again. getWindowView supplies the content.
 * The touch interceptor forwards taps that land over the given image view to that view. The
 * Resetable methods do nothing.
 */
package renlalin.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zalbera.browsers.R;
import com.zalbera.browsers.Resetable;

import cyvedex.sociel.manager.Sharing;

import renlalin.accessories.FriendsListAdapter;

public class ChoosFriendPopup implements Resetable {

	private PopupWindow mPopupWindow;
	private Context mContext;
	private boolean isShowing;

	public ChoosFriendPopup(Context context) {
		this.mContext = context;
	}

	public synchronized void show(View v, FriendsListAdapter adapter,
			final ImageView waap) {

		// Set on every call; nothing here clears it.
		isShowing = true;

		if (mPopupWindow == null) {
			View windowView = this.getWindowView(adapter);
			mPopupWindow = new PopupWindow(windowView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);

			mPopupWindow.setContentView(windowView);
			mPopupWindow
					.setAnimationStyle(android.R.style.Animation_Dialog);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color
					.parseColor("#ffffff")));
			mPopupWindow.setFocusable(true);
			mPopupWindow.setWindowLayoutMode(50, 50);
			mPopupWindow.setSoftInputMode(4194304);
			// Touches inside the popup are also checked against the anchor's screen bounds; see
			// onClick.
			mPopupWindow.setTouchInterceptor(this.onClick(waap));
			mPopupWindow.showAsDropDown(v);
		}
		
	}

	// Clicks the anchor view when a touch in the popup lands on its screen area
	private View.OnTouchListener onClick(final View anchor) {
		// Event coordinates are relative to the popup view, so v's screen position is added before
		// comparing with the anchor's bounds. Example: popup at (100,200) and touch at (10,5) give
		// (110,205), which is inside an anchor at (100,190) of size 40x40. The edges are excluded
		// by the strict comparisons.
		return new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				System.out.println(v.getClass().getName());

				int[] xyArray = new int[2];
				int[] xyWindow = new int[2];
				v.getLocationOnScreen(xyWindow);
				anchor.getLocationOnScreen(xyArray);
				int w = anchor.getWidth();
				int h = anchor.getHeight();
				float x = event.getX() + xyWindow[0];
				float y = event.getY() + xyWindow[1];

				if (x > xyArray[0] && x < xyArray[0] + w && y > xyArray[1]
						&& y < xyArray[1] + h) {
					anchor.performClick();
				}

				// Returning false lets the popup handle the touch as usual after the anchor click.
				return false;
			}
		};
	}

	// Get the whole view from the xml
	public View getWindowView(FriendsListAdapter adapter) {
		View v = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_choose_friends, null);
		// The header is added before setAdapter below, which older ListView versions require.
		View hesder = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.row_friends_header, null);
		hesder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Sharing.inviteFriend(mContext);

			}
		});
		((ListView) v.findViewById(R.id.listViewFriends))
				.addHeaderView(hesder);
		((ListView) v.findViewById(R.id.listViewFriends))
				.setAdapter(adapter);
		return v;
	}

	@Override
	public void remove() {
		
	}

	@Override
	public void reset(Object obj) {
		
	}
}
