/*
 * Each success or failure callback, for object, array or plain-string bodies, writes the status
 * code and body to logcat under the given tag. Successes are logged at debug level and failures at
 * error level with the throwable's stack trace.
 */
package cyvedex.adam.server;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON response handler that logs each request's result under its tag. The tag is not handed
 * to super: in async-http 1.4.9 that String is the response encoding.
 */
public class HttpResDebug extends JsonHttpResponseHandler {
	private final String tag;

	public HttpResDebug(String tag) {
		super();
		this.tag = tag;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		// The body is joined by string concatenation, so a null response logs as "null" instead of
		// throwing.
		Log.d(tag, statusCode + " " + response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		Log.d(tag, statusCode + " " + response);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Log.d(tag, statusCode + " " + responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		// A null errorResponse prints as "null" here, and the throwable still goes to the log with
		// its trace.
		Log.e(tag, statusCode + " " + errorResponse, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		Log.e(tag, statusCode + " " + errorResponse, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e(tag, statusCode + " " + responseString, throwable);
	}
}
