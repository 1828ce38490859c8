/*
 * Robolectric tests of the login screen: wrong input stays on the screen with a toast. A good
 * login closes it, stores a token and posts an EventBus event that tells a first login
 * (registration) from a later one. The test registers itself with the default EventBus to collect
 * those events in order. It unregisters in finally, so the shared bus keeps no reference to it.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.britevik.xjxn.activity.Login.LoginActivity_;
import com.britevik.xjxn.event.UserEvent;
import com.britevik.xjxn.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppCase {

    final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onMessage(UserEvent.loginEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onMessage(UserEvent.registerEvent event) {
        events.add(event);
    }

    static Activity submit(Activity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        return login;
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordStaysOnTheScreen() {
        Activity login = start(LoginActivity_.class, null);
        assertFalse(submit(login, "", "123456").isFinishing());
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(submit(login, "13800000000", "").isFinishing());
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A known mobile with the wrong password is refused by the server, and no token is stored.
        assertFalse(submit(login, "13800000000", "654321").isFinishing());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(PrefsUtil.getString(RuntimeEnvironment.getApplication(), "token"));
    }

    @Test
    public void aNewMobileIsRegisteredThenLogsInAndHomeReloads() {
        EventBus.getDefault().register(this);
        try {
            View root = startApp();
            click(root, R.id.tv_wen);
            // The positive button of the logged-out fee dialog leads to the login screen.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            // The mobile is new to the server, so this login registers it and posts a
            // registerEvent.
            assertTrue(submit(next(LoginActivity_.class), mobile, "123456").isFinishing());
            assertTrue(events.get(0) instanceof UserEvent.registerEvent);
            assertEquals("(手续费28.50元)", text(root, R.id.tv_sxf));
            // With the token cleared, the second login runs through the screen again, now as an
            // existing user, so a loginEvent follows.
            PrefsUtil.setString(RuntimeEnvironment.getApplication(), "token", null);
            assertTrue(submit(start(LoginActivity_.class, null), mobile, "123456").isFinishing());
            assertTrue(events.get(1) instanceof UserEvent.loginEvent);
            assertTrue(PrefsUtil.getString(RuntimeEnvironment.getApplication(), "token").length() > 0);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
