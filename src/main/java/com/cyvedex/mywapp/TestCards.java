/*
 * Shows a list of strings as cards in a dialog with no title and a transparent background. show
 * builds an ArrayAdapter that inflates R.layout.item for each entry. It wraps that adapter in a
 * SwipeDismissAdapter, which reports dismissals to this object, and wraps the result in a
 * SwingBottomInAnimationAdapter, so the cards slide in from the bottom.
 */
package com.cyvedex.mywapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.zalbera.browsers.R;

import java.util.ArrayList;

public class TestCards implements OnDismissCallback {

	Context context;
	ArrayList<String> array;
	ListView lv;
	
	/**
	 * Keeps the caller's list itself; show passes it to the adapter.
	 */
	public TestCards(Context context, ArrayList<String> array) {
		this.context = context;
		this.array = array;
	}

	public void show() {
		
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = LayoutInflater.from(context).inflate(R.layout.test_list_view, null);
		ListView lv = (ListView) v.findViewById(R.id.test_listview);
		
		ArrayAdapter<String> arr = 
				new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, array){

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						
						// Every call inflates a new row and sets its text from array at that
						// position, so the layout passed to the constructor is not what is shown.
						View v = LayoutInflater.from(context).inflate(R.layout.item, null);
						TextView tv = (TextView) v.findViewById(R.id.activity_googlecards_card_textview);
						tv.setText(array.get(position));
						return v;
					}
			
		};
		SwipeDismissAdapter swipe = new SwipeDismissAdapter(arr, this);		
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(swipe);
		// Binding the list lets the animation adapter reach its rows, and the first card starts
		// after a 300 ms delay.
		swingBottomInAnimationAdapter.setAbsListView(lv);
        swingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(300);
        lv.setAdapter(swingBottomInAnimationAdapter);
        dialog.setContentView(v);
        dialog.show();
	}

	@Override
	public void onDismiss(ViewGroup viewGroup, int[] reverseSortedPositions) {
		
	}
}
