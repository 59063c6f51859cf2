/*
 * Shows one user's profile: a header with name, round picture, like counter and follow toggle,
 * above a list of up to 50 of that user's comments. The starting intent carries either a
 * serialized CommentModel or only a user id. With a model, comments are fetched at once; with only
 * an id, user details are fetched first, a model is built from them, and then comments are
 * fetched. The fields profileModel, list and adapter are shared by the create path, the
 * asynchronous HTTP callbacks and onNewIntent, which can switch the shown user in place.
 */
package com.zalbera.browsers;

import cyvedex.connection.ConnectionsConfig;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.user.manager.RegisterActvity;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cyvedex.adam.server.CommentsServer;
import cyvedex.adam.server.HttpResDebug;
import cyvedex.adam.server.RegisterApplication;
import cyvedex.adam.server.RegistrationIo;
import cyvedex.adam.server.User;

import renlalin.accessories.RoundBitmap;
import renlalin.comments.core.CommentListAdapter;
import renlalin.comments.core.CommentModel;
import renlalin.comments.core.CommentsProfileAdapter;
import renlalin.ui.controls.CommentRating;

public class ProfileActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,  CommentRating.onUserRatingChanged, LoginFragmentSecond.onConnectSelected  {

    Handler handler = new Handler();
    /**
     * The profile being shown; null until it comes from the intent or from the user-details
     * response, and its user id keys the comment request and the follow calls.
     */
    CommentModel profileModel ;
    TextView textName , peanutCounter;
    ImageView pictProfile;
    ListView mListView;
    /**
     * Last like count written to the header; assigned only when the count is above zero.
     */
    int pCount;
    ImageView mugImage;
    View followImage;
    /**
     * True when the logged-in id equals the shown id; it only chooses which analytics event
     * onResume logs.
     */
    boolean selfProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        iniActionBar();
        Intent startIntent = getIntent();
        if (startIntent.hasExtra("commentModel")) {
            profileModel = (CommentModel) startIntent.getSerializableExtra("commentModel");
        }
        resetNotifications(startIntent);
        // Both ids must be present, so a screen opened with only a userId extra keeps selfProfile
        // false.
        if (RegisterApplication.getUserId() != null && profileModel != null)
            if (RegisterApplication.getUserId().equals(profileModel.getUserId()))
                selfProfile = true;

