package support;

import android.os.Looper;

import com.user.manager.RegisterActvity;
import com.zalbera.browsers.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cyvedex.adam.server.RegisterApplication;

import static org.robolectric.Shadows.shadowOf;

/** Users: this device's, signed in through the home screen's Facebook button, and others' devices. */
public final class Accounts {

    private Accounts() {
    }

    /**
     * The app's start, then the home screen's connect button; returns once the server holds the
     * Facebook user and the friends are synced.
     */
    public static RegisterActvity signIn() throws Exception {
        RegisterActvity home = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        com.google.android.gcm.GcmHost.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.connect_facebook).performClick();
        AppState.idleUntil(() -> RegisterApplication.isUpdateServerFacebookRegisteration()
                && RegisterApplication.isFacebookFriendsUpdate());
        return home;
    }

    /** Another device's user, registered and signed in to Facebook on the server; returns its id. */
    public static String otherUser(String facebookId, String name) throws Exception {
        String id = new JSONObject(call("users", "regId=other-" + facebookId, "application/x-www-form-urlencoded"))
                .getString("_id");
        return new JSONObject(call("users/facebook/login", new JSONObject().put("userId", id).put("id", facebookId)
                .put("name", name).put("accessToken", "t").toString(), "application/json")).getString("_id");
    }

    public static String call(String path, String body, String type) throws Exception {
        return call("POST", path, body, type);
    }

    public static String call(String method, String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("comments.server") + "/api/" + path)
                .openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
