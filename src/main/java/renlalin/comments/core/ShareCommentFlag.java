/*
 * Names three share targets: push, Facebook and Twitter.
 */
package renlalin.comments.core;

public enum ShareCommentFlag {
	PUSH, FACEBOOK, TWITTER

}
