/*
 * Sends user registration, Facebook login and device-detail requests to the server at
 * ConnectionsConfig.NodeJs.BASE_URL. Three methods use SyncHttpClient, so each post runs on the
 * calling thread and returns only after its response handler has run. getUserDetails and
 * updateVersionUser use AsyncHttpClient and return at once, and the HttpResDebug callback runs
 * later. Only firsRegisterWithRegId reads the response itself, passing the server's id and
 * credentials to RegisterApplication. The Facebook methods hand the response to the caller's
 * handler. Both Facebook methods post to the same login path: one sends form fields, the other a
 * JSON body with the friends' ids.
 */
package cyvedex.adam.server;

import android.util.Log;

import com.facebook.model.GraphUser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.connection.ConnectionsConfig;

public class RegistrationIo {



	/**
	 * make sign up request in the socket 
	 * @param regid the device reg id
	 */
	public static  void firsRegisterWithRegId(String regid)
	{

		    
	 	// SyncHttpClient blocks the calling thread until onSuccess or onFailure below has
	 	// finished.
	 	AsyncHttpClient client = new SyncHttpClient();
	    RequestParams params = new RequestParams();

	    String url = ConnectionsConfig.NodeJs.BASE_URL + "/api/users";
        params.put("regId", regid);
        // regId goes as a form-encoded field; the reply is parsed as a JSON object.
        client.post(url, params, new JsonHttpResponseHandler() {
    		@Override
        	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        		
        		super.onSuccess(statusCode, headers, response);
        		
        		// Only a reply with both "_id" and "regId" counts as a registration; any other
        		// reply is ignored. optString gives "" for a missing username or password.
        		if (response.has("_id") && response.has("regId")){
        			
        			String id = response.optString("_id");
        			String name = response.optString("username");
        			String password = response.optString("password");
    				
        			// The regid passed in is stored, not the "regId" echoed back. getInstance is
        			// called with null instead of a context.
        			RegisterApplication.getInstance(null).onFirstRegister(regid, id, name, password);
        		}
        		
        	}
        	@Override
        	public void onFailure(int statusCode, Header[] headers,
        			Throwable throwable, JSONObject errorResponse) {
        		
        		// Failure is only passed to the base handler, so the caller gets no signal that
        		// registration failed.
        		super.onFailure(statusCode, headers, throwable, errorResponse);
        	}
        });
	}
	
	
	
	
	/**
	 * this method is register a user to the socket without register ID
	 * @param accessToken
	 * @param id
	 * @param userName
	 * @param responseHandler
	 */
	public static void facebookRegister(String accessToken, String id, String userName, JsonHttpResponseHandler responseHandler) {

       	 
		AsyncHttpClient client = new SyncHttpClient();
	    RequestParams params = new RequestParams();

	    String url = ConnectionsConfig.NodeJs.BASE_URL + "/api/users/facebook/login";
	    // userId comes from RegisterApplication's stored value, while id and accessToken come from
	    // the arguments.
	    params.put("userId", RegisterApplication.getUserId());
	    params.put("id" , id);
	    params.put("accessToken", accessToken);
        client.post(url, params, responseHandler);
	}
	
	
	/**
	 * register a user to the socket,with facebook friends list 
	 * @param accessToken-the user facebook access token
	 * @param friends-the friends list
	 * @param responseHandler-the response
	 */
	public static void facebookRegisterWithFriends(String accessToken, List<GraphUser> friends, JsonHttpResponseHandler responseHandler) {

		    AsyncHttpClient client = new SyncHttpClient();
	    
		    // Unlike facebookRegister, this sends a JSON body, because the friends array cannot be
		    // sent as flat form fields.
		    JSONObject params = new JSONObject();
	    String url  = ConnectionsConfig.NodeJs.BASE_URL + "/api/users/facebook/login";
	    
	    JSONArray usersFanIds = new JSONArray(); 
	    StringEntity se = null;
	   // Each Facebook friend is reduced to its id. An empty list sends "friends": [], and a null
	   // list throws before any request is made.
	   for (GraphUser friend : friends)
		{
	   		usersFanIds.put(friend.getId());
		}
	    try{
	    	
	    	params.put("userId", RegisterApplication.getUserId());
	    	// The Facebook id and name come from RegisterApplication's state, not from the
	    	// arguments.
	    	params.put("id" , RegisterApplication.getInstance(null).getFacebookUserId());
	    	params.put("accessToken", accessToken);
	    	params.put("name",  RegisterApplication.getInstance(null).getUserName());
	    	params.put("friends",  usersFanIds);
	    	
			se = new StringEntity(params.toString(), "UTF-8");
	    }
	    catch (JSONException e)
	    {
	        e.printStackTrace();
	    }
	    
		se.setContentType(new BasicHeader("Content-Type",
		        "application/json"));

		 
		 // Context is null, and the content type is given again as the post argument.
		 client.post(null,url,se,"application/json",responseHandler);
	}

	
	public static void getUserDetails(String userId,HttpResDebug res){
		
		AsyncHttpClient client = new AsyncHttpClient();
	    // userId is concatenated into the path as-is, without URL encoding.
	    String url = ConnectionsConfig.NodeJs.BASE_URL + "/api/users/"+userId;
	    
	   
		client.get(url, res);
		
	}
	
	
	/**
	 * send to the socket the user data about the user device and the google cloud message registration details 
	 * @param sdkVersion
	 * @param nameDevice
	 * @param appVersion
	 * @param model
	 * @param deviceVersin
	 * @param language
	 * @param country
	 * @param regId
	 * @param resDebug
	 */
	public static void updateVersionUser(String sdkVersion,String nameDevice, String appVersion,String model,
			 String deviceVersin,String language,String country,String regId,String simCountryCode,
			 String networkCountryCode,String mPhoneNumber,HttpResDebug resDebug)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
	    String url = ConnectionsConfig.NodeJs.BASE_URL + "/api/users/version";
	    
	    // userId comes from RegisterApplication. All other fields are passed through from the
	    // arguments under the keys the server reads, e.g. deviceVersin becomes "deviceVersion".
	    params.put("userId", RegisterApplication.getUserId());
	    params.put("regId" , regId);
	    params.put("sdkVersion", sdkVersion);
	    params.put("appVersion", appVersion);
	    params.put("deviceVersion", deviceVersin);
	    params.put("language", language);
	    params.put("country", country);
	    params.put("model",model);
	    params.put("nameDevice", nameDevice);
	    params.put("simCountryCode",simCountryCode);
	    params.put("networkCountryCode",networkCountryCode);
	    params.put("mPhoneNumber",mPhoneNumber);
	    
	    Log.d("TestPhone",params.toString());
	    
	    // Async post with a null context; resDebug receives the outcome.
	    client.post(null, url, params,resDebug);
	}
	
}
