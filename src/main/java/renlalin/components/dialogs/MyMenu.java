/*
 * A PopupMenu filled with three items at construction; the one added by title alone gets id 0,
 * while the others get ids 1 and 3.
 */
package renlalin.components.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

@SuppressLint("NewApi")
public class MyMenu extends PopupMenu {

	public MyMenu(Context context,View anchor) {
		super(context, anchor);
		MyMenu.this.getMenu().add(0, 1, 0, "refresh");
		MyMenu.this.getMenu().add("jygffggjhjkhhjg");
		MyMenu.this.getMenu().add(0, 3, 0, "khjg");
	}
	

}
