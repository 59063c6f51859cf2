package com.facebook;

import android.app.Activity;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x sign-in service, which can't be had here. It signs in one local
 * identity with no network, read from system properties: facebook.id, facebook.first_name,
 * facebook.last_name and facebook.friends ("id:First Last,id:First Last"). Unset, a default
 * identity with no friends signs in.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }

        public NewPermissionsRequest(Activity activity, String... permissions) {
            this(activity, Arrays.asList(permissions));
        }
    }

    private static Session activeSession;
    /** Callbacks of UiLifecycleHelpers: they hear every state change of the active session. */
    static final List<StatusCallback> helperCallbacks = new ArrayList<StatusCallback>();

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>(Arrays.asList("public_profile", "user_friends"));
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * With allowLoginUI the local identity signs in at once; without it only a session opened
     * before comes back, as a cached token would.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSession;
        if (session == null || !session.isOpened()) {
            if (!allowLoginUI)
                return null;
            session = new Session();
            activeSession = session;
        }
        if (callback != null && !session.callbacks.contains(callback))
            session.callbacks.add(callback);
        session.setState(SessionState.OPENED);
        return session;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public String getAccessToken() {
        return isOpened() ? "local-token-" + me().getId() : null;
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions)
            if (!permissions.contains(permission))
                permissions.add(permission);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    private void setState(SessionState newState) {
        state = newState;
        List<StatusCallback> all = new ArrayList<StatusCallback>(callbacks);
        for (StatusCallback callback : new ArrayList<StatusCallback>(helperCallbacks))
            if (!all.contains(callback))
                all.add(callback);
        for (StatusCallback callback : all)
            callback.call(this, newState, null);
    }

    static GraphUser me() {
        return new GraphUser(System.getProperty("facebook.id", "100000000000001"),
                System.getProperty("facebook.first_name", "Local"),
                System.getProperty("facebook.last_name", "User"));
    }

    static List<GraphUser> friends() {
        List<GraphUser> friends = new ArrayList<GraphUser>();
        String list = System.getProperty("facebook.friends", "");
        for (String entry : list.split(",")) {
            int colon = entry.indexOf(':');
            if (colon <= 0)
                continue;
            String name = entry.substring(colon + 1).trim();
            int space = name.indexOf(' ');
            friends.add(new GraphUser(entry.substring(0, colon).trim(),
                    space < 0 ? name : name.substring(0, space), space < 0 ? "" : name.substring(space + 1)));
        }
        return friends;
    }
}
