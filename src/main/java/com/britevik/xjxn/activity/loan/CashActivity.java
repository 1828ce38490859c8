/*
 * Lists the user's loans through CashOrderAdapter. The whole list is reloaded from loan_MyLoanList
 * on open and after every cancel attempt. One row action opens RepaymentActivity for that loan.
 * The other cancels a loan still in audit status and otherwise behaves like the first.
 */
package com.britevik.xjxn.activity.loan;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.CashOrderAdapter;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.cEnum.LoanDetailStatus;
import com.britevik.xjxn.model.BorrowModel;
import com.britevik.xjxn.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's loan orders.
 */
@EActivity(R.layout.activity_cash)
public class CashActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ListView lv_cash;

    /**
     * Handed to the adapter at construction; getLoanList refills this same object in place and
     * then notifies the adapter.
     */
    List<BorrowModel> list = new ArrayList<>();
    CashOrderAdapter adapter;

    @AfterViews
    void init() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("借款记录");
        CashOrderAdapter.BtnClicklistener toRepayment = new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel item) {
                RepaymentActivity_.intent(CashActivity.this).loanid(item.getID()).start();
            }
        };
        adapter = new CashOrderAdapter(this, list, R.layout.item_cash_order, toRepayment, new CashOrderAdapter.BtnClicklistener() {
            @Override
            public void Click(BorrowModel item) {
                // For example, a loan whose status equals Status_Audit's value is cancelled, while
                // any other status goes to the repayment screen.
                if (item.getLoanStatus() == LoanDetailStatus.Status_Audit.getVal()) {
                    cancelLoan(item);
                } else {
                    toRepayment.Click(item);
                }
            }
        }, null);
        lv_cash.setAdapter(adapter);
        getLoanList();
    }

    void getLoanList() {
        APIManager.getInstance().loan_MyLoanList(this, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List resultList, PageInfo info) {
                // Cleared before adding, so a reload after a cancel replaces the rows rather than
                // duplicating them.
                list.clear();
                list.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
            }
        });
    }

    void cancelLoan(BorrowModel item) {
        APIManager.getInstance().loan_CancelLoan(this, item.getID(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // The server's message is shown whatever the result. The list is reloaded even
                // when the cancel was refused, so rows reflect the server's current status.
                try {
                    MyToast.showToast(context, response.getString("message"));
                } catch (JSONException e) {
                }
                getLoanList();
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                // A network failure leaves the list as it is.
                MyToast.showToast(context, "网络连接失败");
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
