/*
 * Holds a URL, its id and its like counts; the user's vote starts as PageData.NETRAL.
 */
package renlalin.comments.core;

public class UrlModel {
	
	String url, id;
	int userLikes=PageData.NETRAL, likes, dislikes;
	
	public UrlModel() {
	}

}
