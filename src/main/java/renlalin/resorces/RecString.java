/*
 * The Resources object and both settings strings are read once, in static initialisers, through
 * the static mContext field.
 */
package renlalin.resorces;

import android.content.Context;
import android.content.res.Resources;

import com.zalbera.browsers.R;

public class RecString {
	public static Context mContext;
	static Resources mResources = mContext.getResources();
	public static String settings_refresh = mResources
			.getString(R.string.settings_refresh);
	public static String settings_history = mResources
			.getString(R.string.settings_history);

}
