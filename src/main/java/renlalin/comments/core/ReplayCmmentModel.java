/*
 * Extends CommentModel with a reply-mode flag and the id of the parent comment, both read and
 * written through plain accessors.
 */
package renlalin.comments.core;

public class ReplayCmmentModel extends CommentModel {

	private boolean isOn;
	private String parentCommenId;

	public void setReplayMode(boolean replay) {
		this.isOn = replay;
	}

	public boolean isReplayMode() {
		return isOn;
	}

	public String getParentCommenId() {
		return parentCommenId;
	}

	public void setParentCommenId(String parentCommenId) {
		this.parentCommenId = parentCommenId;
	}
}
