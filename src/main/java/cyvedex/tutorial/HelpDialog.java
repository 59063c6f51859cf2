/*
 * Shows a tutorial highlight as a full-screen, undimmed Dialog. The dialog holds a MyRelative
 * overlay around a given view, with text, and closes on tap. When a HelperDataTag was supplied, it
 * is registered as the dialog's dismiss listener, so it hears about every close. The class also
 * wraps an optional ChromeHelpPopup: update shows it at the stored anchor and dissmis closes it,
 * each doing nothing while the popup is null.
 */
package cyvedex.tutorial;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalbera.browsers.MainActivity;
import com.shardul.android.chromestylehelppopups.ChromeHelpPopup;

public class HelpDialog 
{

	
	private Context context;
	HelperDataTag listener;
	

	public HelpDialog(Context con,HelperDataTag mData)
	{
		context = con;
		listener =mData;
	}
	
	public void setContent(String content)
	{
		this.content = content;
	}
	@SuppressLint("NewApi")
	public boolean CreateViewForPopup(View v,String txt,boolean circle,boolean inner)
	{
	
			final Dialog dialog = new Dialog(context);
			// Must come before setContentView below, or the title feature cannot be changed.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			Window w = dialog.getWindow();
			w.setBackgroundDrawable(new ColorDrawable(0));
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.verticalMargin = 0.0f;
			params.horizontalMargin = 0.0f;
			params.x = 0;
			params.y = 0;
			
			
			int[] location = new int[2];

			// Screen coordinates are used here. y is then moved up by half the action bar height,
			// e.g. screen y 400 with actionBarHeigt 112 gives vy 344.
			v.getLocationOnScreen(location);
			int vx = location[0];
			int vy = location[1] -MainActivity.actionBarHeigt/2 ;

			int vw = v.getWidth();
			int vh = v.getHeight();
			MyRelative mr =  new MyRelative(context, vx, vy, vw, vh,circle,inner);

			// Tapping anywhere on the overlay closes the dialog, which in turn fires the dismiss
			// listener.
			mr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
				   if(dialog!=null)
					dialog.dismiss();
				}
			});
			
			mr.setText(txt);
			w.setContentView(mr);

			
			
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			// Without a HelperDataTag, dismissal is not reported to anyone.
			if (listener != null)
				dialog.setOnDismissListener(listener);
			
			// Removes the window's default dimming so only the overlay shades the screen.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			dialog.show();
			// The animation starts after show, once the overlay is attached to a window.
			mr.startAnimation();
			// Always returns true.
			return true;
	
  }
	
	private String content,name;
	ChromeHelpPopup sliderDialog;
	View ancore;
  public void update(){
		if (sliderDialog != null)
		sliderDialog.show(ancore);
	}
	
	public void dissmis(){
		if (sliderDialog !=null)
		sliderDialog.dismiss();
	}
	

	Dialog dialog;

	
   
}
