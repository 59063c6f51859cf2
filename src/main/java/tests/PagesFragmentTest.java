/*
 * A test dialog fragment whose getView inflates a fresh row layout on every call and sets up its
 * image view according to whether the bitmap field is set.
 */
package tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalbera.browsers.R;

public class PagesFragmentTest extends DialogFragment{
Bitmap b;
	@Nullable
	public View getView() {

		View v = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.row_test, null);
				ImageView i = (ImageView) v.findViewById(R.id.imageView1);
				// A set field only selects this branch; the image shown comes from a fixed
				// drawable resource.
				if(b != null)
				{
					i.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.monster_bottons_cover));
					}
				else
				{
					i.setVisibility(View.VISIBLE);
					}
		return v;
	}

}
