package cyvedex.sociel.manager;

import android.graphics.Bitmap;

/**
 * A Facebook friend who also uses the app: the Facebook id, the app's user id, the name and the
 * picture. The friend picker lists them and a comment is pushed to them by user id.
 */
public class FacebookFriends {
	private String name;
	private String faceId;
	private String userId;
	private String imageUrl;
	private Bitmap img;
	private String data;

	public FacebookFriends() {
	}

	public FacebookFriends(String name, String faceId, String userId, String imageUrl, Bitmap img, String data) {
		this.name = name;
		this.faceId = faceId;
		this.userId = userId;
		this.imageUrl = imageUrl;
		this.img = img;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceId() {
		return faceId;
	}

	public void setFaceId(String faceId) {
		this.faceId = faceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImaggeUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setImg(Bitmap img) {
		this.img = img;
	}
}
