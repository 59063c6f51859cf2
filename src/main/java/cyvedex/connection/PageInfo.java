/*
 * A holder for one page's like, unlike and comment counts and the viewer's like and unlike flags,
 * exposed through getters and setters. url and userid have getters only, so they keep their
 * defaults (null and 0) unless set within this class.
 */
package cyvedex.connection;

import renlalin.ui.controls.LikesButtons;

public class PageInfo {

	private int likes;
	private int unlikes;
	private int commentsCount;
	private boolean islike;
	private boolean isUnlike;
	private String url;
	private int userid;
	/**
	 * Package-private reference to the page's like buttons control.
	 */
	LikesButtons buttonLikes;
	public PageInfo(String url,LikesButtons blikes){
		
	}
	
	public int getLikes() {
		return likes;
	}
	public void setLikes(int likes) {
	
		this.likes = likes;
	
	}
	public int getUnlikes() {
		return unlikes;
	}
	public void setUnlikes(int unlikes) {
		this.unlikes = unlikes;
	}
	public int getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	public boolean isIslike() {
		return islike;
	}
	public void setIslike(boolean islike) {
		this.islike = islike;
		
	}
	public boolean isUnlike() {
		return isUnlike;
	}
	public void setUnlike(boolean isUnlike) {
		this.isUnlike = isUnlike;
	}
	public String getUrl() {
		return url;
	}
	public int getUserid() {
		return userid;
	}
	
	
}
