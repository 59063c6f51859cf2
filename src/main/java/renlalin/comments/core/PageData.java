/*
 * Tracks a page's like, dislike and comment counts, its server ids and the current user's vote,
 * which is LIKE, DISLIKE or NETRAL. setUserLike changes the vote and updates the counts to match.
 * setFirstUserLike stores a vote without touching the counts. reset clears counts, vote and ids
 * but leaves url, name and lastLikeState.
 */
package renlalin.comments.core;

public class PageData {

	private String url;
	private String name;
	private int likes, dislike, userLike = NETRAL, commentCount;
	private String urlId, likeId, lastLikeState;

	public PageData(String url, int likes, int dislike, int userlike) {
		super();
		this.url = url;
		this.likes = likes;
		this.dislike = dislike;
		this.userLike = userlike;
	}

	public PageData() {
		super();
	}

	public void setDislike(int dislike) {
		this.dislike = dislike;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		// After this setter, getUrl does not return null; a null set through the four-argument
		// constructor is kept as it is.
		if (this.url == null)
			this.url = "";
	}

	public int getLikes() {
		return likes;
	}

	public int getDislike() {
		return dislike;
	}

	public static final int LIKE = 1, DISLIKE = 0, NETRAL = -1;

	public int getUserLike() {
		return userLike;
	}

	public void setFirstUserLike(int userLike) {
		this.userLike = userLike;
	}

	public void setCommentsCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * First saves the previous vote as "like", "dislike" or "none". It changes anything only when
	 * the new vote differs and is not -5, and returns whether it did. Example: from LIKE with 10
	 * likes and 2 dislikes, setUserLike(DISLIKE) gives 9 likes and 3 dislikes and returns true. A
	 * differing value outside the three constants is stored with the counts unchanged.
	 */
	public boolean setUserLike(int userLike) {

		if (this.userLike == DISLIKE)
			lastLikeState = "dislike";
		else
			lastLikeState = (this.userLike == LIKE) ? "like" : "none";

		boolean result;
		if (this.userLike != userLike && userLike != -5) {
			if (userLike == LIKE) {
				if (this.userLike == DISLIKE)
					dislike--;
				likes++;
			} else if (userLike == DISLIKE) {
				if (this.userLike == LIKE)
					likes--;
				dislike++;
			} else if (userLike == NETRAL) {
				// Switching to neutral withdraws the old vote, and any previous value other than
				// DISLIKE is treated as a like.
				if (this.userLike == DISLIKE)
					dislike--;
				else
					likes--;
			}
			result = true;
			this.userLike = userLike;
		} else {
			result = false;
		}
		return result;
	}

	public void setUrlId(String id) {
		urlId = id;
	}

	public String getUrlId() {
		return urlId;
	}

	public void setLikeId(String id) {
		likeId = id;
	}

	public String getLikeId() {
		return likeId;
	}

	public void reset() {
		likes = 0;
		dislike = 0;
		userLike = NETRAL;
		commentCount = 0;
		urlId = null;
		likeId = null;
	}

	public interface OnRatingChanged {
		PageData RatingChange(int userLike);
	}

	public String getLastLikeState() {
		return lastLikeState;
	}

	public void setLastLikeState(String lastLikeState) {
		this.lastLikeState = lastLikeState;
	}
}
