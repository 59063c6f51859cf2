/*
 * Holds one comment or notification as the adapters show it; it is serialized whole into intent
 * extras for the profile and reply screens. Beyond plain fields it derives display text:
 * getUrlDisplay shortens the URL, setCommentDate(long) turns a timestamp into relative text
 * through StringAgo, and addUser builds the shared-names text that getUsers returns. The like
 * state is an int (-1, 0, 1) that getStatus and setStatus map to and from the strings none, like
 * and dislike.
 */
package renlalin.comments.core;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.User;

public class CommentModel implements Serializable{

	private static final long serialVersionUID = -4900451258160428925L;

	private String MemberId;
	
	private String likeId;
	
	private String MemberName = "";
	private String CommentDate = "";
	private String CommentTitle = "";
	private String CommentContent = "";
	private String CommentURL = "";
	private String urlId;
	private String parentId;
	/**
	 * Incremented by every constructor call across the process.
	 */
	static int counter = 0;
	private String lastLikeState;
	private long facebookId;
	private int CommentLike;
	private int CommentUnLike;
	private String CommentId;
	private int menmberLikeCount;
	private CommentModel[] replyComments;
	private ArrayList<User> shareds;

	public void setReplyUser(User replyUser) {
		this.replyUser = replyUser;
	}
	

	/**
	 * Created together with shareds on the first user addUser accepts; getUsers returns null until
	 * then.
	 */
	private StringBuilder  sharedBuilder;
	public User getReplyUser() {
		return replyUser;
	}

	private User replyUser;
	
	
	public class SharedComments {
		String name;
		String id;
	}
	
	public ArrayList<User> getShareds() {
		return shareds;
	}

	public void setMenmberLikeCount(int menmberLikeCount) {
		this.menmberLikeCount = menmberLikeCount;
	}
	public int getMenmberLikeCount() {
		return menmberLikeCount;
	}
	public void setReplyComments(CommentModel[] replyComments) {
		this.replyComments = replyComments;
	}
	public CommentModel[] getReplyComments() {
		return replyComments;
	}



	/**
	 * -1 unselect
	 * 0 dislike
	 * 1 like
	 */
	private int MemberLike = -1;
	public CommentModel() {
		counter++;
	}
	private String urlDisplay;
	/**
	 * Set by setCommentURL; until then getUrlDisplay returns urlDisplay unchanged, which starts as
	 * null.
	 */
	private boolean updateUrl;
	
	
	
	
	
    /**
     * SimpleDateFormat keeps mutable state, so this shared instance supports one formatting thread
     * at a time.
     */
    static DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * URLs over 30 characters become their first 29 plus "...", e.g. a 40-character URL shows as
	 * 32 characters; once a URL is set the text is recomputed on each call.
	 */
	public String getUrlDisplay() {
		if ( !updateUrl) {
			return urlDisplay;
		}else {
			if (CommentURL!=null && CommentURL.length()>30) {
				urlDisplay =  CommentURL.substring(0, 29) + "...";
			}else {
				urlDisplay =  CommentURL;
			}
		
			return urlDisplay;
		}		
	}
	
