/*
 * Checks what the coupon, FAQ and loan-product adapters put on screen. Each adapter is placed in
 * one shared ListView inside a started activity, and the rows' texts are read back. show() swaps
 * the adapter and then settles, so each assertion sees rows that have been laid out.
 */
package com.britevik.xjxn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.britevik.xjxn.adapter.CouponAdapter;
import com.britevik.xjxn.adapter.FaqAdapter;
import com.britevik.xjxn.adapter.LoanAdapter;
import com.britevik.xjxn.model.CouponModel;
import com.britevik.xjxn.model.CreditModel;
import com.britevik.xjxn.model.FAQModel;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdapterTest extends AppCase {

    final Context context = RuntimeEnvironment.getApplication();
    final ListView list = new ListView(context);

    void show(ListAdapter adapter) {
        list.setAdapter(adapter);
        // A ListView creates its child rows only once it is attached and laid out, so the list is
        // put into an activity on the first call; later calls only swap the adapter.
        if (list.getParent() == null) {
            start(Activity.class, null).setContentView(list);
        }
        // Runs the main looper so the new adapter's rows are built before anyone reads them.
        settle();
    }

    /**
     * The name, text, discount of 20 and limit of 500 are fixed, so only the expiry and the two
     * flags change between rows.
     */
    static CouponModel coupon(String endTime, int isOver, int state) {
        CouponModel coupon = new CouponModel();
        coupon.setName("新人券");
        coupon.setDes("借款可用");
        coupon.setMoney(20);
        coupon.setFullmoney(500);
        coupon.setEndTime(endTime);
        coupon.setIsOver(isOver);
        coupon.setState(state);
        return coupon;
    }

    @Test
    public void couponsShowTheirAmountLimitAndState() {
        // end is a date five days ahead, so the first row's count of days left must read 5.
        String end = RepaymentTest.day(5);
        show(new CouponAdapter(context, Arrays.asList(coupon(end + " 23:59:59", 0, 0), coupon(end + " 23:59:59", 1, 0),
                coupon("2026-01-01 00:00:00", 0, 1)), R.layout.item_coupon));
        assertEquals("20.00元\n满500.00可用\n新人券\n借款可用\n有效期至：" + end + "\n剩余5天\n\n", texts(row(list, 0)) + "\n");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_shixiao).getVisibility());
        // isOver 0 keeps the expiry stamp iv_shixiao hidden; isOver 1 shows it.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_shixiao).getVisibility());
        assertEquals("已过期", text(row(list, 1), R.id.tv_state));
        // state 1 gives 已使用 even though this coupon's isOver is 0.
        assertEquals("已使用", text(row(list, 2), R.id.tv_state));
    }

    @Test
    public void faqAndLoanProductRowsShowTheirTitleAndName() {
        FAQModel faq = new FAQModel();
        faq.setTitle("如何还款？");
        show(new FaqAdapter(context, Arrays.asList(faq, faq), R.layout.item_faq));
        // rows() puts each row's texts followed by a blank line, so two identical rows give the
        // title twice.
        assertEquals("如何还款？\n\n如何还款？\n\n", rows(list));
        CreditModel credit = new CreditModel();
        credit.setName("极速贷");
        // Only the name is checked; the image address is set but what it loads is not asserted.
        credit.setPic("http://127.0.0.1:18765/img/pass.png");
        show(new LoanAdapter(context, Arrays.asList(credit, credit), R.layout.item_loan));
        assertEquals("极速贷\n\n极速贷\n\n", rows(list));
    }
}
