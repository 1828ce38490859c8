/*
 * Robolectric tests of the repayment screen for a lent loan: what is due today or overdue with its
 * fine, the fee breakdown panel, the choice of term for a renewal, and paying through the lender's
 * page. A payment on that page never settles the loan by itself. So the tests call server.pay and
 * then leave the page, after which the screen closes and home reloads.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.britevik.xjxn.activity.loan.RepaymentActivity_;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RepaymentTest extends AppCase {

    /**
     * Today's date shifted by whole days, in the format the screen shows; the long factor keeps
     * the product from overflowing an int.
     */
    static String day(int fromToday) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    View repayment(int dueInDays) throws Exception {
        // Each call gets a new mobile, so a second call in one test doesn't meet the first user's
        // open loan, which would make the server refuse the new loan. For example, the first call
        // appends "0" and the next appends "-2" after that.
        mobile = mobile + dueInDays;
        login();
        return screen(loan(4, dueInDays));
    }

    /**
     * Opens the repayment screen for a loan ID through the generated intent builder.
     */
    View screen(int loanid) {
        return start(RepaymentActivity_.class, RepaymentActivity_.intent(RuntimeEnvironment.getApplication()).loanid(loanid).get())
                .getWindow().getDecorView();
    }

    @Test
    public void theScreenShowsWhatIsDueTodayOrOverdueWithTheFine() throws Exception {
        View today = repayment(0);
        // Due today, with nothing late: 1000 plus fees of 30 + 20 + 14 gives 1064.00.
        assertEquals("1064.00", text(today, R.id.tv_money));
        assertEquals(day(0), text(today, R.id.tv_date));
        assertEquals("今天为还款日", text(today, R.id.tv_date_diff));
        View late = repayment(-2);
        // Two days late adds a fine of 20.00: 1064.00 + 20.00 = 1084.00.
        assertEquals("1084.00", text(late, R.id.tv_money));
        assertEquals("您已逾期\n2天", text(late, R.id.tv_date_diff));
        // Fees 30 + 20 + 14, a fine of 1% a day for 2 days and the service cost of 20.
        assertEquals("84.00元", text(late, R.id.tv_lixi));
        assertEquals("154.00元", text(late, R.id.tv_total));
        click(late, R.id.btn_wen_daoqi);
        assertEquals("本金\n1000.00\n\n快速审核费\n30.00\n\n用户管理费\n20.00\n\n息费\n14.00\n\n优惠券\n0.00\n\n逾期费用\n20.00\n\n合计\n1084.00\n\n",
                rows(late.findViewById(R.id.nscroll_detail)));
        // Tapping the panel itself closes it.
        click(late, R.id.rlt_fyxq);
        assertEquals(View.GONE, late.findViewById(R.id.rlt_fyxq).getVisibility());
        click(late, R.id.btn_lixi);
        // The other breakdown is expected to end with the fine and a total of 84.00, the fees of
        // 64 plus the fine of 20.
        assertTrue(rows(late.findViewById(R.id.nscroll_detail)).endsWith("逾期费用\n20.00\n\n合计\n84.00\n\n"));
        click(late, R.id.btn_close_fyxq);
        assertEquals(View.GONE, late.findViewById(R.id.rlt_fyxq).getVisibility());
    }

    @Test
    public void withoutTheLoanOrTheTermsTheBreakdownsStayShutAndARenewalAsksForATerm() throws Exception {
        login();
        int id = loan(4, 3);
        Object terms = server.seed.remove("terms");
        try {
            View screen = screen(id);
            click(screen, R.id.btn_wen_daoqi_xu);
            click(screen, R.id.btn_goxu);
            // Without the term list no renewal term is chosen, so going on is refused with a
            // toast.
            assertEquals("请选择续期天数", ShadowToast.getTextOfLatestToast());
            // id + 1 names no loan, so the server answers 借款不存在 and neither breakdown may open.
            screen = screen(id + 1);
            click(screen, R.id.btn_wen_daoqi);
            click(screen, R.id.btn_lixi);
            assertEquals(View.GONE, screen.findViewById(R.id.rlt_fyxq).getVisibility());
        } finally {
            server.seed.put("terms", terms);
        }
    }

    @Test
    public void aRenewalThenARepaymentArePaidOnTheLendersPageAndHomeReloads() throws Exception {
        login();
        int id = loan(4, 3);
        View home = startApp();
        click(home, R.id.btn_loan);
        Activity repayment = next(RepaymentActivity_.class);
        View screen = repayment.getWindow().getDecorView();
        assertEquals("距离还款日\n3天", text(screen, R.id.tv_date_diff));
        // Due in 3 days with nothing late, so the fees are 64.00 of the 134.00 total.
        assertEquals("64.00元\n50.00元\n134.00元", text(screen, R.id.tv_lixi) + "\n" + text(screen, R.id.tv_fwf) + "\n" + text(screen, R.id.tv_total));
        click(screen, R.id.btnXu);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_xu).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_huan).getVisibility());
        // The renewal starts on the first term, 7 days: 1000 + 30 + 20 + 7 = 1057.00.
        assertEquals("7天\n1057.00元", text(screen, R.id.tv_xu) + "\n" + text(screen, R.id.tv_money_xu));
        click(screen, R.id.ll_select_date);
        // The option picker here is a list dialog, so item 1 is the second term, 14 days.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        assertEquals("14天\n" + day(14) + "\n1064.00元", text(screen, R.id.tv_xu) + "\n" + text(screen, R.id.tv_date_xu) + "\n" + text(screen, R.id.tv_money_xu));
        click(screen, R.id.btn_wen_daoqi_xu);
        assertEquals("本金\n1000.00\n\n快速审核费\n30.00\n\n用户管理费\n20.00\n\n息费\n14.00\n\n合计\n1064.00\n\n", rows(screen.findViewById(R.id.nscroll_detail)));
        click(screen, R.id.btn_goxu);
        // Type 0 marks a renewal, and Days carries the chosen term.
        assertTrue(nextPage().startsWith("http://127.0.0.1:18765/pay?LoanId=" + id + "&Type=0&Days=14&token="));
        // The page never settles, so the renewal is made on the server directly, and the loan is
        // now due 14 days from today.
        server.pay(id, 14);
        leave();
        assertTrue(repayment.isFinishing());
        assertEquals("还款", text(home, R.id.mToolbarTitleTV));
        click(home, R.id.btn_loan);
        repayment = next(RepaymentActivity_.class);
        screen = repayment.getWindow().getDecorView();
        assertEquals("距离还款日\n14天", text(screen, R.id.tv_date_diff));
        click(screen, R.id.btnHuan);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_huan).getVisibility());
        click(screen, R.id.btn_repayment);
        String page = nextPage();
        assertTrue(page.startsWith("http://127.0.0.1:18765/pay?LoanId=" + id + "&Type=1&Days=0&token="));
        // Posting to the payment page shows what is due and reports it unpaid.
        assertTrue(post(page.substring(page.indexOf("pay?")), "").contains("未支付"));
        // A repayment closes the loan, so home goes back to offering a new loan.
        server.pay(id, 0);
        leave();
        assertTrue(repayment.isFinishing());
        assertEquals("借款\n我要借款", text(home, R.id.mToolbarTitleTV) + "\n" + text(home, R.id.btn_loan));
    }
}