        // The header must be inflated before updateViews, because getHeader assigns textName,
        // pictProfile and the other header fields that updateViews writes to.
        View header = getHeader();
        updateViews();
        adapter = new CommentsProfileAdapter(this, list);
        mListView = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter and marked not selectable; it still takes list
        // position 0, which is why onItemClick subtracts one.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
        String user;
        // With a model, comments load right away and the details call only refreshes the like
        // count; with only a userId extra, comments wait until getUserDetails builds the model;
        // with neither, the screen stays empty.
        if (profileModel != null){
            downloadComments();
            user = profileModel.getUserId();
        }
        else if(getIntent().hasExtra("userId"))
            user = getIntent().getStringExtra("userId");
        else
            return;
        getUserDetails(user);


    }

    private void getUserDetails(final String userId) {
        // Opening one's own id sends the user to NotificationActivity with show_profile set and
        // closes this screen instead of loading anything.
        if(userId.equals(RegisterApplication.getUserId())){
            Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
            intent.putExtra("show_profile", true);
            startActivity(intent);
            finish();
        }else{
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            client.get(ConnectionsConfig.NodeJs.BASE_URL + "/api/users/" + userId, params, new JsonHttpResponseHandler() {

                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A model that came with the intent keeps its name and picture id here and
                    // only gets its like count replaced.
                    if(profileModel == null){
                        profileModel = new CommentModel();
                        JSONObject facebook = response.optJSONObject("facebook");
                        // A response without a facebook object falls back to an empty one, so
                        // optString gives an empty name and optLong gives 0.
                        if (facebook == null)
                            facebook = new JSONObject();
                        profileModel.setMemberName(facebook.optString("name"));
                        profileModel.setUserId(userId);
                        profileModel.setFacebookId(facebook.optLong("id"));
                        // Comments are requested only after setUserId, because downloadComments
                        // builds its URL from the model's user id.
                        downloadComments();
                    }
                    profileModel.setMenmberLikeCount(response.optInt("numOfGivenLikeComments"));
                    updateViews();
                }
            });
        }
    }
    @Override
    protected void onStart(){
        super.onStart();
        // String concatenation turns a null user id into the text "null" instead of passing null.
        FlurryAgent.setUserId(""+ RegisterApplication.getUserId());
        FlurryAgent.setReportLocation(false);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(2);
        // The session opened here is ended in onStop, so the events logged in onResume and on item
        // clicks fall inside it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }
    @Override
    protected void onResume(){
        super.onResume();
        if (selfProfile) {
            FlurryAgent.logEvent("Profile Screen self");
        } else {
            FlurryAgent.logEvent("Profile screen");
        }

    }
    @Override
    protected void onStop(){
        super.onStop();
        FlurryAgent.onEndSession(this);
    }



    /**
     * Posts to the shown user's comments endpoint for the first 50 comments from index 0, sending
     * the viewer's own id alongside. The JSON array reply replaces the contents of list with one
     * CommentModel per element, holding content, comment and URL ids, like and dislike counts,
     * author name, facebook id and likeState; the adapter wraps this same list, so
     * notifyDataSetChanged makes the ListView show the new items.
     */
    private void downloadComments() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("numOfComments", 50);
        params.put("fromIndex", 0);
        params.put("userId", RegisterApplication.getUserId());
        client.post(ConnectionsConfig.NodeJs.BASE_URL + "/api/comments/user/" + profileModel.getUserId(), params, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                list.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject ob = response.optJSONObject(i);
                    String con = ob.optString("content");
                    JSONObject urlObj = ob.optJSONObject("urlId");
                    CommentModel item = new CommentModel();
                    item.setCommentContent(con);
                    item.setCommentId(ob.optString("_id"));
                    item.setCommentURL(urlObj.optString("url"));
                    item.setUrlId(urlObj.optString("_id"));

                    item.setCommentLike(ob.optInt("numOfLikes"));
                    item.setCommentUnLike(ob.optInt("numOfDislikes"));

                    JSONObject user = ob.optJSONObject("user");
                    item.setMemberName(user.optString("name"));
                    item.setFacebookId(user.optLong("facebookId"));
                    String state = ob.optString("likeState");
                    if (state != null)
                        item.setStatus(state);

                    list.add(item);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Backing list for the adapter; onItemClick indexes into it using the list position minus one.
     */
    ArrayList<CommentModel> list = new ArrayList<CommentModel>();
    ArrayAdapter<CommentModel>  adapter;
    /**
     * Copies profileModel into the header views and does nothing while it is null.
     */
    private void updateViews() {

        if (profileModel != null) {
            textName.setText(profileModel.getMemberName());
            // Pictures are looked up in the shared CommentListAdapter.persons cache by facebook
            // id; on a miss the old picture is cleared so a previous user's face is not shown
            // while the download runs.
            if (CommentListAdapter.persons.containsKey(profileModel.getFacebookId()))
                pictProfile.setImageBitmap(CommentListAdapter.persons.get(profileModel.getFacebookId()));
            else {
                pictProfile.setImageBitmap(null);
                downloadImage();
            }
            // The counter and mug level are written only for a positive count; for example 7 gives
            // "7" followed by the mug_count_peanut string and image level 7.
            if (profileModel.getMenmberLikeCount() > 0){
                peanutCounter.setText((pCount = profileModel.getMenmberLikeCount()) + getString(R.string.mug_count_peanut));
                mugImage.setImageLevel(profileModel.getMenmberLikeCount());
            }


            // Follow state comes from scanning the logged-in user's following list for the shown
            // id; a null list means not followed.
            boolean follow = false;
            if(RegisterApplication.getUser().following != null){
                for(User user : RegisterApplication.getUser().following){
                    if(profileModel.getUserId().equals(user.userId)){
                        follow = true;
                        break;
                    }
                }
            }

            followImage.setSelected(follow);

        }
    }

    /**
     * Fetches the large Facebook picture for the current model on a background thread, because
     * Android does not allow network access on the main thread. profileModel is read when the
     * thread runs, so a model swapped in before then is the one whose picture is fetched.
     */
    private void downloadImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (profileModel == null)
                        return;

                    URL img_value = new URL("https://graph.facebook.com/" + profileModel.getFacebookId() + "/picture?type=large");
                    Bitmap b = BitmapFactory.decodeStream(img_value.openConnection().getInputStream());
                    // decodeStream returns null for data it cannot decode; the picture is then
                    // left blank.
                    if (b == null)
                        return;
                    b = RoundBitmap.getCircularBitmap(b);
                    final Bitmap finalB = b;
                    // Posting to the view makes setImageBitmap run on the UI thread.
                    pictProfile.post(new Runnable() {
                        @Override
                        public void run() {
                            pictProfile.setImageBitmap(finalB);
                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Replaces the action bar with a custom layout whose home area closes the activity.
     */
    private void iniActionBar() {

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.profile_action_bar);
        findViewById(R.id.home_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View customView = getSupportActionBar().getCustomView();
        // Zeroing the Toolbar's content insets lets the custom view span the full bar width.
        Toolbar parent =(Toolbar) customView.getParent();
        parent.setContentInsetsAbsolute(0,0);

    }

    private void updatePucture(String picUrl) {

    }

    /**
     * Inflates the list header, stores its views in the fields updateViews uses, and wires the
     * follow toggle.
     */
    public View getHeader() {
        View v = LayoutInflater.from(this).inflate(R.layout.profile_header_view, null);
        followImage = v.findViewById(R.id.follow_image);
        followImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The toggle flips its selected state before the request, and the new state picks
                // addFollow or unFollow; when the response is parsed, updateFollowers is posted
                // through handler so the refresh runs on the main thread.
                if(RegisterApplication.isUserAllowWaap(ProfileActivity.this)) {
                    v.setSelected(!v.isSelected());
                    if (v.isSelected())
                        CommentsServer.addFollow(profileModel.getUserId(), new HttpResDebug("addfollow") {
                            @Override
                            protected Object parseResponse(byte[] responseBody) throws JSONException {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RegisterApplication.getInstance(null).updateFollowers();
                                    }
                                });
                                return super.parseResponse(responseBody);
                            }
                        });
                    else
                        CommentsServer.unFollow(profileModel.getUserId(), new HttpResDebug("addfollow") {
                            @Override
                            protected Object parseResponse(byte[] responseBody) throws JSONException {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        RegisterApplication.getInstance(null).updateFollowers();
                                    }
                                });
                                return super.parseResponse(responseBody);
                            }
                        });
                }
            }
        });
        textName = (TextView) v.findViewById(R.id.textName);
        pictProfile = (ImageView) v.findViewById(R.id.personImage);


        peanutCounter = (TextView) v.findViewById(R.id.peanutsCount);
        mugImage = (ImageView) v.findViewById(R.id.image_mug);


        return v;
    }



    /**
     * A reused instance gets new extras here. A model for a different user replaces the shown one,
     * and the adapter is cleared before comments are fetched again. A different userId alone
     * clears profileModel, so getUserDetails rebuilds it; for example, showing user a and
     * receiving userId b fetches b's details, builds b's model and then b's comments. Otherwise
     * the same user is shown and only the like count is refreshed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resetNotifications(intent);
        String user = intent.getStringExtra("userId");
        CommentModel newComment = (CommentModel) intent.getSerializableExtra("commentModel");
        String shown = profileModel == null ? null : profileModel.getUserId();

        if(newComment != null && newComment.getUserId() != null && !newComment.getUserId().equals(shown)){
            profileModel = newComment;
            updateViews();
            adapter.clear();
            downloadComments();
        }else if(user != null && !user.equals(shown)){
            profileModel = null;
            getUserDetails(user);
        }else{
            updateUser();
        }
    }

    /**
     * Refetches the shown user's details and updates only the like count, leaving the comment list
     * as it is.
     */
    private void updateUser() {
        RegistrationIo.getUserDetails(profileModel.getUserId(), new HttpResDebug("Update Profile User") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                profileModel.setMenmberLikeCount(response.optInt("numOfGivenLikeComments"));
                updateViews();
            }
        });
    }
    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id){
        FlurryAgent.logEvent("Profile click item");

        Intent intent = new Intent(this, MainActivity.class);
        // Position minus one skips the header row, so the first comment at position 1 maps to list
        // index 0; its URL opens in MainActivity under "splash url".
        intent.putExtra("splash url", list.get(position - 1).getCommentURL());
        startActivity(intent);
    }

    @Override
    public void onChanged(boolean added) {
        int count = profileModel.getMenmberLikeCount();
        profileModel.setMenmberLikeCount(added ? count + 1 : count > 0 ? --count : count);
        updateViews();
    }

    /**
     *  facebook connect callback
     */
    @Override
    public void onSelected(DialogFragment dialog) {
        // Dismisses the connect popup and opens RegisterActvity with an empty main_activity extra.
        FlurryAgent.logEvent("Facebook connect popup");
        dialog.dismiss();
        Intent intent = new Intent(this, RegisterActvity.class);
        intent.putExtra("main_activity", "");
        startActivity(intent);
    }



    /**
     * Clears the stored notification count when opened from a push notification.
     */
    public void resetNotifications(Intent intent){
        // Called from both onCreate and onNewIntent, so a reused instance also clears the counter;
        // commit writes the zero synchronously before returning.
        if(intent.getBooleanExtra("FROM_PUSH", false)) {
            SharedPreferences prefs = getSharedPreferences("Notifications", MODE_PRIVATE);
            prefs.edit().putInt("count", 0).commit();
        }
    }

}
