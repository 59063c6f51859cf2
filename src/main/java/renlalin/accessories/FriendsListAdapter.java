/*
 * Supplies checkable rows built from a copy of RegisterFacebook.usersIds and tracks the checked
 * user ids in selected. The longer constructor moves a comment author, a reply target and a list
 * of likers to the front, adding any that are missing, and preselects them. getView ties each
 * row's checkbox to one user id through its tag and checks it when that id is in selected.
 * Checkbox changes add or remove that id, and a row click flips the checkbox. getSelected exposes
 * the resulting list.
 */
package renlalin.accessories;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalbera.browsers.R;

import java.util.ArrayList;
import java.util.List;

import cyvedex.adam.server.RegisterFacebook;
import cyvedex.adam.server.User;
import cyvedex.sociel.manager.FacebookFriends;
import cyvedex.sociel.manager.Sharing;

public class FriendsListAdapter extends ArrayAdapter<String> {

	
	List<FacebookFriends> list ;
	ArrayList<String> selected ;
	Context context ;
	
	/**
	 * The rows are held in list, not in ArrayAdapter's own storage, which is why getCount reads
	 * list.size().
	 */
	public FriendsListAdapter(Context ctx) {
		super(ctx , R.layout.row_friends_notification);
		list = new ArrayList<FacebookFriends>(RegisterFacebook.usersIds);
		context = ctx;
		selected = new ArrayList<String>();
	}
	
	/**
	 * Each step moves its user to index 0, so later steps end up above earlier ones. Likers A then
	 * B give [B, A, ...], a reply R gives [R, B, A, ...], and a comment C gives [C, R, B, A, ...].
	 */
	public FriendsListAdapter(Context ctx, User comment, ArrayList<User> commentLikers, User replay){
		this(ctx);
		if(commentLikers != null)
		for (User user : commentLikers) {
			FacebookFriends f = new FacebookFriends();
			f.setFaceId(user.facebookId);
			f.setName(user.name);
			f.setUserId(user.userId);
			boolean exitsts = false;
			int loc = 0;
			for (FacebookFriends user2 : list) {
				if(user2.getUserId().equals(user.userId)){
					exitsts = true;
					loc = list.indexOf(user2);
					break;
				}
			}
			if (!exitsts) {
				list.add(0,f);
			}else {
				// An existing entry is moved to the top rather than added again, so a user appears
				// only once.
				list.add(0,list.remove(loc));
			}
			selected.add(0,user.userId);
		}
		if (replay != null) {
			boolean exts = false;
			int loc = 0;
			for (FacebookFriends user : list) {
				if(user.getUserId().equals(replay.userId)){
					exts = true;
					loc = list.indexOf(user);
					break;
				}
			}
			if (exts) {
				list.add(0, list.remove(loc));
			}else{
				FacebookFriends f = new FacebookFriends();
				f.setFaceId(replay.facebookId);
				f.setName(replay.name);
				f.setUserId(replay.userId);
				list.add(0,f);
			}
			if (!selected.contains(replay.userId)) {
				selected.add(replay.userId);
			}
		}
		if(comment != null){
			boolean exts = false;
			int loc = 0;
			for (FacebookFriends user : list) {
				if(user.getUserId().equals(comment.userId)){
					exts = true;
					loc = list.indexOf(user);
					break;
				}
			}
			
			if (exts) {
				list.add(0, list.remove(loc));
			}else{
				FacebookFriends f = new FacebookFriends();
				f.setFaceId(comment.facebookId);
				f.setName(comment.name);
				f.setUserId(comment.userId);
				list.add(0,f);
			}
			if (!selected.contains(comment.userId)) {
				selected.add(comment.userId);
			}
		}
	}
	
	/**
	 * Duplicates are ignored. The value checks a row only if it is a user id, because getView
	 * compares selected against getUserId().
	 */
	public void addSelected(String faceId){
		if(!selected.contains(faceId)){
			selected.add(faceId);
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public String getItem(int position) {
		return super.getItem(position);
	}
	@Override
	public int getCount() {
		return list.size();
	}
	
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		Holder holder;
		if (cv == null) {
			// Inflation and the listeners happen only for a new view. Recycled views keep theirs
			// and are rebound below.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			cv = inflater.inflate(R.layout.row_friends_notification, null);	
			holder = new Holder();
			holder.tv = (TextView) cv.findViewById(R.id.textView1);
			holder.cb = (CheckBox) cv.findViewById(R.id.checkBox1);
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// The id is read from the tag at event time, so a recycled checkbox acts
						// on the user it currently shows.
						if(!selected.contains((String)buttonView.getTag())){
							selected.add((String)buttonView.getTag());
						}
					}else{
						if(selected.contains((String)buttonView.getTag())){
							selected.remove((String)buttonView.getTag());
						}
					}
				}
			});
			cv.setOnClickListener(new OnItemClick());
		} else {
			holder = (Holder) cv.getTag();
		}
		holder.tv.setText(list.get(position).getName());
		// The tag is set before setChecked, so the change listener that setChecked may fire
		// updates the right user's id.
		holder.cb.setTag(list.get(position).getUserId());
		boolean is = selected.contains(list.get(position).getUserId());
		holder.cb.setChecked(is);
		cv.setTag(holder);

		return cv;

	}
	
	private class Holder {
		 TextView tv;
		 CheckBox cb;
	}
	
	class OnItemClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Holder holder = (Holder) v.getTag();
			if(holder != null){
				holder.cb.setChecked(!holder.cb.isChecked());
			}else {
				// Used when the clicked view has no Holder tag.
				Sharing.inviteFriend(getContext());
			}
		}
	}

	public ArrayList<String> getSelected() {
		// Returns the adapter's own list, not a copy, so the caller sees later checks and can
		// change them.
		return selected;
	}

}
