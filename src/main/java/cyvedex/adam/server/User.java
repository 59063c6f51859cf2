/*
 * A serializable user record holding login fields, profile data and two lists of related users.
 * The two setters rebuild those lists from a JSON array of server user objects, taking "_id",
 * "numOfGivenLikeComments" and, when a "facebook" object is present, its "name" and "id". toString
 * returns the name, so a list of users displays as names.
 */
package cyvedex.adam.server;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class User implements Serializable{

	public String auth_name; // string
    public String auth_pass; // string
    public String last; // string
    
    public String  name;
    
    public String userId;
    public String facebookId;
    /**
     * Entries built by the setters carry only id, like count, name and Facebook id; their own
     * lists stay empty.
     */
    public ArrayList<User> following =  new ArrayList<User>();
    public ArrayList<User> followers=  new ArrayList<User>();
    public int likeCount;
	public boolean isFollowing;
	

	
	
	/**
	 * The list is cleared first, so a null array leaves it empty. Any element that throws, such as
	 * a non-object entry, is silently skipped.
	 */
	public void setFollowersFromJson(JSONArray followers){
	
		this.followers.clear();
		if (followers!=null){
			
			for (int i=0;i<followers.length();i++)
			{
				try{
				JSONObject json = followers.optJSONObject(i);
				User u = new User();
				u.userId = json.optString("_id");
				u.likeCount = json.optInt("numOfGivenLikeComments");
				JSONObject facebook = json.optJSONObject("facebook");
				if(facebook != null){
					u.name = facebook.optString("name");
					u.facebookId = facebook.optString("id"); 
				}
				this.followers.add(u);
			
				}
				catch(Exception e){}
			}
		}
		}
/**
 * Mirrors setFollowersFromJson field for field, filling following instead.
 */
public void setFollowingFromJson(JSONArray following){
		
		this.following.clear();
		if (following!=null){
			
			for (int i=0;i<following.length();i++)
			{
				try{
				JSONObject json = following.optJSONObject(i);
				User u = new User();
				u.userId = json.optString("_id");
				u.likeCount = json.optInt("numOfGivenLikeComments");
				JSONObject facebook = json.optJSONObject("facebook");
				if(facebook != null){
					u.name = facebook.optString("name");
					u.facebookId = facebook.optString("id"); 
				}
				this.following.add(u);
				}
				catch(Exception e){}
			}
		}
		}


	@Override
	public String toString() {
		return name;
	}
	
}
