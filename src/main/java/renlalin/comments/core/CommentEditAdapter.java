/*
 * Shows comments in rows that each carry a hidden edit panel with go-to and delete actions, built
 * on CommentMywappAdapter's rows and ViewHolder. onItemClick animates a tapped row's panel and
 * records it in opened and openPosition; getView reads those fields to re-expand or collapse
 * recycled rows. Panel clicks reach onClick, which forwards the view, tagged with its
 * CommentModel, to the listeners set from outside.
 */
package renlalin.comments.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalbera.browsers.R;
import com.cyvedex.mywapp.LastsCommentsFragment;

import java.util.ArrayList;
import java.util.Collection;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;

import renlalin.accessories.ExpandListView;

public class CommentEditAdapter extends CommentMywappAdapter implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	int baseMargin;
	View opened;
	/**
	 * Adapter position of the expanded row, or -1 when none is open.
	 */
	int openPosition = -1;

	public void setGotoListener(View.OnClickListener gotoListener) {
		this.gotoListener = gotoListener;
	}

	View.OnClickListener gotoListener;
	View.OnClickListener deleteListener;
	public CommentEditAdapter(Context context, ArrayList<CommentModel> objects) {
		super(context, objects);
	}

	public void setDeleteListener(View.OnClickListener deletListener) {
		this.deleteListener = deletListener;
	}

	public void addAll(Collection<? extends CommentModel> collection) {

		super.addAll(collection);
	}

	protected View getRow(int position) {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.row_mywapp_recent, null);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		CommentListAdapter.ViewHolder holder = (CommentListAdapter.ViewHolder) v
				.getTag();
		CommentModel cm = getItem(position);
		// New rows are wired once here and always start collapsed, with the panel gone and a -100
		// bottom margin, even at the open position.
		if (convertView == null) {

			holder.textdate.setTextColor(Color.parseColor("#9797a3"));
			holder.layoutOpen = (LinearLayout) v
					.findViewById(R.id.edit_lasts_layout);

			// Shows the signed-in user's round photo and caches it when one exists and that id is
			// not yet a key in persons.
			if (RegisterFacebook.circlePhoto != null
					&& !persons.containsKey(RegisterApplication
							.getFacebookUserId())) {
				holder.person.setImageBitmap(RegisterFacebook.circlePhoto);
				addPersonseBitmap(RegisterApplication.getFacebookUserId(),
						RegisterFacebook.circlePhoto);
			}
			holder.layoutOpen.measure(0, 0);
			holder.imageMug.setOnClickListener(this);

			holder.imageMug.setVisibility(View.INVISIBLE);
			holder.userLikesCount.setVisibility(View.INVISIBLE);

			baseMargin = holder.layoutOpen.getMeasuredHeight();

			((LinearLayout.LayoutParams) holder.layoutOpen.getLayoutParams()).bottomMargin = -100;
			holder.layoutOpen.setVisibility(View.GONE);

			View gotoLayout = v.findViewById(R.id.gourl_tv);
			gotoLayout.setTag(cm);
			gotoLayout.setOnClickListener(this);

			View delete = v.findViewById(R.id.delete_tv);
			delete.setOnClickListener(this);
			delete.setTag(cm);
		} else {

			View gotoLayout = v.findViewById(R.id.gourl_tv);
			gotoLayout.setTag(cm);

			View delete = v.findViewById(R.id.delete_tv);
			delete.setTag(getItem(position));

			// Expands the row now showing the open position, and collapses the view recorded as
			// opened once it is reused for another position.
			if (position == openPosition && convertView != opened) {
				holder.layoutOpen.setVisibility(View.VISIBLE);
				opened = convertView;
				((LinearLayout.LayoutParams) holder.layoutOpen
						.getLayoutParams()).bottomMargin = 0;
			} else if (position != openPosition && convertView == opened) {
				holder.layoutOpen.setVisibility(View.GONE);
				((LinearLayout.LayoutParams) holder.layoutOpen
						.getLayoutParams()).bottomMargin = -100;
				opened = null;
			}

		}

		try {
			holder.textdate.setText(getItem(position).getUrlDisplay());

			holder.setPictureMug(0, LastsCommentsFragment.count, false);

		} catch (Exception e) {
		}
		return v;

	}

	/**
	 * An id that does not parse as a long is logged and not cached.
	 */
	private void addPersonseBitmap(String id, Bitmap circlePhoto) {
		try {
			persons.put(Long.parseLong(id), circlePhoto);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void open(CommentListAdapter.ViewHolder holder) {
	}

	protected void close(CommentListAdapter.ViewHolder holder) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View rowView, int position,
			long id) {
		// Tapping the open row runs the 350 ms animation on its panel and forgets it; tapping
		// another row animates its panel, starts a 500 ms animation on any previously opened row,
		// and records the tapped row.
		if (rowView == opened) {

			View view = rowView.findViewById(R.id.edit_lasts_layout);
			ExpandListView expandAnimation = new ExpandListView(view, 350,
					(ListView) parent);
			view.startAnimation(expandAnimation);
			openPosition = -1;
			opened = null;
		} else {
			View view = rowView.findViewById(R.id.edit_lasts_layout);
			ExpandListView expandAnimation = new ExpandListView(view, 350,
					(ListView) parent);
			if (opened != null) {
				ExpandListView collapseAnimation = new ExpandListView(opened.findViewById(R.id.edit_lasts_layout),
						500, (ListView) parent);
				opened.startAnimation(collapseAnimation);

			}
			view.startAnimation(expandAnimation);

			// Stores the list position minus one, so a tap on list position 3 marks adapter
			// position 2 as open for getView.
			openPosition = position - 1;
			opened = rowView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gourl_tv:
			if (gotoListener != null)
				gotoListener.onClick(v);
			break;
		case R.id.delete_tv:
			if (deleteListener != null) {
				// Clearing openPosition before the delete listener runs keeps getView from
				// expanding whatever row takes that position afterwards.
				openPosition = -1;
				deleteListener.onClick(v);
			}
			break;
		}
	}

}
