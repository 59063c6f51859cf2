/*
 * Composes a new comment, or a reply to an existing one, and sends it through AddWaap, optionally
 * to chosen friends and, for new comments only, to Facebook. onCreate wires three switches: one
 * shows or hides the friends list, one asks for Facebook publish permission, one opens a friend
 * invite. Reply mode is taken from the launching Intent, which supplies the parent comment; its
 * users fill the friends adapter. click() builds the model from DataTag's current page, tags it
 * with a fresh UUID, sends it and closes the screen.
 */
package com.zalbera.browsers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.flurry.android.FlurryAgent;
import com.user.manager.RegisterActvity;

import java.util.Arrays;
import java.util.UUID;

import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegisterFacebook;
import cyvedex.adam.server.User;
import cyvedex.sociel.manager.Sharing;

import renlalin.accessories.FriendsListAdapter;
import renlalin.comments.core.AddWaap;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.ReplayCmmentModel;
import renlalin.ui.controls.SwitchButton;

public class AddWaapActivity extends FragmentActivity implements
		LoginFragmentSecond.onConnectSelected {
	ListView mListView;
	SwitchButton facebookShare;
	FriendsListAdapter adapter;
	/**
	 * Set only when the Intent carries "replayCommentId"; click() then builds a ReplayCmmentModel
	 * instead of a CommentModel.
	 */
	boolean replayMode;
	/**
	 * Read from PARENT_ID_KEY in reply mode and stored on the reply model in click(); stays null
	 * otherwise.
	 */
	String parentCommentId;
	CommentModel serModel;
	public static final String PARENT_ID_KEY = "parent_id";
	SwitchButton invite;
	public static final int REQUEST_CODE = 1121;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_waap);
		// Full width, with height fitted to the content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		ImageView person = (ImageView) findViewById(R.id.personImage);
		mListView = (ListView) findViewById(R.id.listView1);
		// Kept hidden until the waapShare switch is pressed.
		mListView.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// invite friend
		View headerView = inflater.inflate(R.layout.row_friends_header, null);
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Sharing.inviteFriend(AddWaapActivity.this);

			}
		});
		// The header is added before any adapter is set, since older ListView versions reject
		// addHeaderView after setAdapter.
		mListView.addHeaderView(headerView);
		if (RegisterFacebook.facebookPhoto != null) {
			person.setImageBitmap(RegisterFacebook.facebookPhoto);
		}
		SwitchButton waapShare = (SwitchButton) findViewById(R.id.waapShare);
		facebookShare = (SwitchButton) findViewById(R.id.share_facebook);
		invite = (SwitchButton) findViewById(R.id.invite_friends_image);

		invite.addDeligate(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Sharing.inviteFriend(AddWaapActivity.this);

			}
		});

		facebookShare.addDeligate(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only when the switch is selected; if there is a session without
				// "publish_actions", that permission is requested, and a null session asks for
				// nothing.
				if (v.isSelected()) {

					Session session = RegisterApplication
							.onUseFacebookSession(AddWaapActivity.this);
					if (session != null
							&& !session.getPermissions().contains(
									"publish_actions")) {
						Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
								AddWaapActivity.this,
								Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(newPermissionsRequest);							
					}

				}

			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			// The "replayCommentId" extra only signals reply mode; the parent comment itself comes
			// from the "comment" extra.
			if (intent.getStringExtra("replayCommentId") != null) {
				serModel = (CommentModel) intent
						.getSerializableExtra("comment");
				User user = new User();
				user.userId = serModel.getUserId();
				// Appending "" turns the id into the String the User field holds.
				user.facebookId = serModel.getFacebookId() + "";
				user.name = serModel.getMemberName();

				adapter = new FriendsListAdapter(this, user,
						serModel.getShareds(), serModel.getReplyUser());
				parentCommentId = intent.getStringExtra(PARENT_ID_KEY);
				replayMode=true;

				// The switch starts selected, but the list stays hidden until the switch is
				// tapped.
				waapShare.setSelected(true);
				mListView.setAdapter(adapter);

			}
		}
		waapShare.addDeligate(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the list's visibility; when it opens with the switch selected, a
				// missing adapter is first created empty, then set on the list.
				if (mListView.isShown()) {
					mListView.setVisibility(View.GONE);
				}

				else {
					mListView.setVisibility(View.VISIBLE);
					if (v.isSelected() && adapter == null) {
						adapter = new FriendsListAdapter(AddWaapActivity.this);
						addFriends();
					} else if (v.isSelected()) {
						addFriends();
					}

				}
				// The switch ends up selected only if at least one friend is chosen, so closing
				// the list with none chosen turns it off.
				v.setSelected(adapter != null
						&& adapter.getSelected().size() > 0);
			}
		});

	}

	public void click(View v) {
		// Users not allowed to comment get the screen closed with no result set.
		if (!RegisterApplication.isUserAllowWaap(this)) {
			finish();
		} else
			switch (v.getId()) {
			case R.id.send_waap_slayder:
				EditText edit = (EditText) findViewById(R.id.editSendComment);
				// Logged before the empty-text check, so it fires even when nothing is sent.
				if(RegisterApplication.isFacebookRegisteration()&&facebookShare.isSelected()) {
					FlurryAgent.logEvent("Facebook shared comment");
				}
				// Empty text closes the screen without RESULT_OK, so the caller sees no send.
				if (edit.getText().toString().equals("")) {
					finish();
					break;
				}
				if (!replayMode) {
					CommentModel cm = new CommentModel();
					cm.setMemberName(com.user.manager.User.string.USER_NAME + " "
							+ com.user.manager.User.string.USER_LAST_NAME);
					if (DataTag.getCurrentPageData() != null)
						cm.setUrlId(DataTag.getCurrentPageData().getUrlId());
					cm.setCommentURL(DataTag.getCurrentUrl());
					// The same UUID goes to DataTag.sendingComment and to sendComment, linking the
					// pending entry to the send callback.
					UUID muuid = UUID.randomUUID();
					AddWaap.OnCommentSend commentSend = DataTag
							.sendingComment(muuid);
					cm.setCommentContent(edit.getText().toString());
					// With at least one friend chosen the comment goes to those friends; otherwise
					// the plain overload is used.
					if (adapter != null && adapter.getSelected().size() > 0) {
						AddWaap.sendComment(cm, adapter.getSelected(),
								commentSend, muuid,getApplicationContext());
						
					} else {
						AddWaap.sendComment(cm, commentSend, muuid,getApplicationContext());
					}
					// With no active session one is opened without login UI (false); the share
					// runs only if "publish_actions" is already granted, and its response is
					// ignored.
					if (facebookShare.isSelected()) {
						Session session=Session.getActiveSession();
						if(session==null) 
							session=Session.openActiveSession(this, false, null);
						if(session!=null && session.getPermissions().contains("publish_actions")) {

							Sharing.shareUrlTofacebook(null,
									getString(R.string.facebook_share_after_content), cm,
								 new Request.Callback() {
										
										@Override
										public void onCompleted(Response response) {
											// do nothing
										}
									});

						}
					}
					
				} else {
					// Reply path: same fields plus the reply flag and parent id, and no Facebook
					// share.
					ReplayCmmentModel cm = new ReplayCmmentModel();
					cm.setMemberName(com.user.manager.User.string.USER_NAME + " "
							+ com.user.manager.User.string.USER_LAST_NAME);
					if (DataTag.getCurrentPageData() != null)
						cm.setUrlId(DataTag.getCurrentPageData().getUrlId());
					UUID muuid = UUID.randomUUID();
					AddWaap.OnCommentSend commentSend = DataTag
							.sendingComment(muuid);
					cm.setCommentURL(DataTag.getCurrentUrl());
					cm.setCommentContent(edit.getText().toString());
					cm.setReplayMode(true);
					cm.setParentCommenId(parentCommentId);
					if (adapter != null && adapter.getSelected().size() > 0) {
						AddWaap.sendComment(cm, adapter.getSelected(),
								commentSend, muuid,getApplicationContext());
					} else
						AddWaap.sendComment(cm, commentSend, muuid,getApplicationContext());
				}
				// RESULT_OK is set only after a comment or reply was sent.
				setResult(RESULT_OK);
				finish();
				break;
			// Any other view id only shows a toast and leaves the screen open.
			default:
				Toast.makeText(this,
						getString(R.string.view_not_response_comment),
						Toast.LENGTH_LONG).show();
				break;
			}
	}

	private void addFriends() {
		mListView.setAdapter(adapter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_waap, menu);
		return true;
	}

	/**
	 * Called back by LoginFragmentSecond: dismisses the dialog, opens RegisterActvity with a
	 * "main_activity" extra and closes this screen.
	 */
	@Override
	public void onSelected(DialogFragment fragment) {
		fragment.dismiss();
		 Intent i=new Intent(this,RegisterActvity.class);
		 i.putExtra("main_activity", "");
		 startActivity(i);
		 finish();
	}

}
