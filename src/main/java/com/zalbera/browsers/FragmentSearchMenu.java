/*
 * A full-screen dialog with an address field that autocompletes from a remote suggestion service.
 * The host sets the listener, the current URL and the action-bar height before the view is
 * created. The field is prefilled with that URL and sized to that height. Enter and editor actions
 * send the typed text to OnEditListener.onUrlSelected, and a picked suggestion goes to
 * onSearchSuggestionSlected. SearchAdapter's filter fetches suggestions off the UI thread, parses
 * the XML reply and swaps the results into the dropdown.
 */
package com.zalbera.browsers;

import cyvedex.connection.ConnectionsConfig;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FragmentSearchMenu extends DialogFragment implements OnEditorActionListener {

    /**
     * Position and size handed in by setTv.
     */
    float tvTop, tvHeight, tvLeft, tvWidth;
    private String mUrl;
    OnEditListener listener;
    AutoCompleteTextView search;
    /**
     * Pixel height for the field. If setActionBarHeight is never called it stays 0, and the field
     * is laid out with height 0.
     */
    float abHeight;

    public void setActionBarHeight(float actionBarHeight) {
        abHeight = actionBarHeight;
    }

    public void setTv(float y, float height, float x, float width) {
        this.tvTop = y;
        this.tvHeight = height;
        this.tvLeft = x;
        this.tvWidth = width;
    }

    public FragmentSearchMenu() {
    }

    public void setListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Feature requests must precede the dialog's content, so this comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v;

        Window w = getDialog().getWindow();
        WindowManager.LayoutParams param = w.getAttributes();
        w.setGravity(Gravity.LEFT|Gravity.TOP);
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The transparent background and MATCH_PARENT size make the dialog cover the window from
        // its top-left corner.
        w.setBackgroundDrawable(new ColorDrawable());

        param.x = 0;
        param.y = 0;

        v = inflater.inflate(R.layout.autocomplete_search, null);
        final ImageView image = (ImageView) v.findViewById(R.id.clear_all_text);
        search = ((AutoCompleteTextView) v.findViewById(R.id.urlSearchAutocomplete));
        // The cast truncates, so 56.7 becomes 56 pixels.
        search.getLayoutParams().height = (int) abHeight;

        // A tap that reaches the root view, outside any child that handles it, closes the dialog.
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear icon only empties the field; the dialog stays open.
                search.setText("");
            }
        });
        initSearchEdit(search);
        return v;
    }

    private void initSearchEdit(final AutoCompleteTextView search) {
        // A null or empty URL leaves the field as it was inflated.
        if (mUrl != null && !mUrl.equals(""))
            search.setText(mUrl);
        SearchAdapter adapter = new SearchAdapter(getActivity(), R.layout.simplel_i_1);
        search.setTextColor(Color.BLACK);
        search.setAdapter(adapter);
        // The adapter is also the item-click listener, so it can pass the picked suggestion to the
        // listener.
        search.setOnItemClickListener(adapter);
        search.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the down event of Enter selects the text. Returning true consumes both
                // events of the key.
                if (KeyEvent.KEYCODE_ENTER == i) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        listener.onUrlSelected(search.getText().toString());
                    return true;
                }
                return false;
            }
        });
        search.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus hides the keyboard when the dialog window still has a focused view;
                // gaining focus asks for it implicitly.
                if (!hasFocus) {

                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (getDialog().getCurrentFocus() != null)
                        im.hideSoftInputFromWindow(getDialog().getCurrentFocus().getWindowToken(), 0);
                } else {
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    im.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Clearing and then requesting focus makes the field gain focus afresh, so the focus
        // listener above asks for the keyboard; the soft input mode set below asks the window to
        // show it as well.
        search.clearFocus();
        search.requestFocus();
        search.setOnEditorActionListener(this);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // getActivity() is null once the fragment is detached. That and any other failure are
            // caught, so super.onDismiss still runs.
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(search.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
        }
        super.onDismiss(dialog);
    }

    public interface OnEditListener {
        public void onUrlSelected(String url);

        public void onSearchSuggestionSlected(String s);

        public void onPreDissmis();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires for every editor action, including ones that also reach the Enter handler.
        // Returning false leaves the default handling in place.
        listener.onUrlSelected(v.getText().toString());
        return false;
    }

    class SearchAdapter extends ArrayAdapter<String> implements OnItemClickListener {
        private static final String LOG_TAG = "l";
        private static final String SEARCH_API_BASE = ConnectionsConfig.SEARCH_API_BASE;

        /**
         * Stays null until the first non-empty results are published, and getCount treats null as
         * 0.
         */
        ArrayList<String> resultList = null;
        ArrayList<String> temp;

        public SearchAdapter(Context context, int resource) {
            super(getActivity().getBaseContext(), android.R.layout.simple_list_item_1);
        }

        @Override
        public int getCount() {
            // Count and items come from resultList rather than ArrayAdapter's own list, which
            // nothing here fills.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public String getItem(int index) {
            return resultList.get(index);
        }

        /**
         * Runs on the Filter's worker thread because it blocks on the network. The input is
         * URL-encoded as UTF-8 and appended to SEARCH_API_BASE, so "a b" is sent as "a+b". A bad
         * URL or a failed connection returns an empty list.
         */
        private ArrayList<String> autocomplete(String input) {
            ArrayList<String> resultList = new ArrayList<String>();
            HttpURLConnection conn = null;
            InputStreamReader in = null;
            try {
                String description = "";
                description += URLEncoder.encode(input, "utf8");
                URL url = new URL(SEARCH_API_BASE + description);
                conn = (HttpURLConnection) url.openConnection();
                in = new InputStreamReader(conn.getInputStream());
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Error processing Places API URL", e);
                return resultList;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error connecting to Places API", e);
                return resultList;
            }
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(in);

                int eventType;
                String tag;
                // Walks the XML reply; each start tag named suggestion adds its data attribute,
                // and every other event is ignored.
                while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            if (tag.equals("suggestion")) {
                                resultList.add(parser.getAttributeValue(null, "data"));
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // A parse or read failure is logged, and whatever suggestions were collected
                // before it are still returned.
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            } finally {
                // After the reply has been opened, the connection is disconnected whether or not
                // parsing succeeded.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return resultList;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList<String> suggestions = autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = suggestions;
                        filterResults.count = suggestions.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. With zero results or none at all, resultList keeps
                    // its previous contents and the list is only invalidated.
                    if (results != null && results.count > 0) {
                        resultList = (ArrayList<String>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // i indexes resultList, the same list the dropdown shows.
            listener.onSearchSuggestionSlected(getItem(i));
        }

    }

}
