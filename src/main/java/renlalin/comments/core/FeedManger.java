/*
 * Keeps one shared list of trending comments, fetches pages of it from CommentsServer, caches it
 * in a serialized file and tells registered listeners about changes. The first getInstance call
 * with a context builds the instance and reads the cache in the background. If a user id is
 * registered, it then fetches a fresh page. Loads and fetches pass through setTrendingList, which
 * replaces or appends, posts a copy to listeners on the handler's thread and rewrites the cache,
 * capped at 300 entries. A bitmap map keyed by id is reported to listeners through
 * onImagesUpdates.
 */
package renlalin.comments.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.HttpResDebug;
import cyvedex.adam.server.RegisterApplication;

public class FeedManger {

	/**
	 * Appended to the app's external files directory to form the path of the serialized list
	 * cache.
	 */
	public static final String OBJECTS_FILE_PATH = "/trending.obj";
	
	/**
	 * Image folder under the same directory; getFromFile deletes any file there whose name is not
	 * a URL id of the loaded list.
	 */
	public static final String IMAGES_PATH_FOLDER = "/images/trending"; 

	public interface OnUpdateTrendingListener {
		public void onUpdateTrending(ArrayList<CommentModel> list,
				boolean smoothToFirst);

		public void onImagesUpdates(String id, Bitmap bitmap,
				boolean smoothToFirst);

		public void onBefore(int count);
	}

	private final Context context;

	/**
	 * Listeners are called on the handler's thread for list and image updates; null listeners are
	 * never added.
	 */
	private ArrayList<OnUpdateTrendingListener> listeners = new ArrayList<FeedManger.OnUpdateTrendingListener>();

	static FeedManger instance;

	public void removeListener(OnUpdateTrendingListener listener) {
		listeners.remove(listener);
	}

	public void addOnUpdateListener(OnUpdateTrendingListener listener) {
		if (listener != null)
			listeners.add(listener);
	}

	/**
	 * Created with no looper argument, so it posts to the thread that first built the singleton.
	 */
	Handler handler = new Handler();
	private Map<String, Bitmap> mapBitmaps = new HashMap<String, Bitmap>();
	private ArrayList<CommentModel> trendingComments = new ArrayList<CommentModel>();
	private ArrayList<String> urlsImageNotLoad = new ArrayList<String>();
	private int currentState;
	Random random = new Random();

	private FeedManger(Context appContext) {
		context = appContext;
	}

	public synchronized ArrayList<CommentModel> getTrending() {
		// Returns a copy of the list, so callers can change it without touching the stored list,
		// though the CommentModel objects themselves are shared.
		return new ArrayList<CommentModel>(trendingComments);
	}

	/**
	 * Only the first call with a non-null context builds the instance and starts loading; a call
	 * with a null context before that returns null.
	 */
	public static synchronized FeedManger getInstance(Context context) {
		if (instance == null && context != null) {
			instance = new FeedManger(context);
			instance.setupFeedInBack();
		}
		return instance;
	}

	public synchronized ArrayList<String> getKeys() {
		return new ArrayList<String>(mapBitmaps.keySet());
	}

	public synchronized HashMap getHashBitmaps() {
		return new HashMap<String, Bitmap>(mapBitmaps);
	}

	public synchronized void addComment(CommentModel model) {

	}

	/**
	 * Fetches the first 50 famous comments with no starting id and replaces the list; first is
	 * passed through as smoothToFirst.
	 */
	public void update(final boolean first) {
		HttpResDebug res = new HttpResDebug("Famous") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				setTrendingList(ParseCmmentsToList.getHotList(response), false,
						first);
			}
			
