/*
 * Links the Facebook account to the app. An opened session triggers a profile fetch whose result
 * is stored through RegisterApplication and a separate Register preferences file. A background
 * thread then syncs friends and saves a rounded profile photo to facephoto.png.
 * requestFacebookFriends loads the friend list, registers it with the server on first login, turns
 * it into FacebookFriends, stores it for push and downloads their pictures. The friend lists and
 * the two photo bitmaps are static, so every instance and thread shares and replaces them.
 */
package cyvedex.adam.server;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.renlalin.storagmanager.FriendsForPushManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import cyvedex.sociel.manager.FacebookFriends;

import renlalin.accessories.RoundBitmap;

public class RegisterFacebook {
	static final boolean DEBUG_MODE = true;
	public static final String PREF_FACEBOOK_NAME = "facebookName";
	public static final String PREF_FACEBOOK_LAST = "facbookLast";
	public static final String PREF_FACEBOOK_USER_ID = "facebookUserId";
	public static final String PREF_FACEBOOK_PICTURE_NAME = "facerbookPicture";


	/**
	 * Static and assigned only in the constructor; the static friend methods call through it.
	 */
	private static RegisterApplication registerApplication;
	Context applicationContext;

	private static List<GraphUser> users = new ArrayList<GraphUser>();
	public static ArrayList<FacebookFriends> usersIds = new ArrayList<FacebookFriends>();
	public static Bitmap facebookPhoto, circlePhoto;

	private Runnable runnable;
	boolean isPhotoUpdate = false;
	UiLifecycleHelper uiHelper;
	boolean isCallback;