	public String getMemberName() {
		return MemberName;
	}
	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
	public String getCommentDate() {
		return CommentDate;
	}
	public void setCommentDate(String date) {
		this.CommentDate = date;
	}
	public void setMemberId(String mid) {
		this.MemberId = mid;

	}
	public String getCommentTitle() {
		return CommentTitle;
	}
	public void setCommentTitle(String commentTitle) {
		this.CommentTitle = commentTitle;
	}
	public String getCommentContent() {
		return CommentContent;
	}
	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}
	public String getCommentURL() {
		return CommentURL;
	}

	public void setCommentURL(String commentURL) {
		CommentURL = commentURL;
		updateUrl = true;
	}
	public String getMemberId() {
		return MemberId;
	}
	public void setFacebookId(long facebookId) {
		this.facebookId = facebookId;
	}
	public long getFacebookId() {
		return facebookId;
	}
	public void setMemberLike(int memberLike) {
		MemberLike = memberLike;
	}
	public void setCommentUnLike(int commentUnLike) {
		CommentUnLike = commentUnLike;
	}
	public void setCommentLike(int commentLike) {
		CommentLike = commentLike;
	}
	public int isMemberLike() {
		
	
		return MemberLike;
	}
	public int getCommentUnLike() {
		return CommentUnLike;
	}
	public int getCommentLike() {
		return CommentLike;
	}

	public void setCommentId(String commentId) {
		CommentId = commentId;
	}
	public String getCommentId() {
		return CommentId;
	}
	
	/**
	 * Takes epoch milliseconds and stores only the relative text, which stays as computed at the
	 * moment of this call.
	 */
	public void setCommentDate(long time) {
		Date d = new Date(time);
		setCommentDate(StringAgo(d));
	}
	
	
	/**
	 * Works in whole minutes since the epoch. More than a week (10080 minutes) gives dd/MM/yyyy;
	 * more than a day gives whole days, e.g. 3000 minutes -> "2 days ago"; more than an hour gives
	 * whole hours, e.g. 90 -> "1 hour ago"; anything else gives minutes, including 0 and negative
	 * values for future times.
	 */
	public static String StringAgo(Date time){
        Date nowDate = new Date();
        String format ;
        long now = nowDate.getTime() / 1000 / 60;
        long t =time.getTime() / 1000 / 60;
        long week = 7 * 24*60;
        
        if (now - t > week) {
			format = df.format(time);
		}else {
			long passed = now-t;
			if (passed > 24 * 60) {
				passed=passed/60/24;
				format = passed + " days ago";
			} else {
				if(passed > 60){
					format = ((passed/60) + " hour ago");
                    
                }else{
                    
                    format = (passed + " minutes ago");
                }
			}
		
		}
        
        
        return format;

	}
	public String getUrlId() {
		return urlId;
	}
	public void setUrlId(String urlId) {
		this.urlId = urlId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setLikeId(String likeId) {
		this.likeId = likeId;
	}
	public void setLastLikeState(String lastLikeState) {
		this.lastLikeState = lastLikeState;
	}
	public String getLikeId() {
		return likeId;
	}
	public String getLastLikeState() {
		return lastLikeState;
	}
	
	/**
	 * Any value other than -1 and 1 reports dislike.
	 */
	public String getStatus() {
		String status;
		if (isMemberLike() == -1) {
			status = "none";
		} else if(isMemberLike() == 1){
			status = "like";
		}else {
			status = "dislike";
		}
		
		return status;
	}
	
	public void setStatus(String status){
		// Unknown strings, null included, map to 0, the dislike state.
		setMemberLike(  "none".equals(status) ? -1 :"like".equals(status) ? 1:0 );
	}
	private String userId;
	private String commentImage;
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserId() {
		return userId;
	}
	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}
	public String getCommentImage() {
		return commentImage;
	}
	private String description;
	private boolean following;
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setFollowing(boolean following) {
		this.following = following;
	}
	public boolean isFollowing() {
		return following;
	}
	
	
	/**
	 * Skips users whose id equals the current app user's id; a null id is kept. Every accepted
	 * user goes into shareds, even when the name text is full.
	 */
	public void addUser(User user) {
		if (user.userId == null || !user.userId.equals(RegisterApplication.getUserId())) {
			if (shareds== null) {
				shareds = new ArrayList<User>();
				sharedBuilder = new StringBuilder();
			}
			
			shareds.add(user);
			// The separator goes before each name, so the text begins with ", ". Names stop being
			// listed once the text reaches 35 characters.
			if (sharedBuilder.length()<35) {
				sharedBuilder.append(", ");
				sharedBuilder.append(user.name);
			}
		}
	}


	/**
	 * null means addUser has accepted no user; the adapter then shows plain content and an empty
	 * push_to label.
	 */
	public String getUsers(){
		if (sharedBuilder== null) {
			return null;
		}else {
			return sharedBuilder.toString();
		}
	}


}
