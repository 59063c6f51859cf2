/*
 * Like and dislike buttons with counts for a page. A tap toggles its own button and clears the
 * other. If an OnRatingChanged is set, it reports LIKE or DISLIKE, or NETRAL when the tap turned
 * the button off. The counts are then redrawn from the PageData returned. setButtonSelected
 * restores a stored vote.
 */
package renlalin.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbera.browsers.R;

import renlalin.comments.core.PageData;

public class LikesButtons extends LinearLayout{

	private PageData.OnRatingChanged changeData;
	ImageButton like;
	ImageButton dislike;
	TextView likeNumber;
	TextView disLikeNumber;
	
	@SuppressLint("NewApi")
	public LikesButtons(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LikesButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LikesButtons(Context context) {
		super(context);
		init(context);
	}
	
	public void init(Context context)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
		      (Context.LAYOUT_INFLATER_SERVICE);
		View v=inflater.inflate(R.layout.like_buttons_layout,null);
		this.addView(v);
		like=(ImageButton)v.findViewById(R.id.LikeButton);
		dislike=(ImageButton)v.findViewById(R.id.DislikeButton);
		dislike.setSelected(false);
		likeNumber=(TextView)v.findViewById(R.id.likePageNumber);
		disLikeNumber=(TextView) v.findViewById(R.id.dislikePageNumber);
		
		like.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				like.setSelected(!like.isSelected());
				dislike.setSelected(false);
				System.out.println("butto click");

				// Without a listener only the selection changes; the counts stay as they were.
				if(changeData !=null)
				{
					// The toggle runs first, so an unselected button here means the like was
					// withdrawn, e.g. a second tap sends NETRAL.
					PageData pd=changeData.RatingChange( !like.isSelected() ? PageData.NETRAL :PageData.LIKE);
					getDisLikeNumber().setText(""+pd.getDislike());
					getLikeNumber(). setText(""+pd.getLikes());
				}
			}
		});
		dislike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dislike.setSelected(!dislike.isSelected());
				like.setSelected(false);
				if(changeData !=null)
				{
					// Mirrors the like case: selected sends DISLIKE, unselected sends NETRAL.
					PageData pd=changeData.RatingChange(!dislike.isSelected()?PageData.NETRAL :PageData.DISLIKE);
					getDisLikeNumber().setText(""+pd.getDislike());
					getLikeNumber(). setText(""+pd.getLikes());
				}
			}
		});
	}

	public PageData.OnRatingChanged getChangeData() {
		return changeData;
	}

	public void setChangeData(PageData.OnRatingChanged changeData) {
		this.changeData = changeData;
	}

	public TextView getLikeNumber() {
		return likeNumber;
	}

	public TextView getDisLikeNumber() {
		return disLikeNumber;
	}
	
	
	/**
	 * Only ever selects; other values leave both buttons as they are.
	 */
	public void setButtonSelected(int userLike)
	{
		if( userLike == PageData.DISLIKE)
			dislike.setSelected(true);
		else if( userLike == PageData.LIKE)
			like.setSelected(true);
	}
	
}
