/*
 * Keeps the app's registration state in one process-wide singleton backed by the private
 * register_shared preferences file: the push registration id, server user id and credentials, and
 * the Facebook link flags. Building the instance through getInstance reads that file and chooses
 * between starting push registration, registering with the server or fetching user details. It
 * then loads stored Facebook data into the static User and starts the follower downloads. Callers
 * that finish a registration step report back through onFirstRegister, setFacebookUser,
 * onRegisterFacebookServer and the friends-flag setters, which write the preferences and the
 * in-memory fields together.
 */
package cyvedex.adam.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;
import com.zalbera.browsers.LoginFragmentSecond;
import com.zalbera.browsers.R;

import cz.msebera.android.httpclient.Header;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import renlalin.comments.core.FeedManger;

public class RegisterApplication {

    /**
     * Keys in the register_shared preferences file; changing a value makes data already stored
     * under the old key unreachable.
     */
    public static class SharedPreferencesNames {
        public static final String SHARED_FILE_NAME = "register_shared";

        public static final String GOOGLE_PUSH_REG_ID = "reg_id_key";
        public static final String AUTH_NAME = "auth_name";
        public static final String AUTH_PASS = "auth_pass";
        public static final String USER_NAME = "user_name_key";
        public static final String APP_ID = "app_id_name";

        public static final String OPENED_COUNT = "opened_application_name";

        public static final String FACE_USER_NAME = "face_user_fname";
        public static final String FACE_USER_LAST = "a";
        public static final String FACE_USER_ID = "face_user_id";

        public static final String FACE_IS_REGISTER = "is_facebook_register";
        public static final String FACE_IS_SERVER_UPDATE = "face_serer_update";
        public static final String FACE_IS_FRIENDS = "face_is_friends";
        public static final String FACE_FRIENDS_COUNT = "face_friend_count";
    }

    public static class UserRegisteration {
        boolean facebookRegister;

    }

    private String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private SharedPreferences prefernces;

    /**
     * In-memory copies of flags also kept in preferences; the Facebook ones are loaded at startup
     * only by checkFacebook, and only when a Facebook user id is stored.
     */
    private boolean appRegisteration = false;
    private boolean facebookRegisteration = false;
    private boolean updateServerFacebookRegisteration = false;
    private boolean friendsFacebookUpdates = false;
    private boolean googleRegisteration = false;

    private int countOpenApplication = 0;
    private String currentVersion = "";

    /**
     * Created with the class, so the static getters can be called before getInstance and return
     * whatever the fresh User holds until registration data is loaded.
     */
    private static User user = new User();
    private static RegisterApplication instance;
    private static Context context;
    int countOpenApp;
    private int currentVersionCode;
    /**
     * Set once per construction: true only on the first launch of a given version_app value of 12
     * or more.
     */
    public static boolean firstThisVersion;

    private RegisterApplication(Context applicationContex) {
        context = applicationContex;
        // Published before checkIsFirst: with a stored reg id it registers synchronously, and the
        // answer is handed to getInstance(null).
        instance = this;
        prefernces = context
                .getSharedPreferences(SharedPreferencesNames.SHARED_FILE_NAME,
                        Context.MODE_PRIVATE);

        // Example: with version_app 15 and no "ver 15" key, firstThisVersion becomes true and the
        // key is stored, so the next launch sees false; with version 11 the key is still stored
        // but the flag stays false.
        int ver = applicationContex.getResources().getInteger(R.integer.version_app);

        String key = "ver " + ver;

        if (prefernces.contains(key)) {
            firstThisVersion = false;
        } else {
            firstThisVersion = true;
            if (ver < 12) {
                firstThisVersion = false;
            }
            prefernces.edit().putInt(key, 0).commit();
        }

        // Stored ids are loaded into user by checkIsFirst and checkFacebook before updateData
        // starts its server calls.
        checkIsFirst();
        checkFacebook();
        updateData();
        // Written only when absent, so a value stored later under show_popup survives restarts.
        if (prefernces.getInt("show_popup", -1) == -1) {
            prefernces.edit().putInt("show_popup", 1).commit();
        }
    }

