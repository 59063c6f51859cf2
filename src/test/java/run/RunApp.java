/*
 * Runs one headless session in a fixed order, because each step reads what the one before left
 * behind: the home screen and its push service must finish before the URL bar is used, and
 * MainActivity is built from the intent that the home screen started. After each screen, show lays
 * the window out, prints its texts and writes a PNG.
 */
package run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gcm.GcmHost;
import com.user.manager.RegisterActvity;
import com.zalbera.browsers.MainActivity;
import com.zalbera.browsers.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cyvedex.adam.server.RegisterApplication;
import support.AppState;
import support.Browser;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric with the comments server replacement on loopback, and plays the
 * host's part: it launches RegisterActvity, runs the started push service, lets the main looper
 * run, types the address or search given as -Dapp.input into the home bar, and plays the WebView's
 * page load. It prints what each screen shows and saves a screenshot of each under target/screens.
 * Run: mvn -q test -Dtest=RunApp -Dapp.input=example.com
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Must come first. Touching AppState starts the server and sets its system properties, and
        // reset clears singletons that an earlier test in the same JVM left behind.
        AppState.reset();
        String input = System.getProperty("app.input", "example.com");
        // The value is set by AppState's static initializer, which the reset call above triggered.
        System.out.println("comments server: " + System.getProperty("comments.server"));

        RegisterActvity home = Robolectric.buildActivity(RegisterActvity.class).setup().get();
        // Robolectric does not run started services on its own, so the push registration happens
        // only here.
        GcmHost.runStartedServices();
        // Delivers the messages that setup and the service posted to the main looper.
        idle();
        System.out.println("registered user id: " + RegisterApplication.getUserId());
        show("home", home);

        Browser.enter(Browser.urlBar(home, "menu"), input);
        // Pressing Enter starts an activity instead of loading in place; Robolectric records that
        // intent, and it is used below to build MainActivity.
        Intent open = shadowOf(home).getNextStartedActivity();

        MainActivity browser = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Read only after setup, because the current tab exists only once MainActivity has been
        // created.
        WebView web = MainActivity.mData.getCurrentTab().getWebView();
        String url = web.getUrl();
        // Robolectric's WebView loads nothing, so the client's start and finish callbacks are
        // called by hand with the URL that the tab asked for.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The server's page id comes back asynchronously, so this polls for it and fails after ten
        // seconds.
        AppState.idleUntil(() -> MainActivity.mData.getCurrentPageData().getUrlId() != null);
        // Drains what that answer posted, so the screen shown below is up to date.
        idle();
        System.out.println("open tab: " + url);
        show("browser", browser);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY forces a 480 by 800 window whatever the content is, matching the bitmap below so
        // the drawing fills it.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "] " + texts.toString().trim());
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Paints first, so any area that no view draws comes out white rather than transparent.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] screenshot: target/screens/" + name + ".png");
    }

    /**
     * Walks the tree depth-first in child order and puts " | " before each text, which trim then
     * strips from the front. A hidden view skips its whole subtree. An empty text falls back to
     * the hint, so an empty field with the hint "Search" adds " | Search".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                text = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                texts.append(" | ").append(text);
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