			// The server may answer with a bare array or with an object holding the array under
			// recent; both are parsed the same way.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					JSONArray array = response.getJSONArray("recent");
					setTrendingList(ParseCmmentsToList.getHotList(array), false,
							first);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		CommentsServer.getFamousCommets(50, null, res);
	}

	/**
	 * Appends the page of next comments that follow the last stored comment id; with nothing
	 * stored, it reloads from the start instead.
	 */
	public void next(int next) {
		if (trendingComments == null || trendingComments.size() < 1) {
			update(false);
			return;
		}
		
		HttpResDebug res = new HttpResDebug("Famous") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				setTrendingList(ParseCmmentsToList.getHotList(response), true,
						false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					JSONArray array = response.getJSONArray("recent");
					setTrendingList(ParseCmmentsToList.getHotList(array), true,
							false);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		
		CommentsServer.getFamousCommets(next, trendingComments.get(
				trendingComments.size() - 1).getCommentId(), res);
	}

	/**
	 * Asks the server how many comments come before the last stored id and hands that count to
	 * onBefore; a result of -1 or any error is ignored.
	 */
	public void checkBefore() {
		if (trendingComments == null || trendingComments.size() < 1) {
			return;
		}

		HttpResDebug res = new HttpResDebug("check before") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.has("result")) {
						int res = response.getInt("result");
						if (res != -1) {
							for (OnUpdateTrendingListener listener : listeners) {
								listener.onBefore(res);
							}
						}
					}
				} catch (Exception e) {

				}
			}
		};
		CommentsServer.getBeforeCount(trendingComments.get(
				trendingComments.size() - 1).getCommentId(), res);
	}

	/**
	 * Like next, it sends the last stored id, but the result replaces the list and asks listeners
	 * to scroll to the first row.
	 */
	public void before(int num) {
		if (trendingComments == null || trendingComments.size() < 1) {
			update(false);
			return;
		}
		
		
		HttpResDebug res = new HttpResDebug("Famous") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				setTrendingList(ParseCmmentsToList.getHotList(response), false,
						true);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				try {
					JSONArray array = response.getJSONArray("recent");
					setTrendingList(ParseCmmentsToList.getHotList(array), false,
							true);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		CommentsServer.getFamousCommets(num, trendingComments.get(
				trendingComments.size() - 1).getCommentId(), res);
	}

	public void updateAndNotify(OnUpdateTrendingListener listener) {

	}

	/**
	 * add=true appends; otherwise the caller's list object becomes the stored list. The file is
	 * written on the caller's thread while the lock is held.
	 */
	private synchronized void setTrendingList(ArrayList<CommentModel> list,
			boolean add, boolean smoothToFirst) {
		// A page past the end of the feed adds nothing; telling the listeners anyway made the hot
		// list ask for the next page again at once, without end.
		if (add && list.isEmpty())
			return;
		if (add)
			trendingComments.addAll(list);
		else
			trendingComments = list;
		
		callUpdateListListenersInHandler(trendingComments, smoothToFirst);
		saveListInFile();
	}

	private void saveListInFile() {
		String pathFile = context.getExternalFilesDir(null).getAbsolutePath();
		File file = new File(context.getExternalFilesDir(null)
				.toString() + OBJECTS_FILE_PATH);
		// If the folder is missing and cannot be created, nothing is saved.
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			return;
		}

		
		ArrayList<CommentModel> saved;
		// At most 300 entries are written. Below 300, the live list is saved as is; otherwise a
		// copy is cut down. Example: 350 entries remove indices 349 down to 300, leaving 300.
		if(trendingComments.size() < 300)
			saved = trendingComments;
		else{
			saved = new ArrayList<CommentModel>(trendingComments);
			for (int i = saved.size() - 1; i > 299; i--) {
				saved.remove(i);
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(pathFile + OBJECTS_FILE_PATH);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(saved);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void callUpdateListListenersInHandler(
			ArrayList<CommentModel> trending, final boolean smoothToFirst) {
		// Nothing is posted for an empty list or when there are no listeners; the copy keeps later
		// changes from reaching the posted update.
		if (trending.size() >= 1 && listeners.size() >= 1) {
			final ArrayList<CommentModel> copy = new ArrayList<CommentModel>(
					trending);
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (OnUpdateTrendingListener listen : listeners) {
						listen.onUpdateTrending(copy, smoothToFirst);
					}
				}
			});
		}
	}

	private void setupFeedInBack() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The file is read off the main thread; setTrendingList then notifies listeners
				// through the handler.
				getFromFile();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				
				// The network refresh runs only when a registered user id is present; otherwise
				// the contents loaded from the file stay in place.
				String app_id = RegisterApplication.getUser().userId;
				if(app_id == null || app_id.isEmpty())
					return;
				
				update(false);
			}
		}.execute();
	}

	public void getFromFile() {
		File file = new File(context.getExternalFilesDir(null).toString() + OBJECTS_FILE_PATH);
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			return;
		}

		try {
			final ObjectInputStream ois = new ObjectInputStream(
					new FileInputStream(file));
			final ArrayList<CommentModel> list = (ArrayList<CommentModel>) ois.readObject();
			ois.close();
			if (list == null)
				return;
			
			// Loading replaces the list, notifies listeners and writes the file again.
			setTrendingList(list, false, false);
			// Cached images are pruned against the loaded list's URL ids; a missing folder makes
			// listFiles return null and ends the method here.
			File images = new File(context.getExternalFilesDir(null).getPath() + IMAGES_PATH_FOLDER);
			final ArrayList<String> urlIds = getUrls();
			File[] files = images.listFiles();
			if (files == null)
				return;
			for (File f : files) {
				if(!urlIds.contains(f.getName()))
						f.delete();
			}
			

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized ArrayList<String> getUrls() {
		ArrayList<String> urls = new ArrayList<String>();
		for (CommentModel url : trendingComments) {
			urls.add(url.getUrlId());
		}
		return urls;
	}

	private synchronized void addImageToBitmaps(final String id,
			final Bitmap bitmap) {
		// Stores the bitmap under the id, replacing any earlier one, then posts onImagesUpdates to
		// listeners.
		mapBitmaps.put(id, bitmap);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listeners != null) {
					for (OnUpdateTrendingListener listener : listeners) {
						listener.onImagesUpdates(id, bitmap, false);
					}
				}
			}
		});
	}

	/**
	 * With more than 10 comments, random picks fill a HashSet that drops repeats by CommentModel's
	 * equality, until it holds 9 or 30 draws are spent, so fewer than 9 can come back. A list of 1
	 * to 10 comments is returned whole. The set does not keep the list's order.
	 */
	public synchronized ArrayList<CommentModel> getRecentComments() {
		HashSet<CommentModel> returnList = new HashSet<CommentModel>();
		int count = 0;
		int size = trendingComments.size();
		if (size > 10) {			
			while ( returnList.size() < size &&  returnList.size() < 9 && count < 30) {
				returnList.add(trendingComments.get(random.nextInt(trendingComments.size())));
				count++;
			}
		}else if(size > 0){
			returnList.addAll(trendingComments);
		}

		return new ArrayList<CommentModel>(returnList);
	}

	/**
	 * getTrending copies only the list, so updating the matching item changes the stored model
	 * too. Listeners are then called directly on the caller's thread with a fresh copy, and only
	 * the first match is updated.
	 */
	public void onChangeCommentRating(CommentModel model) {
		for (CommentModel item : getTrending()) {
			if(item.getCommentId().equals(model.getCommentId())){
				item.setCommentLike(model.getCommentLike());
				item.setCommentUnLike(model.getCommentUnLike());
				item.setMemberLike(model.isMemberLike());
				if (listeners != null) {
					for (OnUpdateTrendingListener l : listeners) {
						l.onUpdateTrending(getTrending(), false);
					}
				}
				break;
			}
		}
	}
}
