/*
 * Binds comments to profile-page rows. Each row shows the author's name, the URL display text, the
 * comment body, a rating control and the author's picture from the inherited persons bitmap map. A
 * new row is inflated once and keeps its looked-up views in a ViewHolder stored as the row tag, so
 * a recycled row skips the lookups and only rebinds data.
 */
package renlalin.comments.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.browsers.ProfileActivity;
import com.zalbera.browsers.R;

import java.util.List;

import renlalin.ui.controls.CommentRating;

public class CommentsProfileAdapter extends CommentListAdapter {
	/**
	 * Kept as the concrete activity type because each row's rating control takes it as its
	 * listener.
	 */
	ProfileActivity myContext;

	public CommentsProfileAdapter(ProfileActivity context,
			List<CommentModel> arr) {
		super(context, arr);
		myContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.profile_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) row.findViewById(R.id.textName);
			holder.textdate = (TextView) row.findViewById(R.id.textUrl);
			holder.person = (ImageView) row.findViewById(R.id.personCommentImage);
			holder.person.setImageBitmap(persons.get(getItem(position).getFacebookId()));
			holder.content = (TextView) row.findViewById(R.id.textContent);
			holder.rating = (CommentRating) row.findViewById(R.id.commentRating1);
			holder.rating.setListener(myContext);			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		CommentModel item = getItem(position);
		holder.name.setText(item.getMemberName());
		holder.textdate.setText(item.getUrlDisplay());
		holder.content.setText(item.getCommentContent());
		// The rating control is pointed at the current item and redrawn on every call, because a
		// recycled row still holds the rating of the comment it showed before.
		holder.rating.setCm(item);
		holder.rating.UpdateViews();
		
		// A recycled row shows this author's cached bitmap, or none when it is not cached.
		if (persons.containsKey(item.getFacebookId()))
			holder.person.setImageBitmap(persons.get(item.getFacebookId()));
		else
			holder.person.setImageBitmap(null);

		return row;
	}
}
