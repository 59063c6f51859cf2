/*
 * Shows a mixed list in two row layouts: items with a title or description that is non-empty and
 * not the text "null" use the comment layout, all others the notification layout. It reuses the
 * parent's picture cache, download task and anonymous bitmap but replaces getView with a reduced
 * bind that sets only mug, name, content, date and picture and adds no click handlers.
 */
package renlalin.comments.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.browsers.R;

import java.util.ArrayList;

public class CommentMywappAdapter extends CommentListAdapter {
	protected boolean samePicture;

	public CommentMywappAdapter(Context context, ArrayList<CommentModel> objects) {
		super(context, objects);
	}

	/**
	 * Chooses the layout from getItemViewType for the position being created.
	 */
	protected View getRow(int position) {
		View v;
		int type = getItemViewType(position);
		if (type == 0) {
				v = LayoutInflater.from(context).inflate(R.layout.trending_comment_layout3, null);
		} else {
			v = LayoutInflater.from(context).inflate(R.layout.row_notifications, null);
		}
		return v;
	}

	/**
	 * Two types make the list recycle a row only into a position with the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		CommentModel model = getItem(position);
		// The literal "null" counts as empty, just like null and "".
		if ((model.getCommentTitle() != null &&
				!model.getCommentTitle().isEmpty() && !model.getCommentTitle().equals("null"))
				||
				(model.getDescription() != null && !model.getDescription().isEmpty() && !model.getDescription().equals("null")))
		 {
			return 0; // comments
		} else {
			return 1; // notes
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;
		// Both layouts need every id looked up here, since name, content and date are used without
		// null checks; content and date text are set to black once at inflation.
		if (convertView == null) {
			row = getRow(position);
			viewHolder = new ViewHolder();
			viewHolder.imageMug = (ImageView) row.findViewById(R.id.image_mug);
			
			viewHolder.userLikesCount = (TextView) row.findViewById(R.id.textUserLikeCount);
			viewHolder.name = (TextView) row.findViewById(R.id.textName);
			viewHolder.content = (TextView) row.findViewById(R.id.textContent);
			viewHolder.content.setTextColor(Color.BLACK);			
			viewHolder.person = (ImageView) row.findViewById(R.id.personCommentImage);
			viewHolder.textdate = (TextView) row.findViewById(R.id.textDate);
			viewHolder.textdate.setTextColor(Color.BLACK);
						
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		int maxLike = array.get(position).getMenmberLikeCount();
		viewHolder.setPictureMug(0,maxLike,false);

		CommentModel model = getItem(position);
		viewHolder.model = model;
		viewHolder.content.setText(model.getCommentContent());
		viewHolder.name.setText(getItem(position).getMemberName());
		viewHolder.textdate.setText(model.getCommentDate());

		
		if (persons.containsKey(model.getFacebookId())) {				
			viewHolder.person.setImageBitmap(persons.get(model.getFacebookId()));
		} else {
			viewHolder.person.setImageBitmap(anonimous);
		}

		return row;
	}
	
	
	/**
	 * Same as refreshPersons: starts the download task on a snapshot of the current list.
	 */
	public void updatesPersons() {
		addPersonseBitmap(new ArrayList<CommentModel>(getArray()));
	}

}
