/*
 * Builds a dropdown menu whose header row holds bookmark, refresh and next controls and whose list
 * rows come from a raw XML resource. The constructor inflates the header and body, routes their
 * clicks to this object and fills the adapter through getItems. show() then wraps that one content
 * view in a new PopupWindow drawn over an anchor view. Header clicks flip the clicked view's
 * selected state and report it through OnStateChangedListener, while list and header clicks also
 * go to OnCustomItemClickedListener. setState, setNext and updateState let the host keep the
 * header in step with page state.
 */
package renlalin.accessories;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalbera.browsers.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CustomPopupMenu implements View.OnClickListener, AdapterView.OnItemClickListener , PopupWindow.OnDismissListener{
	
	public static final String TYPE_STATE = "state";
	public static final String TYPE_NEXT = "next";
	public static final String TYPE_BOOKMARK = "bookmark";
	PopupWindow popup;
	View view ;
	View header ;
	View refreshState ;
	View nextButton;
	ListView mListView;
	ImageView bookmark;
	private boolean next;
	
	
	public void setState(String typeState ,int state){
		// Strings are compared with ==, so only the TYPE_ constants themselves match. Refresh
		// becomes selected for any state other than PAGE_LOADING, so PAGE_FINISHED (1) selects it.
		if(typeState == TYPE_STATE && refreshState != null) refreshState.setSelected(state != PAGE_LOADING) ;
		// The bookmark is selected only for PAGE_BOOKMARK (4). Any other value clears it.
		if(typeState == TYPE_BOOKMARK && bookmark != null) bookmark.setSelected(state == CustomPopupMenu.PAGE_BOOKMARK);
		
	}
	
	public void setNext(boolean enabled){
		if(nextButton != null) {
			// A disabled next button is dimmed to 40% opacity, and its listener is removed below
			// so it cannot report a click.
			nextButton.setAlpha(enabled ? 1f:  0.4f);
			nextButton.setClickable(enabled);
			// Passing false detaches the click listener, and passing true reattaches it.
			if(!enabled){
				nextButton.setOnClickListener(null);
			} else {
				nextButton.setOnClickListener(this);
			}
		}
	}

	
	
	/**
	 * Sets both header controls directly, with no null checks. This relies on the constructor
	 * having found both views.
	 */
	public void updateState(boolean isLoading , boolean isBookmark){
		bookmark.setSelected(isBookmark);
		refreshState.setSelected(isLoading);  
	}
	
	public boolean isBookmark(){
		return bookmark.isSelected();
	}
	
	public boolean isRefreshState(){
		return refreshState.isSelected();
	}
	
	public static final int PAGE_LOADING = 0;
	public static final int PAGE_FINISHED = 1;
	public static final int PAGE_BOOKMARK = 4;
	
	public interface OnStateChangedListener{
		public void onStateChange( String stateType , boolean state );
	}
	
	public interface OnDismissListener{
		public void onCustomMenuDissmiss();
	}
	
	/**
	 * Called by the PopupWindow, which show() registers this object with, and passed on to the
	 * host's listener.
	 */
	@Override
	public void onDismiss() {
		if(onDismissListener != null){
			onDismissListener.onCustomMenuDissmiss();
		}
	}
	
	private OnStateChangedListener onStateChangedListener ;
	private OnDismissListener onDismissListener;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter gave each row its item's resource id as its view id, so the listener can
		// tell items apart with view.getId().
		if(onCustomItemClickedListener != null)
			onCustomItemClickedListener.onCustomItemClick(view);
		
		if(popup != null) popup.dismiss();
		
	}
	
	public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
		this.onStateChangedListener = onStateChangedListener;
	}
	
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}
	
	private OnCustomItemClickedListener onCustomItemClickedListener ;
		
	
	public void setOnCustomItemClickedListener(
			OnCustomItemClickedListener onCustomItemClickedListener) {
		this.onCustomItemClickedListener = onCustomItemClickedListener;
	}

   public interface OnCustomItemClickedListener{
	   public void onCustomItemClick(View view);
   }
	
	/**
	 * Everything is inflated once here and reused by every later show() call.
	 */
	public CustomPopupMenu(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.header_menu, null);
		view = LayoutInflater.from(context).inflate(R.layout.custom_menu, null);
		mListView = (ListView) view.findViewById(R.id.listView);	
		bookmark = (ImageView) header.findViewById(R.id.image_bookmark);
		bookmark.setOnClickListener(this);
		header.setBackgroundColor(Color.WHITE);
		refreshState = header.findViewById(R.id.refresh);
		refreshState.setOnClickListener(this);
		nextButton = header.findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		header.findViewById(R.id.next).setOnClickListener(this);
		// The header is added before setAdapter, so it becomes position 0 of the list and the menu
		// items follow it.
		mListView.addHeaderView(header);
		mListView.setAdapter(new CustomAdapter(getItems(view.getContext())));
		view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT));
		// The header lives inside a ListView, so it needs AbsListView.LayoutParams rather than
		// plain ViewGroup ones.
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		// Measuring with unspecified specs (0) gives the list and content measured sizes before
		// the popup first shows them.
		mListView.measure(0, 0);
		view.measure(0, 0);	
		mListView.setOnItemClickListener(this);
	}

	static public class Item{
		String title;
		int id ;
	}
	
	/**
	 * Reads <item> elements from the raw custom_menu resource. Each title and id attribute is a
	 * resource name resolved in this package: title="x" is looked up as string x and id="y" as id
	 * y. A name that does not resolve yields 0, and the item is dropped. A parse or IO error
	 * prints its trace and returns the items collected so far.
	 */
	private ArrayList<Item> getItems(Context context){
		ArrayList<Item> list = new ArrayList<CustomPopupMenu.Item>();
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			InputStreamReader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.custom_menu));
			parser.setInput(reader);
			Item item = null;
			
			while((parser.next()) != XmlPullParser.END_DOCUMENT){
				if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")){
					item = new Item();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						
						String name = parser.getAttributeName(i);
						if("title".equals(name)){
							String titleName = parser.getAttributeValue(i);
							if (titleName != null) {
								int id = context.getResources().getIdentifier(titleName, "string", context.getPackageName());
								if(id != 0) item.title = context.getString(id);
							}
						}
						
						if("id".equals(name)){
							String titleName = parser.getAttributeValue(i);
							if (titleName != null) {
								int id = context.getResources().getIdentifier(titleName, "id", context.getPackageName());
								if(id != 0) item.id = id;
							}
						}
						
					}

				}
				// This check runs on every parser event and item is cleared right after. An item
				// is therefore kept only on its own START_TAG event, where all of its attributes
				// were read.
				if(item != null && item.title != null && !item.title.isEmpty() && item.id != 0) list.add(item);
				item = null;
			}
			reader.close();
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void show(View anchor){
		// A new PopupWindow is made on each call, but it always reuses the same content view.
		popup = new PopupWindow(anchor.getContext(),null, 0, R.style.MyPopupMenu);
		popup.setContentView(view);
		popup.setOnDismissListener(this);
		// A focusable popup can take key events such as back.
		popup.setFocusable(true);
		popup.setWidth((int) convertDpToPixel(260,anchor.getContext()));
		popup.setHeight(LayoutParams.WRAP_CONTENT);	
		// Shifting up by the anchor's height places the popup's top edge level with the anchor's
		// top, so it covers the anchor.
		popup.showAsDropDown(anchor, 0, -anchor.getHeight());
	}
	
	@Override
	public void onClick(View v) {
		// The selected state is flipped before the listeners run, so they receive the new value.
		v.setSelected(!v.isSelected());
		if(v.getId() == refreshState.getId()){
			if (onStateChangedListener != null) {
				onStateChangedListener.onStateChange(TYPE_STATE, v.isSelected());
			}
		}
		
		else if(v.getId() == nextButton.getId()){
			if (onStateChangedListener != null) {
				// The next button carries no state of its own and always reports true.
				onStateChangedListener.onStateChange(TYPE_NEXT, true);
			}
		}
		
		else if (v.getId() == bookmark.getId()) {
			if(onStateChangedListener != null) onStateChangedListener.onStateChange(TYPE_BOOKMARK, v.isSelected());
		}
			// Every header click is also forwarded here, with the clicked view.
			if (onCustomItemClickedListener != null) {
				onCustomItemClickedListener.onCustomItemClick(v);
			}
		
			// A bookmark click leaves the popup open, so its toggled state stays visible. Refresh
			// and next clicks close it.
			if (popup != null && v.getId() != bookmark.getId()) {
				popup.dismiss();
			}
			
	}
	
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Uses px = dp * densityDpi / 160. For example, 260 dp at 480 dpi gives 260 * 3 = 780 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	class CustomAdapter extends ArrayAdapter<Item>{
		
		public CustomAdapter(ArrayList<Item> items) {
			// The layout resource is 0 because getView inflates menu_row itself.
			super(view.getContext(), 0 ,items);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View row = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
			row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
			TextView tvn = (TextView) row.findViewById(R.id.textView);
			tvn.setText(getItem(position).title);
			row.setId(getItem(position).id);
			return row;
		}
	}
	
}
