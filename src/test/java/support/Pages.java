package support;

import org.json.JSONArray;
import org.json.JSONObject;

/** Pages and comments that other users' devices put on the comments server. */
public final class Pages {

    private Pages() {
    }

    /** The server's page id for a url. */
    public static String id(String url) throws Exception {
        return new JSONObject(Accounts.call("url", "url=" + java.net.URLEncoder.encode(url, "UTF-8") + "&userId=",
                "application/x-www-form-urlencoded")).getJSONObject("url").getString("_id");
    }

    /** The page's counts and the given user's vote, as the server reports them. */
    public static JSONObject info(String url, String userId) throws Exception {
        return new JSONObject(Accounts.call("url", "url=" + java.net.URLEncoder.encode(url, "UTF-8") + "&userId=" + userId,
                "application/x-www-form-urlencoded"));
    }

    public static String comment(String url, String userId, String content, String parent) throws Exception {
        JSONObject body = new JSONObject().put("urlId", id(url)).put("userId", userId).put("content", content);
        if (parent != null)
            body.put("parent", parent);
        return new JSONObject(Accounts.call("comments", body.toString(), "application/json")).getString("_id");
    }

    public static void like(String url, String userId, String state) throws Exception {
        Accounts.call("likes/url", "likeState=" + state + "&urlId=" + id(url) + "&userId=" + userId,
                "application/x-www-form-urlencoded");
    }

    /** The page's comments as a user sees them: top-level ones with their replies in children. */
    public static JSONArray comments(String url, String userId) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("comments.server")
                + "/api/comments/url/" + id(url) + "?userId=" + userId).openConnection();
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONArray(in.next());
        }
    }
}
