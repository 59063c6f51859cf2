/*
 * Declares fields for URL lists, user lists, trending URLs and a map from a string key to string
 * lists; only the two existence lists are created, and the others start null.
 */
package renlalin.comments.core;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagesManager   {

	public static final String IMAGES_URLS_PATH = "";
	public static final String IMAGES_USERS_PATH = "";
	
	private ArrayList<String> trendingUrls;
	private ArrayList<String> urls;
	private ArrayList<String> users;
	private HashMap<String, ArrayList<String>> followings;
	private ArrayList<String> urlsExists = new ArrayList<String>();
	private ArrayList<String> usersExists = new ArrayList<String>();
	
}
