/*
 * Robolectric tests of taking out a loan: the loan button's gates (first a login, then the
 * required certifications), applying from LoanActivity, and the orders list, whose rows cancel a
 * loan under audit or open repayment. Loans are made with loan() and settled with server.pay. The
 * list's row order follows the server's newest-first list.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.britevik.xjxn.activity.loan.CashActivity_;
import com.britevik.xjxn.activity.loan.LoanActivity_;
import com.britevik.xjxn.activity.loan.RepaymentActivity_;

import org.junit.Test;

public class LoanTest extends AppCase {

    @Test
    public void iWantALoanNeedsALoginThenTheRequiredCertifications() throws Exception {
        View root = startApp();
        click(root, R.id.btn_loan);
        // Logged out, the tap offers a login.
        assertTrue(dialog().contains("去登录"));
        login();
        certify(1, 2);
        root = startApp();
        click(root, R.id.btn_loan);
        // With items 1 and 2 certified, the tap shows the required-certification grid instead of
        // the loan button.
        assertTrue(root.findViewById(R.id.gv_bb).isShown());
        assertFalse(root.findViewById(R.id.btn_loan).isShown());
    }

    @Test
    public void applyingSendsTheChosenLoanAndHomeShowsItUnderAudit() throws Exception {
        login();
        certify(1, 2, 3);
        View root = startApp();
        click(root, R.id.btn_loan);
        Activity loan = next(LoanActivity_.class);
        assertEquals("500元\n7天", text(loan.getWindow().getDecorView(), R.id.tv_money) + "\n" + text(loan.getWindow().getDecorView(), R.id.tv_days));
        click(loan.getWindow().getDecorView(), R.id.btn_apply);
        // A successful apply closes the loan screen, and home switches to the new loan's audit
        // status.
        assertTrue(loan.isFinishing());
        assertEquals("借款详情", text(root, R.id.mToolbarTitleTV));
        assertEquals("审核中", text(root, R.id.tv_status));
    }

    @Test
    public void theOrdersListCancelsALoanUnderAuditAndOpensRepayment() throws Exception {
        login();
        int repaid = loan(4, 3);
        server.pay(repaid, 0);
        int audit = loan(0, 0);
        View root = startApp();
        click(root, R.id.btn_cash);
        View list = next(CashActivity_.class).findViewById(R.id.lv_cash);
        // The newest loan comes first, so the audit loan is row 0 and the repaid one is row 1.
        assertTrue(rows(list), rows(list).startsWith("借款\n审核中\n" + server.loans.get(audit - 1).getString("ApplyTime")));
        // A loan number is JK plus 100000 plus the loan ID; 1064.00 is what the 14-day loan owes.
        assertTrue(rows(list).contains("JK" + (100000 + repaid) + "\n1064.00元\n14天\n"));
        assertTrue(rows(list).contains("已还款"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.cancelBN).getVisibility());
        View cancel = row(list, 0).findViewById(R.id.cancelBN);
        assertEquals("取消借款", ((TextView) cancel).getText().toString());
        cancel.performClick();
        settle();
        assertTrue(rows(list).startsWith("借款\n已取消"));
        loan(4, 3);
        click(root, R.id.btn_cash);
        list = next(CashActivity_.class).findViewById(R.id.lv_cash);
        // Row 0 is now the newest, lent loan. Its button opens repayment for it, and its ID equals
        // the loan count because IDs are given in creation order from 1.
        row(list, 0).findViewById(R.id.cancelBN).performClick();
        assertEquals(server.loans.size(), next(RepaymentActivity_.class).getIntent().getIntExtra("loanid", 0));
        // Row 1 is the cancelled loan; its look button opens the repayment screen with that loan's
        // ID.
        row(list, 1).findViewById(R.id.lookBN).performClick();
        assertEquals(audit, next(RepaymentActivity_.class).getIntent().getIntExtra("loanid", 0));
    }
}
