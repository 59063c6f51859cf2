/*
 * Both sendComment overloads hand the comment, callback and code to CommentsServer.AddComment, the
 * second adding the selected strings, and return 1 whatever the outcome.
 */
package renlalin.comments.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

import cyvedex.adam.server.CommentsServer;

public class AddWaap {
	public static int sendComment(CommentModel cm, OnCommentSend send,
			UUID code, Context context) {
		CommentsServer.AddComment(cm, send, code, null, context);

		return 1;
	}

	public static int sendComment(CommentModel cm,
			ArrayList<String> selected, OnCommentSend send, UUID code,
			Context context) {
		CommentsServer.AddComment(cm, send, code, context, selected);

		return 1;
	}

	public interface OnCommentSend {
		public void onSend(UUID code, String msg);
	}
}
