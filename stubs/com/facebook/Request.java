/*
 * Every request here calls its callbacks with an empty Response and no network, while the Facebook
 * SDK sends the path, parameters and method, fills the response, and returns a RequestAsyncTask
 * from executeAsync.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x graph request (see Session): "me" answers with the local
 * identity, "me/friends" with the configured friends, and a POST (me/feed) completes as posted.
 * executeAsync answers on the main thread, executeAndWait on the calling one.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final Callback callback;
    private GraphUserCallback userCallback;
    private GraphUserListCallback listCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.userCallback = callback;
        return request;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
        request.listCallback = callback;
        return request;
    }

    public Response executeAndWait() {
        Response response = new Response();
        boolean signedIn = session != null && session.isOpened();
        if (userCallback != null)
            userCallback.onCompleted(signedIn ? Session.me() : null, response);
        if (listCallback != null)
            listCallback.onCompleted(Session.friends(), response);
        if (callback != null)
            callback.onCompleted(response);
        return response;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }
}
