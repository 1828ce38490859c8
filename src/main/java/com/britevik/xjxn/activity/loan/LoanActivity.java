/*
 * Shows the money and days from the loanModel extra and, on apply, sends the same two values to
 * loan_ApplyLoan. Result 1 posts LoanEvent.applyed and closes the screen. Any other result leaves
 * it open with the server's message.
 */
package com.britevik.xjxn.activity.loan;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.R;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.event.LoanEvent;
import com.britevik.xjxn.model.LoanModel;
import com.britevik.xjxn.utils.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms the amount and term chosen on home and applies for the loan.
 */
@EActivity(R.layout.activity_loan)
public class LoanActivity extends BaseActivity {

    /**
     * The screen needs this extra: init reads it with no null check.
     */
    @Extra
    LoanModel loanModel;
    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV, tv_money, tv_days;

    @AfterViews
    void init() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("确认借款");
        tv_money.setText(loanModel.getMoney() + "元");
        tv_days.setText(loanModel.getDays() + "天");
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    @Click
    void btn_apply() {
        showBlackLoading("提交申请中...");
        APIManager.getInstance().loan_ApplyLoan(this, loanModel.getMoney(), loanModel.getDays(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    // Toasted for both success and refusal; a reply without a message skips the
                    // toast silently.
                    MyToast.showToast(context, response.getString("message"));
                } catch (JSONException e) {
                }
                // Only result 1 counts as applied; for example, result 0 keeps the user here to
                // read the message and try again.
                if (result == 1) {
                    EventBus.getDefault().post(new LoanEvent.applyed());
                    finish();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                // No parseable reply came back, so nothing was applied, and the screen stays open.
                hideProgressDialog();
                MyToast.showToast(context, "网络连接失败");
            }
        });
    }
}
