/*
 * Robolectric tests of the home screen: each starts the app through AppCase helpers, acts on views
 * by id and checks the texts, dialogs and started activities that follow. Several tests edit the
 * server's seed (terms, isNotifi, showDui, kefu) to steer what it answers. They put the old value
 * back in a finally block, because the server's state carries over to later tests. Reloads are
 * made by pulling on the notice view, and the logged-out and logged-in cases differ in whether
 * fees are shown.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britevik.xjxn.activity.Login.LoginActivity_;
import com.britevik.xjxn.activity.person.InviteFriendsActivity_;
import com.britevik.xjxn.utils.PrefsUtil;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppCase {

    @Test
    public void loggedOutHomeShowsTheFirstAmountAndTermWithFeesMasked() {
        // Logged out, the first amount and term are expected, with the fee and the total hidden
        // behind asterisks.
        View root = startApp();
        assertEquals("借款", text(root, R.id.mToolbarTitleTV));
        assertEquals("500元", text(root, R.id.tv_jkje));
        assertEquals("7天", text(root, R.id.tv_jkqx));
        assertEquals("(手续费****元)", text(root, R.id.tv_sxf));
        assertEquals("共还款 ****元", text(root, R.id.tv_total));
        assertEquals("我要借款", text(root, R.id.btn_loan));
        assertEquals("新用户首次借款审核更快", text(root, R.id.tv_notice));
        // Switching to the certification tab is expected to replace the loan panel, and going back
        // to home restores it.
        click(root, R.id.tab_cert);
        assertTrue(texts(root).contains("必备认证"));
        assertTrue(!texts(root).contains("我要借款"));
        click(root, R.id.tab_home);
        assertTrue(texts(root).contains("我要借款"));
    }

    @Test
    public void seekBarsSnapToAStepWithinTheQuotaAndQuoteAgain() {
        login();
        View root = startApp();
        // With a login the fee is shown: for 500 for 7 days the test expects 28.50, so a total of
        // 528.50.
        assertEquals("(手续费28.50元)", text(root, R.id.tv_sxf));
        assertEquals("共还款 528.50元", text(root, R.id.tv_total));
        // 2000 is above the quota of 1500, so the end of the bar is 1500.
        drag(root, R.id.seekBar_money, 100);
        // Term progress 60 is expected to snap to the step at 50, which the test reads as 14天.
        drag(root, R.id.seekBar_term, 60);
        assertEquals(100, ((SeekBar) root.findViewById(R.id.seekBar_money)).getProgress());
        assertEquals(50, ((SeekBar) root.findViewById(R.id.seekBar_term)).getProgress());
        assertEquals("1500元", text(root, R.id.tv_amount));
        assertEquals("1500元", text(root, R.id.tv_jkje));
        assertEquals("14天", text(root, R.id.tv_term));
        // The expected fee for 1500 for 14 days is 45.00 + 30.00 + 21.00 = 96.00, the same three
        // parts that the fee dialog then lists.
        assertEquals("(手续费96.00元)", text(root, R.id.tv_sxf));
        assertEquals("共还款 1596.00元", text(root, R.id.tv_total));
        click(root, R.id.tv_wen);
        assertTrue(dialog(), dialog().contains("快速审核费\n45.00\n用户管理费\n30.00\n息费\n21.00\n合计\n96.00"));
    }

    @Test
    public void aFailedOrEmptyTermListStillEndsTheLoadingAndThePull() {
        // remove returns the old term list, so the finally block can put it back for later tests.
        Object terms = server.seed.remove("terms");
        try {
            View root = startApp();
            // Without "terms" the term call fails on the server, yet no loading dialog is expected
            // to stay open.
            assertEquals("", dialog());
            pull(root.findViewById(R.id.tv_notice));
            // An empty list is the other edge case: the amount still shows its first value.
            server.seed.put("terms", new JSONArray());
            pull(root.findViewById(R.id.tv_notice));
            assertEquals("", dialog());
            assertEquals("500元", text(root, R.id.tv_jkje));
            server.seed.put("terms", terms);
            // TwinklingRefreshLayout starts no new refresh until finishRefreshing runs, so this
            // pull can show 7天 again only if the failed load and the empty load each ended the
            // pull.
            pull(root.findViewById(R.id.tv_notice));
            assertEquals("7天", text(root, R.id.tv_jkqx));
        } finally {
            server.seed.put("terms", terms);
        }
    }

    static void drag(View root, int id, int progress) {
        SeekBar bar = root.findViewById(id);
        bar.setProgress(progress);
        // setProgress never sends onStopTrackingTouch, which a real drag ends with, so the
        // listener that the app set on the bar is called by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    @Test
    public void loggedOutFeeNotesAskToLogIn() {
        View root = startApp();
        click(root, R.id.tv_wen);
        // Logged out, the fee question opens a dialog offering a login instead of the breakdown.
        assertTrue(dialog().contains("去登录"));
    }

    @Test
    public void aPullReloadsTheNoticeCashButtonAndImage() {
        login();
        View root = startApp();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_notice).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_cash).getVisibility());
        // The home image URL is expected under HOME_IMAGE1: the ad the server gives for Type 1.
        assertEquals("http://127.0.0.1:18765/img/ad1.png", PrefsUtil.getString(RuntimeEnvironment.getApplication(), "HOME_IMAGE1"));
        // Setting both flags to 1 is expected to hide the notice and the cash button after the
        // next pull.
        server.seed.put("isNotifi", 1);
        server.seed.put("showDui", 1);
        try {
            pull(root.findViewById(R.id.tv_notice));
            assertEquals(View.GONE, root.findViewById(R.id.tv_notice).getVisibility());
            assertEquals(View.GONE, root.findViewById(R.id.btn_cash).getVisibility());
        } finally {
            server.seed.put("isNotifi", 0);
            server.seed.put("showDui", 0);
        }
    }

    @Test
    public void eachLoanStatusShowsItsViewsAndService() throws Exception {
        login();
        View root = startApp();
        // The loop below moves this one loan through statuses 0 to 4 with setStatus, due in 7
        // days.
        int id = loan(0, 0);
        String[] shown = {"审核中", "待复审", "放款中", "放款中", "借款金额"};
        String[] button = {"请耐心等候", "联系客服", "联系客服", "联系客服", "我要还款"};
        for (int status = 0; status <= 4; status++) {
            server.setStatus(id, status, 7);
            pull(root.findViewById(R.id.tv_notice));
            // Only status 4, a lent loan, switches the screen to repayment with its own title.
            assertEquals(status == 4 ? "还款" : "借款详情", text(root, R.id.mToolbarTitleTV));
            assertTrue(texts(root).contains(shown[status]));
            assertTrue(texts(root).contains(button[status]));
            if (status == 0) {
                // While the loan is under audit, the status button starts no activity.
                click(root, R.id.btn_status);
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            if (status == 1) {
                click(root, R.id.btn_status);
                Intent qq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // With kefu as a plain number, the button opens a QQ chat with that number.
                assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", qq.getDataString());
            }
        }
        // A kefu value that is an http link is expected to open as a page instead of a chat.
        server.seed.put("kefu", "http://127.0.0.1:18765/kefu");
        try {
            server.setStatus(id, 3, 7);
            pull(root.findViewById(R.id.tv_notice));
            click(root, R.id.btn_status);
            assertEquals("http://127.0.0.1:18765/kefu", nextPage());
        } finally {
            server.seed.put("kefu", "800012345");
        }
    }

    @Test
    public void shareAsksToLogInThenListsTheInvitedUsers() {
        View root = startApp();
        click(root, R.id.rela_share);
        // Logged out, share leads to the login screen first.
        next(LoginActivity_.class);
        // The invite list read below belongs to this existing mobile.
        mobile = "13800000000";
        login();
        click(root, R.id.rela_share);
        View list = next(InviteFriendsActivity_.class).findViewById(R.id.lv_invite);
        assertEquals("139****1111\n2026-11-02\n待审核\n\n137****2222\n2026-11-20\n已通过\n\n", rows(list));
        // The row still pending review (待审核) is expected in this blue.
        assertEquals(Color.rgb(35, 163, 249), ((TextView) row(list, 0).findViewById(R.id.tv_invteStatus)).getCurrentTextColor());
    }
}
