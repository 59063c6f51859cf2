/*
 * Inflates the slider comment layout, finds its comment list and exposes the root view. The
 * protected constructor inflates nothing, so a subclass can fill the same fields from another
 * layout.
 */
package renlalin.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbera.browsers.R;

public class SliderConmmentView {
	View layout;
	ListView mListView;
	ArrayAdapter<String> empty;

	protected SliderConmmentView(Context context) {}
	
	/**
	 * The slider argument is accepted but not stored.
	 */
	public SliderConmmentView(Context context, final SliderControl slider) {
		layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.slider_comment_layout, null);
		mListView=(ListView) layout.findViewById(R.id.comment_layout_list);
		empty = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
	}
	
	public View getLayout(){
		return layout;
	}
}
