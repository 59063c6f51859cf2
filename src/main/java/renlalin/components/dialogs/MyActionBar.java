/*
 * A LinearLayout that inflates test_ab with no parent and adds it as its child, so layout params
 * from the XML root are not applied.
 */
package renlalin.components.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zalbera.browsers.R;

public class MyActionBar extends LinearLayout{

	public MyActionBar(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
			      (Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.test_ab, null);
		this.addView(v);
	}

}