    public static User getUser() {
        return user;
    }


    public static void setUserLikeCount(int likeCount) {
        if (user != null) {
            user.likeCount = likeCount;
        }
    }

    /**
     * Starts the friends request and both follower requests; results arrive asynchronously through
     * the callbacks in updateFollowers.
     */
    private void updateData() {
        CommentsServer.getFriendsOrFriends();
        updateFollowers();
    }

    /**
     * Writes the JSON text of response to a private app file named by the first argument on a new
     * thread, replacing earlier contents; write errors are only printed, and nothing is written
     * when context is null.
     */
    private void saveFile(final String followers, final JSONArray response) {
        if (context != null) {
            Thread updateLike = new Thread() {
                @Override
                public void run() {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = context.openFileOutput(followers, Context.MODE_PRIVATE);
                        outputStream.write(response.toString().getBytes());
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };
            updateLike.start();
        }
    }

    /**
     * Returns true only when Facebook is linked and a non-empty user id exists. With an id but no
     * Facebook link it shows the login dialog and returns false. With no id it returns false
     * without a dialog.
     */
    public static boolean isUserAllowWaap(FragmentActivity activity) {
        boolean waap = false;
        // check if the user is allowed to post/like waap from user tab
        if (RegisterApplication.isFacebookRegisteration()
                && RegisterApplication.getUserId() != null
                && !RegisterApplication.getUserId().isEmpty()) {
            // if the user is logged with his/her face book account.
            waap = true;
        } else if (RegisterApplication.getUserId() != null
                && !RegisterApplication.getUserId().isEmpty()
                && !RegisterApplication.isFacebookRegisteration()) {
            // if the user is in madatori but he/she couldn't connect his/her
            // face book account.
            LoginFragmentSecond face = new LoginFragmentSecond();
            face.show(activity.getSupportFragmentManager(), "face");
        }
        return waap;
    }

    /**
     * Restores the Facebook flags, first name and Facebook id only when a Facebook user id is
     * stored; otherwise the flags keep their false defaults.
     */
    private void checkFacebook() {
        String id = prefernces.getString(
                SharedPreferencesNames.FACE_USER_ID, "");
        if (!id.isEmpty()) {
            facebookRegisteration = prefernces.getBoolean(SharedPreferencesNames.FACE_IS_REGISTER, false);
            updateServerFacebookRegisteration = prefernces.getBoolean(SharedPreferencesNames.FACE_IS_SERVER_UPDATE, false);
            friendsFacebookUpdates = prefernces.getBoolean(SharedPreferencesNames.FACE_IS_FRIENDS, false);
            user.name = prefernces.getString(SharedPreferencesNames.FACE_USER_NAME, "");
            user.facebookId = prefernces.getString(SharedPreferencesNames.FACE_USER_ID, "0");
        }
    }

    /**
     * Chooses the startup registration step from the two stored ids and records the previous open
     * count in countOpenApp.
     */
    private void checkIsFirst() {
        countOpenApp = prefernces.getInt(SharedPreferencesNames.OPENED_COUNT,
                0);
        String appId = prefernces.getString(
                SharedPreferencesNames.APP_ID, "");
        String regId = prefernces
                .getString(SharedPreferencesNames.GOOGLE_PUSH_REG_ID, "");

        countOpenApplication = countOpenApp + 1;

        // Neither id stored: start GCM device registration, whose result must later reach
        // onFirstRegister.
        if (appId.isEmpty() && regId.isEmpty()) {
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);
            GCMRegistrar.register(context, SENDER_ID);
        } else if (appId.isEmpty()) {
            googleRegisteration = true;

            RegistrationIo.firsRegisterWithRegId(regId);
        } else {
            // Both ids known: restore credentials into user and refresh the like count from the
            // server's numOfGivenLikeComments, leaving it unchanged when the key is missing.
            googleRegisteration = true;
            user.userId = prefernces.getString(SharedPreferencesNames.APP_ID, "");
            user.auth_name = prefernces.getString(SharedPreferencesNames.AUTH_NAME, "");
            user.auth_pass = prefernces.getString(SharedPreferencesNames.AUTH_PASS, "");
            RegistrationIo.getUserDetails(user.userId, new HttpResDebug("get user first app") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (response.has("numOfGivenLikeComments")) {
                        user.likeCount = response.optInt("numOfGivenLikeComments");
                    }

                }
            });
        }
    }

    private void onUpdateVersionApp2(int newVersion, int versionCode) {
        if (googleRegisteration) {// yes i have registeration key from google.


            String regId = prefernces
                    .getString(SharedPreferencesNames.GOOGLE_PUSH_REG_ID, "");


            if (!regId.isEmpty()) {
                onUpdateVersionApp2(currentVersionCode, context.getResources().getInteger(R.integer.version_code));
                if (countOpenApp == 0) {
                    firstOpenApp();

                } else {
                    // A null set means no version update has been recorded as accepted, so one is
                    // sent unconditionally; otherwise one is sent only when the stored code is
                    // below the resource code.
                    Set<String> versionsCodes = prefernces.getStringSet("versionsCodes", null);
                    if (versionsCodes != null) {
                        currentVersionCode = prefernces.getInt("currentVersionCode", 0);
                        if (currentVersionCode < context.getResources().getInteger(R.integer.version_code)) {
                            onUpdateVersionApp(currentVersionCode, context.getResources().getInteger(R.integer.version_code), versionsCodes);
                        }
                    } else {
                        onUpdateVersionApp(currentVersionCode, context.getResources().getInteger(R.integer.version_code), versionsCodes);
                    }
                }


                // Device and locale details sent with the version update: SDK level, device and
                // model names, default locale, SIM and network country, and the line number from
                // TelephonyManager.
                int sdkVersion = Build.VERSION.SDK_INT;

                String nameDevice = Build.DEVICE;

                String model = Build.MODEL + " (" + Build.PRODUCT + ")";

                String appVersion = "" + newVersion;

                String deviceVersin = "1.0.0";

                Locale locale = java.util.Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryCode = tm.getSimCountryIso();
                String networkCountryCode = tm.getNetworkCountryIso();
                String mPhoneNumber = tm.getLine1Number();

                RegistrationIo.updateVersionUser("" + sdkVersion, nameDevice,
                        appVersion, model, deviceVersin, language, country,
                        regId, simCountryCode, networkCountryCode, mPhoneNumber, new HttpResDebug("Update Version") {
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject response) {

                                super.onSuccess(statusCode, headers, response);

                            }
                        });
            }
        }
    }

    /**
     * Sends a version update only when googleRegisteration is set and a push id is stored; the set
     * of seen version codes grows by the old and new codes.
     */
    private void onUpdateVersionApp(int old, final int newVersion, Set<String> versins) {
        if (googleRegisteration) {// yes i have registeration key from google.
            final String regId = prefernces
                    .getString(SharedPreferencesNames.GOOGLE_PUSH_REG_ID, "");

            if (!regId.isEmpty()) {

                if (versins == null) {
                    versins = new HashSet<>();

                }
                // Example: old 0 and newVersion 42 give the set {"0", "42"}; a repeated code adds
                // nothing because it is a set.
                versins.add("" + old);
                versins.add("" + newVersion);

                int sdkVersion = Build.VERSION.SDK_INT;

                String nameDevice = Build.DEVICE;

                String model = Build.MODEL + " (" + Build.PRODUCT + ")";

                String appVersion = "" + newVersion;

                String deviceVersin = "1.0.0";

                Locale locale = java.util.Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryCode = tm.getSimCountryIso();
                String networkCountryCode = tm.getNetworkCountryIso();
                String mPhoneNumber = tm.getLine1Number();

                // Captured as a final local so the anonymous callback below can use it.
                final Set<String> finalVersins = versins;
                RegistrationIo.updateVersionUser("" + sdkVersion, nameDevice,
                        appVersion, model, deviceVersin, language, country,
                        regId, simCountryCode, networkCountryCode, mPhoneNumber, new HttpResDebug("Update Version") {
                            // The new version code and the set are persisted only on success, so a
                            // failed request is sent again the next time the check runs.
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject response) {

                                super.onSuccess(statusCode, headers, response);
                                prefernces
                                        .edit()
                                        .putInt("currentVersionCode", newVersion).putStringSet("versionsCodes", finalVersins).commit();

                            }
                        });
            }
        }
    }

    private void firstOpenApp() {

    }

    /**
     * Synchronized so two threads cannot build two instances; with a null context it only returns
     * the existing instance, which may be null.
     */
    public static synchronized RegisterApplication getInstance(
            Context context) {
        if (instance == null && context != null) {
            instance = new RegisterApplication(context);
        }
        return instance;
    }

    /**
     * Two independent requests; each success updates its list in user and caches the raw JSON in
     * the file named following or followers, overwriting the previous copy.
     */
    public void updateFollowers() {
        CommentsServer.getFollowing(new HttpResDebug("following") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                user.setFollowingFromJson(response);
                saveFile("following", response);
            }
        });
        CommentsServer.getFollowers(new HttpResDebug("followers") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                user.setFollowersFromJson(response);
                saveFile("followers", response);
            }
        });
    }

    /**
     * Completes a first registration: persists the server id, push id and credentials, links
     * Facebook friends if possible, reports the version, fetches the like count and triggers a
     * feed refresh.
     */
    public void onFirstRegister(String regid, String userId, String name, String password) {
        user.userId = userId;
        prefernces
                .edit()
                .putString(SharedPreferencesNames.APP_ID,
                        userId)
                .putString(SharedPreferencesNames.GOOGLE_PUSH_REG_ID,
                        regid)
                .putString(SharedPreferencesNames.AUTH_NAME, name)
                .putString(SharedPreferencesNames.AUTH_PASS, password)
                .commit();
        // Must be set before the onUpdateVersionApp calls below, which return immediately while it
        // is false.
        googleRegisteration = true;
        // With Facebook already linked and an open session, the friends request runs as a first
        // login, which also registers the Facebook account on the server.
        if (facebookRegisteration) {
            Session session = Session.getActiveSession();

            if (session != null && session.isOpened()) {
                RegisterFacebook.requestFacebookFriends(session, true, context);
                // check facebook friends ids.
            }
        }

        // Same version check as at startup; with no recorded set, currentVersionCode keeps its
        // current field value, 0 unless set earlier.
        Set<String> versionsCodes = prefernces.getStringSet("versionsCodes", null);
        if (versionsCodes != null) {
            currentVersionCode = prefernces.getInt("currentVersionCode", 0);
            if (currentVersionCode < context.getResources().getInteger(R.integer.version_code)) {
                onUpdateVersionApp(currentVersionCode, context.getResources().getInteger(R.integer.version_code), versionsCodes);
            }
        } else {
            onUpdateVersionApp(currentVersionCode, context.getResources().getInteger(R.integer.version_code), versionsCodes);
        }

        RegistrationIo.getUserDetails(userId, new HttpResDebug("get user first app") {
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                if (response.has("numOfGivenLikeComments")) {
                    user.likeCount = response.optInt("numOfGivenLikeComments");
                }
            }
        });
        // The feed waits for a user id before its first download (FeedManger.setupFeedInBack).
        if (FeedManger.getInstance(null) != null)
            FeedManger.getInstance(null).update(false);
    }

    public static String getUserId() {
        return user.userId;
    }

    public static String getAuthName() {

        return user.auth_name;
    }

    public static String getAuthPass() {
        return user.auth_pass;
    }

    /**
     * Each of these three flag getters returns false while no instance exists.
     */
    public static boolean isUpdateServerFacebookRegisteration() {
        return instance != null ? instance.updateServerFacebookRegisteration
                : false;
    }

    public static boolean isFacebookRegisteration() {
        return instance != null ? instance.facebookRegisteration : false;
    }

    public static boolean isFacebookFriendsUpdate() {
        return instance != null ? instance.friendsFacebookUpdates : false;
    }

    /**
     * Persists the Facebook identity and marks Facebook as registered, both in preferences and in
     * memory; user is updated even when instance is null.
     */
    public void setFacebookUser(String firstName, String lastName, String id) {
        prefernces
                .edit()
                .putBoolean(SharedPreferencesNames.FACE_IS_REGISTER, true)
                .putString(SharedPreferencesNames.FACE_USER_ID,
                        id)
                .putString(SharedPreferencesNames.FACE_USER_NAME,
                        firstName)
                .putString(SharedPreferencesNames.FACE_USER_LAST,
                        lastName).commit();
        if (instance != null) {
            instance.facebookRegisteration = true;
        }
        user.facebookId = id;
        user.name = firstName;
        user.last = lastName;
    }

    /**
     * Clears the stored friends flag so the next opened session requests friends again.
     */
    public void onNeedUpdateFacebook() {
        prefernces
                .edit()
                .putBoolean(SharedPreferencesNames.FACE_IS_FRIENDS, false)
                .commit();
        friendsFacebookUpdates = false;
    }

    /**
     * Set after friends were stored for push; an opened session then skips the friends request
     * once the server registration is also recorded.
     */
    public void onUpdateFacebookFriends() {
        prefernces
                .edit()
                .putBoolean(SharedPreferencesNames.FACE_IS_FRIENDS, true)
                .commit();
        friendsFacebookUpdates = true;
    }

    /**
     * Replaces the stored server user id with the id returned by the Facebook registration and
     * records that the server knows the Facebook account.
     */
    public void onRegisterFacebookServer(String newUserId) {
        prefernces
                .edit()
                .putBoolean(SharedPreferencesNames.FACE_IS_SERVER_UPDATE, true)
                .putString(SharedPreferencesNames.APP_ID, newUserId).commit();
        user.userId = newUserId;
        updateServerFacebookRegisteration = true;
    }

    /**
     * Joins first and last name with one space as they stand, without checking either for null.
     */
    public String getUserName() {
        return user.name + " " + user.last;
    }

    public static String getFacebookUserId() {
        return user.facebookId;
    }

    public void setFriendsCount(int size) {
        prefernces.edit()
                .putInt(SharedPreferencesNames.FACE_FRIENDS_COUNT, size)
                .commit();
    }

    /**
     * Returns -1 when no friend count has ever been stored.
     */
    public int getFriendsCount() {
        return prefernces.getInt(SharedPreferencesNames.FACE_FRIENDS_COUNT, -1);
    }

    /**
     * Returns an open session or null. Without an active session it tries to open one without
     * showing UI. When that fails, a linked user gets an error toast and an unlinked user gets the
     * login dialog.
     */
    public static Session onUseFacebookSession(
            FragmentActivity activity) {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSession(activity, false, null);
        }
        if (session == null || !session.isOpened()) {
            if (RegisterApplication.isFacebookRegisteration()) {
                Toast.makeText(activity, R.string.session_facebook_error,
                        Toast.LENGTH_SHORT).show();

            } else {
                LoginFragmentSecond face = new LoginFragmentSecond();
                face.show(activity.getSupportFragmentManager(),
                        "face");
            }

            session = null;
        }
        return session;
    }

}
