package support;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import server.CommentsServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * What every test shares: the comments server replacement on a free loopback port (the app reads
 * its address from system properties, so it starts before any app class), and a reset of the
 * app's static singletons, which outlive a single test inside one JVM.
 */
public final class AppState {
    public static final CommentsServerStub SERVER = start();

    private static CommentsServerStub start() {
        try {
            CommentsServerStub server = new CommentsServerStub(0);
            server.start();
            String base = "http://127.0.0.1:" + server.getPort();
            System.setProperty("comments.server", base);
            System.setProperty("suggest.server", base + "/complete/search?q=");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String[][] SINGLETONS = {
            {"cyvedex.adam.server.RegisterApplication", "instance", "context"},
            {"renlalin.comments.core.FeedManger", "instance"},
            {"com.zalbera.browsers.MainActivity", "mData"},
            {"com.zalbera.browsers.TabsManager", "instance", "currentTab", "isSnapshotsAlready"},
            {"com.zalbera.browsers.DataTag", "currentTab", "controls", "currentUrl", "positionViewNow"},
            {"com.renlalin.storagmanager.SnapShotsManager", "database", "openHelper", "counterRefernces"},
            {"com.renlalin.storagmanager.FriendsForPushManager", "database", "openHelper", "counterRefernces"},
            {"com.renlalin.storagmanager.HistoryManager", "instance"},
            {"com.renlalin.storagmanager.BookmarkMAnager", "instance"},
            {"com.renlalin.storagmanager.MyWappManager", "instance"},
            {"com.renlalin.storagmanager.NotificationSqlManager", "instance"},
            {"cyvedex.tutorial.Gimifaction", "instance"},
            {"com.facebook.Session", "activeSession"},
            {"com.user.manager.InitializeApplication", "initApp", "context"},
            {"com.cyvedex.mywapp.LastsCommentsFragment", "count"},
    };

    private AppState() {
    }

    /**
     * Forgets the singletons of an earlier test, so each test starts as a fresh install, and gives
     * the installed package the signature that a device reports and Robolectric leaves out.
     */
    public static void reset() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("308201")};
        for (String[] entry : SINGLETONS) {
            Class<?> c = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field f = c.getDeclaredField(entry[i]);
                if (Modifier.isFinal(f.getModifiers()))
                    continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == int.class ? 0 : t == boolean.class ? false : null);
            }
        }
        Field needUpdate = Class.forName("com.cyvedex.mywapp.LastsCommentsFragment").getDeclaredField("needUpdate");
        needUpdate.setAccessible(true);
        needUpdate.set(null, true);
        ((java.util.List<?>) field("com.facebook.Session", "helperCallbacks")).clear();
    }

    public static Object field(String className, String name) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Lets the main looper run until the condition holds: the app's HTTP answers arrive on it from
     * loopj's threads. Fails after ten seconds.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not reached in 10 s");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // the main thread must stay uninterrupted: the sandbox reads classes through it
            }
        }
    }
}
