/*
 * Reuses CommentListAdapter rows for a list of recent comments but makes them read-only. Share and
 * reply are disabled and dimmed, and the date slot shows the comment's URL in blue. Tapping a row
 * opens the comment's page through MainActivity.mData and logs a Flurry event with the URL and the
 * comment id.
 */
package renlalin.comments.core;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.zalbera.browsers.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentCommentAdapter extends CommentListAdapter {

	public RecentCommentAdapter(Context context, List<CommentModel> arr) {
		super(context, arr);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		View v = super.getView(position, view, parent);
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.share.setEnabled(false);
		holder.share.setAlpha(0.4f);
		holder.reply.setEnabled(false);
		holder.reply.setAlpha(0.4f);
		// Runs only for newly inflated rows; a recycled row keeps the setting from when it was
		// first bound, and the rating setting below works the same way.
		if (view == null)
			holder.content.setTextIsSelectable(false);
		holder.textdate.setText(getItem(position).getUrlDisplay());
		holder.textdate.setTextColor(Color.BLUE);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row click listener is replaced on every bind, so it always uses the current
				// position.
				MainActivity.mData.addMorePage(
						getItem(position).getCommentURL(), true, true);
				Map<String, String> flurryMap = new HashMap<String, String>();
				flurryMap
						.put("url", getItem(position).getCommentURL());
				flurryMap.put("comment", "comment id " + array.get(position).getCommentId());

				FlurryAgent.logEvent("Bachya layer", flurryMap);
			}
		});
		if (view == null)
			holder.rating.setChangsRatingState(false);
		return v;
	}
}
