/*
 * A process-wide singleton over the "dynamic_toturial" preferences that tracks which tutorial
 * steps are still pending. At construction it records the ordinal of each HelperDataTag.Names
 * value whose stored string is not "ok". update writes any key/value pair back but does not change
 * the list already built.
 */
package cyvedex.tutorial;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalbera.browsers.R;

import java.util.ArrayList;

public class Gimifaction
{
	private static Gimifaction instance;
	SharedPreferences preferences;
	SharedPreferences.Editor edit;
	/**
	 * Tutorial string resources, one per popup.
	 */
	int[] array ={
			R.string.popuph_search_bar,
			R.string.popuph_slider,
			R.string.popuph_like_page,
			R.string.popuph_bachya_layer,
			R.string.popuph_add_comment,
			R.string.popuph_add_share_comment
	};
	ArrayList<Integer> list = new ArrayList<Integer>();
	
	private Gimifaction(Context context)
	{
		 preferences = context.getSharedPreferences("dynamic_toturial", Context.MODE_PRIVATE);
		 int i=0;
		for(HelperDataTag.Names st :HelperDataTag.Names.values())
		{
			// A missing key defaults to "-1", so it counts as pending. Example: with names A, B
			// and C and only B stored as "ok", the list is [0, 2].
			if(!preferences.getString(st.name(),"-1").equals("ok"))
				list.add(i);
			i++;
		}
	}

	public static Gimifaction getInstance(Context con)
	{
		// Only the first context is used; later calls ignore their argument. There is no
		// synchronization.
		if (instance == null)
			instance = new Gimifaction(con);
		return instance;
	}


	public ArrayList<Integer> getList()
	{
		// Returns the live list, not a copy, so callers' changes affect the shared state.
		return list;
	}
	
	public void update(String name,String update)
	{
		edit = preferences.edit();
		edit.putString(name, update);
		// commit writes synchronously on the calling thread; its boolean result is ignored.
		edit.commit();
		
	}
}
