package renlalin.comments.core;

public class UrlModel {
	
	String url, id;
	/**
	 * userLikes defaults to -1, the same value PageData uses for NETRAL.
	 */
	int userLikes=-1, likes, dislikes;
	
	public UrlModel() {
	}

}