	/**
	 * When Facebook is already linked, restores the saved photo from facephoto.png and, if friends
	 * were stored, reloads them in the background.
	 */
	public RegisterFacebook(Activity activity, Runnable completed) {
		runnable = completed;
		applicationContext = activity;

		registerApplication = RegisterApplication.getInstance(applicationContext);

		if (RegisterApplication.isFacebookRegisteration()) {
			File f = new File(applicationContext.getFilesDir(), "facephoto.png");
			if (f.exists()) {
				facebookPhoto = BitmapFactory.decodeFile(f.getPath());
				if (facebookPhoto != null) {
					// The circular copy is made from the original bitmap before facebookPhoto is
					// replaced by the rounded-corner version.
					circlePhoto = RoundBitmap.getCircularBitmap(facebookPhoto);
					facebookPhoto = RoundBitmap.getBitmapRound(facebookPhoto, 20);
				}
			}

			if (RegisterApplication.isFacebookFriendsUpdate()) {
				// Replaces usersIds only with a non-empty stored list; any exception leaves the
				// current list as is.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {

							ArrayList<FacebookFriends> users = FriendsForPushManager
									.getFriends(applicationContext);
							if (users != null && users.size() > 0) {
								usersIds.clear();
								usersIds.addAll(users);
							}

						} catch (Exception e) {

						}
						return null;
					}
				}.execute();

			}

		}
	}

	/**
	 * Downloads each friend's picture one after another on the calling thread, so it must run off
	 * the main thread; a failed download leaves that friend's image unchanged.
	 */
	private static void fillUserImgs(ArrayList<FacebookFriends> friends) {
		for (FacebookFriends user : friends) {
			Bitmap b = null;
			try {
				URL img_value = new URL("https://graph.facebook.com/"
						+ user.getFaceId() + "/picture?type=large");
				b = BitmapFactory.decodeStream(img_value.openConnection()
						.getInputStream());
				if (b != null) {
					b = RoundBitmap.getCircularBitmap(b);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (b != null) {
				user.setImg(b);
			}
		}
	}

	private void onSessionStateChange(final Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			final SharedPreferences shared = applicationContext
					.getSharedPreferences("Register", Context.MODE_PRIVATE);

			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(final GraphUser user,
								Response response) {
							// Runs on every completed profile request, before the user check, so
							// the caller is notified even when the request failed.
							if (runnable != null) {
								runnable.run();
							}

							if (user != null) {

								registerApplication.setFacebookUser(user
										.getFirstName(), user.getLastName(),
										user.getId());

								SharedPreferences.Editor editor = shared.edit();
								editor.putString(PREF_FACEBOOK_NAME,
										user.getFirstName());
								editor.putString(PREF_FACEBOOK_LAST,
										user.getLastName());
								editor.putString(PREF_FACEBOOK_USER_ID,
										user.getId());
								com.user.manager.User.string.USER_NAME = user.getFirstName();
								com.user.manager.User.string.USER_LAST_NAME = user.getLastName();
								com.user.manager.User.string.FACEBOOK_ID = user.getId();
								System.out.println(user.getId());
								editor.commit();

								new Thread() {
									public void run() {
										try {

											// Not yet registered on the server: request friends as
											// a first login; registered but friends not stored:
											// request them without server registration; otherwise
											// skip the request.
											if (!RegisterApplication
													.isUpdateServerFacebookRegisteration()) {
												RegisterFacebook
														.requestFacebookFriends(
																Session.getActiveSession(),
																true,
																applicationContext);
											} else if (!RegisterApplication
													.isFacebookFriendsUpdate()) {
												RegisterFacebook
														.requestFacebookFriends(
																Session.getActiveSession(),
																false,
																applicationContext);
											}

											URL img_Url = new URL(
													"https://graph.facebook.com/"
															+ user.getId()
															+ "/picture?type=large");

											facebookPhoto = BitmapFactory
													.decodeStream(img_Url
															.openConnection()
															.getInputStream());
											circlePhoto = RoundBitmap
													.getCircularBitmap(facebookPhoto);
											facebookPhoto = RoundBitmap
													.getBitmapRound(
															facebookPhoto, 20);
											// Saved to the same facephoto.png path the constructor
											// reads on the next start.
											isPhotoUpdate = true;
											FileOutputStream fos = new FileOutputStream(
													applicationContext
															.getFilesDir()
															.getPath()
															+ "/facephoto.png");

											facebookPhoto.compress(
													Bitmap.CompressFormat.PNG,
													100, fos);
											fos.close();

										} catch (IOException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();

										}

									}

								}.start();
							}

						}
					});
			request.executeAsync();
		} else if (state.isClosed()) {
			Log.i("", "Logged out...");
		}

	}

	/**
	 * Blocks on executeAndWait, so callers must be on a background thread; a null result keeps the
	 * previous users list before it is converted.
	 */
	public static void updateListFriends(Session session) {

		Request req = Request.newMyFriendsRequest(session,
				new Request.GraphUserListCallback() {
					@Override
					public void onCompleted(List<GraphUser> graphUsers,
							Response response) {

						if (graphUsers != null)
							users = graphUsers;

					}
				});

		req.executeAndWait();
		usersIds = CommentsServer.getFriendsIds(users);
	}

	/**
	 * Runs on its own thread. The friend count is stored and, on first login, the list goes to the
	 * server, whose returned _id becomes the app user id. The list is then converted, saved for
	 * push and its pictures fetched.
	 */
	public static void requestFacebookFriends(final Session session,
			final boolean firstLogin, final Context applicationContext) {

		new Thread() {
			public void run() {
				Request req = Request.newMyFriendsRequest(session,
						new Request.GraphUserListCallback() {
							@Override
							public void onCompleted(
									final List<GraphUser> graphUsers,
									Response response) {
								// With no friend list the shared users list is left as it was, so
								// the conversion below uses the previous list.
								if (graphUsers == null)
									return;
								registerApplication.setFriendsCount(graphUsers
										.size());
								if (firstLogin) {
									// register the facebook account on the server.
									RegistrationIo
											.facebookRegisterWithFriends(
													Session.getActiveSession()
															.getAccessToken(),
													graphUsers,
													new HttpResDebug(
															"faceBookRegister") {
														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																JSONObject response) {
															String reg = response
																	.optString("_id");

															registerApplication
																	.onRegisterFacebookServer(reg);
														}
													});
								}

								users = graphUsers;
							}

						});

				req.executeAndWait();

				usersIds = CommentsServer
						.getFriendsIds(users);

				// The friends flag is set and pictures are fetched only when the push storage
				// reports success.
				if (FriendsForPushManager
						.addFriends(applicationContext, usersIds)) {
					registerApplication.onUpdateFacebookFriends();

					fillUserImgs(usersIds);

				}
			}
		}.start();

	}

	/**
	 * Marks that a session callback arrived before forwarding the state change.
	 */
	public Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			isCallback = true;
			onSessionStateChange(session, state, exception);
		}
	};

}
