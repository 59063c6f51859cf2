/*
 * Reuses the comment view's fields but fills them from the recent-comment layout. It calls the
 * protected parent constructor, so nothing else is inflated first.
 */
package renlalin.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalbera.browsers.R;

public class SliderRecentView extends SliderConmmentView{

	public SliderRecentView(Context context,final SliderControl slider) {
		super(context);
		layout = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.slider_recent_comment_layout, null);
		mListView=(ListView) layout.findViewById(R.id.comment_layout_list);
		empty = new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1);
	}

}
