package cyvedex.adam.server;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CommentsServerTest {

    @Before
    public void setUp() throws Exception {
        AppState.reset();
    }

    @Test
    public void registrationStoresTheServersUserId() {
        Context context = RuntimeEnvironment.getApplication();
        RegisterApplication.getInstance(context);
        RegistrationIo.firsRegisterWithRegId("APA91-test");
        AppState.idleUntil(() -> !RegisterApplication.getUserId().isEmpty());
        assertFalse(RegisterApplication.getUserId().isEmpty());
        assertEquals(RegisterApplication.getUserId(), context.getSharedPreferences("register_shared", 0).getString("app_id_name", ""));
    }
}
