/*
 * Fills an adapter with autocomplete suggestions fetched over HTTP for the typed text. getFilter
 * returns one shared MyFilter. Its performFiltering calls autocomplete on the filter's worker
 * thread, and publishResults then replaces the adapter's contents with the strings returned.
 * autocomplete sends the URL-encoded query to the suggestion endpoint and collects the data
 * attribute of each suggestion element.
 */
package renlalin.accessories;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Sug extends ArrayAdapter<String> {

	public final static String TAG = null;
	Context context;
	MyFilter filter = new MyFilter();

	public void dissmis() {
		filter.close();
	}

	public Sug(Context context) {
		super(context, 0);

	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private class MyFilter extends Filter {

		private static final String LOG_TAG = "My Array";
		Cursor history;
		Cursor searches;
		ArrayList<String> suggestions = new ArrayList<String>();
		ArrayList<String> googleList;

		public MyFilter() {
		}

		/**
		 * Closes each cursor only if it is set and still open, so repeated calls do nothing more.
		 */
		public void close() {
			if (history != null && !history.isClosed())
				history.close();
			if (searches != null && !searches.isClosed())
				searches.close();

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			// A null constraint gives an empty result with count 0, which publishResults turns
			// into an empty list.
			if (constraint != null) {
				
				// The same suggestions list is reused on every call and passed out as
				// results.values.
				suggestions.clear();
				googleList= autocomplete(constraint.toString());
				suggestions.addAll(googleList);

				result.values = suggestions;
				result.count = suggestions.size();

			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The adapter is cleared before the count is checked, so an empty result empties the
			// dropdown.
			clear();
		
			if (results.count > 0) {

				@SuppressWarnings("unchecked")
				ArrayList<String> result = (ArrayList<String>) results.values;
				for (String string : result) {
					add(string);
				}
			}
			notifyDataSetInvalidated();

		}
	}
	
	private static final String SEARCH_API_BASE 
	= "http://google.com/complete/search?hl=en&output=toolbar&q=";
	private static final String LOG_TAG = null;

	private ArrayList<String> autocomplete(String input){
		HttpURLConnection conn;
		InputStreamReader in;
		ArrayList<String> resultList = new ArrayList<String>();
		try {
				String post_params ="";
				// The query is URL-encoded as UTF-8, so "a b" becomes "a+b".
				post_params += URLEncoder.encode(input,"utf8");
			
			URL url = new URL(
			SEARCH_API_BASE + post_params);
			conn = (HttpURLConnection) url.openConnection();

			in = new InputStreamReader(conn.getInputStream());
		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error processing Places API URL",e);
			// A bad URL or a failed connection yields an empty list rather than an exception.
			return resultList;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			return resultList;
		}
		try {
			XmlPullParserFactory factory =XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in);
			while (true) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				if (eventType == XmlPullParser.START_TAG
						&& parser.getName().equals("suggestion")) {
					// Each suggestion element adds the value of its non-namespaced data attribute.
					resultList.add(parser.getAttributeValue(null, "data"));
				}

			}

		} catch (Exception e) {
			// Any parse error returns the suggestions read so far. The finally block still
			// disconnects.
			return resultList;
		}finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultList;
}
}
