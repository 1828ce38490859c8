package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.britevik.xjxn.activity.main.MainActivity_;
import com.britevik.xjxn.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import lenderstub.LenderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app against the stub lender server on this machine; each test is a new user.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected LenderServer server;
    protected String mobile;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = LenderServer.start();
        mobile = "15" + System.nanoTime() % 1000000000L;
    }

    /** Activities are destroyed so that none stays registered with EventBus for the next test. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    protected MainActivity_ startApp() {
        return start(MainActivity_.class);
    }

    /** Starts the activity that the app last asked for, as the system would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    /** Lets the app's requests reach the server and their replies reach the screen. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 8; ) {
            looper.idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            quiet = looper.isIdle() ? quiet + 1 : 0;
        }
    }

    /** Logs the new user in as the login screen does: the server's token saved under token. */
    protected void login() {
        PrefsUtil.setString(RuntimeEnvironment.getApplication(), "token",
                server.login(mobile, "123456").getJSONObject("data").getString("Token"));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
