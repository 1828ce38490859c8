/*
 * Drives the certification tab end to end against the stub server. It covers the item grids before
 * and after login, what tapping an item does in each state, reloads by pulling down, the lock
 * while a loan is open, and the face check's fail and pass paths. Each test changes the user's
 * records or the server's seed through AppCase helpers, then restarts the tab or pulls it to see
 * the change.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.britevik.xjxn.fragment.certification.CertificationFragment;
import com.britevik.xjxn.utils.PrefsUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CertificationTest extends AppCase {

    /**
     * Each call starts a fresh main activity, so a later certTab() shows data loaded after the
     * records changed.
     */
    View certTab() {
        View root = startApp();
        click(root, R.id.tab_cert);
        return root;
    }

    static void tap(View root, int grid, int position) {
        AdapterView<?> view = root.findViewById(grid);
        // Passes the row view, position and id as a real tap on the grid would, so the fragment's
        // item listener runs.
        view.performItemClick(row(view, position), position, position);
        settle();
    }

    @Test
    public void itemsShowTheUsersRecordAndAPullReloadsIt() throws Exception {
        View root = certTab();
        // The grid itself shows the items, not only its adapter.
        assertEquals("身份认证\n身份证与人脸识别\n去认证 >\n手机认证\n手机运营商信息\n去认证 >\n银行卡认证\n收款银行卡\n去认证 >\n",
                texts(root.findViewById(R.id.gv_bb)));
        // While logged out, tapping an item asks the user to log in instead of opening the item.
        tap(root, R.id.gv_bb, 1);
        assertTrue(dialog().contains("去登录"));
        login();
        certify(2);
        // The tab is started again because the first activity loaded its rows before login and
        // certification.
        root = certTab();
        assertTrue(rows(root.findViewById(R.id.gv_bb)).contains("手机认证\n手机运营商信息\n认证成功\n"));
        assertEquals("信用认证\n提高借款额度\n去认证>\n\n", rows(root.findViewById(R.id.gv_kx)));
        // Loading the tab also saves the second ad image's address under HOME_IMAGE2 through
        // PrefsUtil.
        assertEquals("http://127.0.0.1:18765/img/ad2.png", PrefsUtil.getString(RuntimeEnvironment.getApplication(), "HOME_IMAGE2"));
        tap(root, R.id.gv_bb, 2);
        // An item that has not passed opens its page in WebActivity, with the item's ID and the
        // user's token in the address.
        assertTrue(nextPage().startsWith("http://127.0.0.1:18765/cert?ID=3&token="));
        certify(3);
        // The seed's fourth cert entry, at index 3, is taken out, and the pull is then expected to
        // hide line_xuan.
        Object optional = server.seed.getJSONArray("certs").remove(3);
        try {
            pull(root.findViewById(R.id.gv_bb));
            assertTrue(rows(root.findViewById(R.id.gv_bb)).contains("银行卡认证\n收款银行卡\n认证成功\n"));
            assertEquals(View.GONE, root.findViewById(R.id.line_xuan).getVisibility());
        } finally {
            // The entry goes back in finally, added at the end, so a failed assertion still leaves
            // the seed whole.
            server.seed.getJSONArray("certs").add(optional);
        }
        // A reload that fails leaves no stale rows over the cleared lists.
        Object certs = server.seed.remove("certs");
        try {
            pull(root.findViewById(R.id.gv_bb));
            assertEquals("", rows(root.findViewById(R.id.gv_bb)));
        } finally {
            // Restored in finally, so the rest of the test's server state does not depend on this
            // check passing.
            server.seed.put("certs", certs);
        }
    }

    @Test
    public void aLoanInProgressLocksTheItems() throws Exception {
        login();
        // loan(0, 0) applies for a loan and sets status 0, which LoanDetailStatus names
        // Status_Audit, so an order stays open.
        loan(0, 0);
        View root = certTab();
        tap(root, R.id.gv_bb, 1);
        tap(root, R.id.gv_kx, 0);
        assertEquals("您有未处理完的订单，信息不能修改!", ShadowToast.getTextOfLatestToast());
        // Two toasts, one for each tap, show that both the basic grid and the optional grid are
        // locked.
        assertEquals(2, ShadowToast.shownToastCount());
        // The face check's own start is refused by the server, which shows its message.
        CertificationFragment.idCardCert(root.getContext());
        // Confirming the dialog sends the start request, and the server's refusal text becomes the
        // latest toast.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("您有未处理完的订单，信息不能修改!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFaceCheckPassesTheIdCardAndOffersToGoHomeOnceAllHavePassed() throws Exception {
        login();
        certify(2, 3);
        View root = certTab();
        // After certify(2, 3), position 0 holds the only item that has not passed.
        tap(root, R.id.gv_bb, 0);
        // Pressing the negative button leads to the failure dialog asking the user to certify
        // again.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(dialog().contains("身份证认证失败,请重新认证"));
        // Closed so that the next tap's dialog is the only one showing.
        ShadowDialog.getLatestDialog().dismiss();
        tap(root, R.id.gv_bb, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("身份认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(root.findViewById(R.id.gv_bb)).startsWith("身份认证\n身份证与人脸识别\n认证成功\n"));
        // Once all three basic items have passed, a dialog offers to go and borrow; its btn_ok
        // moves the app to home.
        assertTrue(dialog().contains("去借款"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        // isShown is true only when the button and every parent are visible, so this proves the
        // home tab is showing, not just that the button exists.
        assertTrue(root.findViewById(R.id.btn_loan).isShown());
    }
}
