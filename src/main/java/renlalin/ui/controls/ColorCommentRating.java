/*
 * A CommentRating whose UpdateViews marks each button selected whenever its count is above zero,
 * no matter how the current user voted. Example: 2 likes and 0 dislikes select only plus.
 */
package renlalin.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

public class ColorCommentRating extends CommentRating {

	public ColorCommentRating(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorCommentRating(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorCommentRating(Context context) {
		super(context);
	}

	/**
	 * With no model set, the views keep whatever they showed before.
	 */
	@Override
	public void UpdateViews() {
		if (cm != null) {
			plusCount.setText("" + cm.getCommentLike());
			minusCount.setText("" + cm.getCommentUnLike());
			plus.setSelected(cm.getCommentLike() > 0);
			minus.setSelected(cm.getCommentUnLike() > 0);
		}

	}
}
