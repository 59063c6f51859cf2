/*
 * Groups private fields for an action bar, an address view, an address edit field and a progress
 * bar; no methods are declared.
 */
package renlalin.ui.controls;

import android.app.ActionBar;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BarWebTabs {
		private TextView addresView;
		private ActionBar mActionBar;
		private EditText addresEditSearch;
		private ProgressBar mProgress;
	
}
