package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.britevik.xjxn.activity.main.MainActivity_;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.utils.PrefsUtil;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lenderstub.LenderServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    protected View startApp() {
        return start(MainActivity_.class, null).getWindow().getDecorView();
    }

    /** Leaves the activity started last, as the back key does. */
    protected void leave() {
        started.remove(started.size() - 1).pause().stop().destroy();
        settle();
    }

    /** Starts the activity that the app last asked for, as the system would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /**
     * Lets the app's requests reach the server and their replies reach the screen: the requests
     * run one at a time on APIManager's executor, so once a task queued behind them has run, every
     * reply is on the main looper.
     */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        try {
            Field field = APIManager.class.getDeclaredField("executor");
            field.setAccessible(true);
            ExecutorService requests = (ExecutorService) field.get(null);
            do {
                looper.idle();
                requests.submit(() -> { }).get();
            } while (!looper.isIdle());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    /** Pulls down the refresh layout that holds the view. */
    protected static void pull(View inside) {
        View view = inside;
        while (!(view instanceof TwinklingRefreshLayout)) {
            view = (View) view.getParent();
        }
        ((TwinklingRefreshLayout) view).startRefresh();
        settle();
    }

    /** Logs the new user in as the login screen does: the server's token saved under token. */
    protected void login() {
        PrefsUtil.setString(RuntimeEnvironment.getApplication(), "token",
                server.login(mobile, "123456").getJSONObject("data").getString("Token"));
    }

    /** A request of the user's own to the server, as a page or the app would send it. */
    protected String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + LenderServer.PORT + "/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write((form + "&token=" + PrefsUtil.getString(RuntimeEnvironment.getApplication(), "token")).getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Completes the certification items' pages. */
    protected void certify(int... ids) throws Exception {
        for (int id : ids) {
            post("cert", "ID=" + id);
        }
    }

    /** Applies for 1000元 over 14天 and has the lender move the loan to a status; returns its id. */
    protected int loan(int status, int dueInDays) throws Exception {
        certify(1, 2, 3);
        post("loan_ApplyLoan", "Money=1000&Days=14");
        server.setStatus(server.loans.size(), status, dueInDays);
        return server.loans.size();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Every text shown in the view, one a line. */
    protected static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The page that the started WebActivity shows. */
    protected String nextPage() {
        return shadowOf((WebView) next(WebActivity_.class).findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The row at position of a list or grid, as it is shown. */
    protected static View row(View list, int position) {
        return ((ViewGroup) list).getChildAt(position);
    }

    protected static String rows(View list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.append(texts(row(list, i))).append('\n');
        }
        return out.toString();
    }

    /** Presses a button of the dialog shown last, such as DialogInterface.BUTTON_POSITIVE. */
    protected static void clickDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which)).performClick();
        settle();
    }

    /** The texts of the dialog shown last, or "" when it is closed. */
    protected static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }
}
