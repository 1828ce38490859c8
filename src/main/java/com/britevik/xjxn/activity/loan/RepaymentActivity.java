/*
 * Shows one loan's repayment status and lets the user either repay it or renew it for a chosen
 * number of days. After the views are injected, the screen fetches the loan into repayModel. In
 * parallel it fetches the renewal service cost and the list of term options. When the terms
 * arrive, the first one is selected and its renewal fees are requested into baseInfoModel. The
 * renewal panel is recomputed only once both repayModel and baseInfoModel exist, so whichever
 * response lands last fills it. Either action asks the server for a URL and opens it in
 * WebActivity, and a posted payment event closes the screen.
 */
package com.britevik.xjxn.activity.loan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.R;
import com.britevik.xjxn.WebActivity;
import com.britevik.xjxn.WebActivity_;
import com.britevik.xjxn.adapter.RepaymentDetailAdapter;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.customview.NoScrollListView;
import com.britevik.xjxn.event.LoanEvent;
import com.britevik.xjxn.model.LoanBaseInfoModel;
import com.britevik.xjxn.model.LoanTermModel;
import com.britevik.xjxn.model.RepayModel;
import com.britevik.xjxn.model.RepaymentDetailModel;
import com.britevik.xjxn.utils.MyToast;
import com.bigkoo.pickerview.OptionsPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_repayment)
public class RepaymentActivity extends BaseActivity {

    /**
     * Loan id delivered as an intent extra; it is sent with the loan, renewal-fee and repayment
     * requests.
     */
    @Extra
    int loanid;
    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV, tv_money, tv_date, tv_date_diff;
    @ViewById
    TextView tv_date_xu, tv_xqNum, tv_xu, tv_money_xu;
    @ViewById
    TextView tv_total, tv_lixi, tv_fwf, tv_bqlx;

    @ViewById
    Button btn_wen_daoqi;
    @ViewById
    RelativeLayout rlt_fyxq;
    @ViewById
    NoScrollListView nscroll_detail;
    @ViewById
    Button btnHuan, btnXu;
    @ViewById
    LinearLayout ll_huan, ll_xu, ll_select_date;
    /**
     * Shared by all three breakdown buttons; it wraps list, so each button rebuilds list in place
     * and then notifies the adapter.
     */
    RepaymentDetailAdapter repaymentDetailAdapter;
    int type = 0;
    int xu_day = 0;
    List<RepaymentDetailModel> list = new ArrayList<>();
    /**
     * Renewal term options from load_getTermInfo; selectedDayIndex indexes into this list, and
     * each entry's getNum is its day count.
     */
    List<LoanTermModel> termList = new ArrayList<>();

    private OptionsPickerView termPicker;
    /**
     * Stays -1 until a term list arrives; it is then 0 (the first term) or the picker's choice.
     * btnXu reads -1 as "terms never loaded".
     */
    private int selectedDayIndex = -1;
    /**
     * Picker labels, one per term and in termList order, so a picker position maps directly to a
     * termList position.
     */
    private ArrayList<String> termMoney = new ArrayList<>();
    /**
     * Null until loan_MyApplyLoan succeeds; every method that reads it checks for null first.
     */
    private RepayModel repayModel;
    LoanBaseInfoModel baseInfoModel;//续借的明细
    LoanBaseInfoModel baseModel;


    @AfterViews
    void initView() {
        // Binding the adapter to the same list object that the breakdown buttons later clear and
        // refill.
        repaymentDetailAdapter = new RepaymentDetailAdapter(this, list, R.layout.item_repayment_detail);
        nscroll_detail.setAdapter(repaymentDetailAdapter);
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("还款");
        // The three requests started here are independent, so their responses can arrive in any
        // order; each view-updating method guards for data that is still missing.
        getRepayInfo();
        getXuJieAll();
    }

    void getRepayInfo() {
        showBlackLoading("获取借款信息中...");
        APIManager.getInstance().loan_MyApplyLoan(this, loanid, new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                // On success the returned object is cast to RepayModel. On failure only the dialog
                // is dismissed, so repayModel stays null and the guarded buttons do nothing.
                hideProgressDialog();
                repayModel = (RepayModel) model;
                setRepayInfoToView();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                hideProgressDialog();
            }
        });
    }

    void getXuJieAll() {
        getXuQiFuWuFee();
        getLoanDeadline();
    }

    //获取续借手续费
    void loan_RenewSetInfo() {
        if (termList == null || termList.size() == 0) {
            return;
        }
        // Sends the selected term's day count, not its list position. The reply replaces
        // baseInfoModel and refreshes the renewal panel, while a failure keeps the previous
        // baseInfoModel.
        APIManager.getInstance().loan_xu_RenewSetInfo(this, loanid, termList.get(selectedDayIndex).getNum(), new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                baseInfoModel = (LoanBaseInfoModel) model;
                setXuInfoToView();
            }

            @Override
            public void Failure(Context context, JSONObject response) {

            }
        });
    }


    //获取续借手续费
    void getXuQiFuWuFee() {
        APIManager.getInstance().loan_SetInfo(this, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Only result 1 is handled: the data field is itself a JSON string and is parsed
                // again before ServiceCost is read.
                if (result == 1) {
                    try {
                        String data = response.getString("data");
                        JSONObject dataObject = new JSONObject(data);
                        // If the loan has not loaded yet, the fetched cost is discarded; btnXu
                        // fetches it again later when the service cost is still zero or below.
                        if (repayModel != null) {
                            repayModel.setServiceCost((float) dataObject.getDouble("ServiceCost"));
                        }

                        // Runs even if the cost was discarded; setXuInfoToView returns early until
                        // both models are present.
                        setXuInfoToView();
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    //获取可续借天数
    void getLoanDeadline() {
        // Cleared before each request so that repeated calls from btnXu do not append duplicate
        // terms.
        termList.clear();
        APIManager.getInstance().load_getTermInfo(this, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List resultList, PageInfo pageInfo) {
                termList.addAll(resultList);
                if (termList != null && termList.size() != 0) {
                    // Defaults to the first term so that fees can be requested without the user
                    // picking one.
                    selectedDayIndex = 0;
                }
                loan_RenewSetInfo();
            }

            @Override
            public void Failure(Context context, JSONObject response) {

            }
        });
    }

    /**
     * 选择续借日期
     */
    @Click
    void ll_select_date() {
        // Labels are rebuilt on every open so they follow the current termList contents.
        termMoney.clear();
        for (LoanTermModel value : termList) {
            termMoney.add(value.getNum() + "");
        }
        termPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Rejects a picker position beyond the term list rather than indexing past its
                // end.
                if (options1 > termList.size() - 1) {
                    MyToast.showToast(RepaymentActivity.this, "选择出错");
                    return;
                }
                selectedDayIndex = options1;
                loan_RenewSetInfo();

            }
        }).build();
        termPicker.setPicker(termMoney);
        termPicker.show();
    }

    /**
     * Fills in the renewal term and its new due date. It returns early until fees, terms and a
     * selection all exist.
     */
    void changeXuDate() {
        if (baseInfoModel == null || termList == null || termList.size() == 0 || selectedDayIndex == -1) {
            return;
        }
        int dayNum = termList.get(selectedDayIndex).getNum();
        tv_xu.setText(dayNum + "天");

        repayModel.setDays(dayNum);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date currdate = new Date(System.currentTimeMillis());
            System.out.println("现在的日期是：" + currdate);
            Calendar ca = Calendar.getInstance();
            ca.setTime(currdate);
            // The due date is today plus the term's day count; a 7-day term shows the date seven
            // days from now.
            ca.add(Calendar.DATE, dayNum);// 加上续借天数
            currdate = ca.getTime();
            String enddate = formatter.format(currdate);
            // The timestamp is formatted with its time part and then reduced to yyyy-MM-dd for
            // display.
            tv_date_xu.setText(Global.fmtDate(enddate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            // backM is principal plus the renewal fees. For example, 1000 + 20 + 30 + 10 gives
            // 1060, which is stored on repayModel, while the amount shown comes from the server's
            // commonCash.
            float backM = repayModel.getAdoptMoney() + baseInfoModel.getApplyfee() + baseInfoModel.getUserfee() + baseInfoModel.getInterest();
            tv_money_xu.setText(Global.fmtMoney(baseInfoModel.getCommonCash()) + "元");
            repayModel.setBackm(backM);
        } catch (Exception ex) {

        }
    }

    void setXuInfoToView() {
        if (repayModel == null || baseInfoModel == null) {
            return;
        }
        // Amount due to renew is the current fees plus service cost plus any fine minus the
        // coupon. For example, 20 + 30 + 10 + 15 + 0 − 5 gives 70.
        repayModel.setPaymoney(repayModel.getAdoptApplyfee() + repayModel.getAdoptUserfee() + repayModel.getAdoptInterest() +
                repayModel.getServiceCost() + repayModel.getFinePayable() - repayModel.getCoMoney());
        // Shows the fees without the service cost; in the example above, 70 − 15 gives 55.
        tv_lixi.setText(Global.fmtMoney(repayModel.getPaymoney() - repayModel.getServiceCost()) + "元");
        tv_fwf.setText(Global.fmtMoney(baseInfoModel.getRenew()) + "元");
        // The total adds the server's renewal charge; with a renewal charge of 25, the example
        // gives 70 + 25 = 95.
        tv_total.setText(Global.fmtMoney(repayModel.getPaymoney() + baseInfoModel.getRenew()) + "元");
        changeXuDate();
    }

    void setRepayInfoToView() {
        if (repayModel != null) {
            repayModel.setLoanid(loanid);
            tv_money.setText(Global.fmtMoney(repayModel.getCommonCash()));
            try {
                // AdoptBackTime holds a date and a time separated by a space; only the date part
                // is shown and parsed.
                tv_date.setText(repayModel.getAdoptBackTime().split(" ")[0]);
                SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
                Date d = fm.parse(repayModel.getAdoptBackTime().split(" ")[0]);
                // The branches treat 0 as due today, a negative value as days overdue (−3 shows 3
                // days overdue), and a positive value as days remaining.
                int day = Global.dayToNow(d);
                if (day == 0) {
                    tv_date_diff.setText("今天为还款日");
                } else if (day < 0) {
                    tv_date_diff.setText("您已逾期\n" + (-day) + "天");
                } else {
                    tv_date_diff.setText("距离还款日\n" + day + "天");
                }
            } catch (ParseException e) {

            }
        }

    }


    @Click
    void btn_wen_daoqi() {
        if (repayModel == null) {
            return;
        }
        Global.animateView(btn_wen_daoqi);
        list.clear();
        list.add(new RepaymentDetailModel("本金", Global.fmtMoney(repayModel.getAdoptMoney())));
        list.add(new RepaymentDetailModel("快速审核费", Global.fmtMoney(repayModel.getAdoptApplyfee())));
        list.add(new RepaymentDetailModel("用户管理费", Global.fmtMoney(repayModel.getAdoptUserfee())));
        list.add(new RepaymentDetailModel("息费", Global.fmtMoney(repayModel.getAdoptInterest())));
        list.add(new RepaymentDetailModel("优惠券", Global.fmtMoney(repayModel.getCoMoney())));
        if (repayModel.getFinePayable() > 0) {
            list.add(new RepaymentDetailModel("逾期费用", Global.fmtMoney(repayModel.getFinePayable())));
        }
        list.add(new RepaymentDetailModel("合计", Global.fmtMoney(repayModel.getCommonCash()), R.color.common_light_color));
        repaymentDetailAdapter.notifyDataSetChanged();
        rlt_fyxq.setVisibility(View.VISIBLE);
    }

    @Click
    void btn_wen_daoqi_xu() {
        if (repayModel == null || baseInfoModel == null) {
            return;
        }
        Global.animateView(btn_wen_daoqi);
        list.clear();
        list.add(new RepaymentDetailModel("本金", Global.fmtMoney(repayModel.getAdoptMoney())));
        list.add(new RepaymentDetailModel("快速审核费", Global.fmtMoney(baseInfoModel.getNewapplyfee())));
        list.add(new RepaymentDetailModel("用户管理费", Global.fmtMoney(baseInfoModel.getNewuserfee())));
        list.add(new RepaymentDetailModel("息费", Global.fmtMoney(baseInfoModel.getNewinterest())));
        list.add(new RepaymentDetailModel("合计", Global.fmtMoney(baseInfoModel.getCommonCash()), R.color.common_light_color));
        repaymentDetailAdapter.notifyDataSetChanged();
        rlt_fyxq.setVisibility(View.VISIBLE);
    }

    @Click
    void btn_lixi() {
        if (repayModel == null) {
            return;
        }
        Global.animateView(btn_wen_daoqi);
        list.clear();
        list.add(new RepaymentDetailModel("息费", Global.fmtMoney(repayModel.getAdoptInterest())));
        list.add(new RepaymentDetailModel("快速审核费", Global.fmtMoney(repayModel.getAdoptApplyfee())));
        list.add(new RepaymentDetailModel("用户管理费", Global.fmtMoney(repayModel.getAdoptUserfee())));
        if (repayModel.getCoMoney() > 0) {
            list.add(new RepaymentDetailModel("优惠券", Global.fmtMoney(repayModel.getCoMoney())));
        }
        if (repayModel.getFinePayable() > 0) {
            list.add(new RepaymentDetailModel("逾期费用", Global.fmtMoney(repayModel.getFinePayable())));
        }
        list.add(new RepaymentDetailModel("合计", Global.fmtMoney(repayModel.getAdoptInterest() + repayModel.getAdoptApplyfee() + repayModel.getAdoptUserfee() + repayModel.getFinePayable() - repayModel.getCoMoney()), R.color.common_light_color));
        repaymentDetailAdapter.notifyDataSetChanged();
        rlt_fyxq.setVisibility(View.VISIBLE);
    }

    @Click
    void rlt_fyxq() {
        rlt_fyxq.setVisibility(View.GONE);
    }

    @Click
    void btn_close_fyxq() {
        rlt_fyxq.setVisibility(View.GONE);
    }


    @Click
    void btnHuan() {
        changeType(0);
    }

    @Click
    void btnXu() {
        changeType(1);
        // With no term ever selected, both renewal requests are repeated. Otherwise only the
        // service cost is fetched again, when the loan is missing or its cost is not positive.
        if (selectedDayIndex == -1) {
            //没获取到天数  加载一次
            getXuQiFuWuFee();
            getLoanDeadline();
        } else if (repayModel == null || repayModel.getServiceCost() <= 0) {
            getXuQiFuWuFee();
        }
    }

    @Click
    void btn_goxu() {
        // No term loaded, or a term of 0 days, counts as no choice made.
        if (termList.size() == 0 || termList.get(selectedDayIndex).getNum() == 0) {
            MyToast.showToast(this, "请选择续期天数");
            return;
        }
        //续借
        repayOrLoan(0, "验证续借信息...");

    }

    void repayOrLoan(final int type, String loading) {
        // Type 0 is renew and sends the selected term's day count; type 1 is repay and sends 0.
        showBlackLoading(loading);
        int index = 0;
        if (type == 0 && termList != null && termList.size() != 0) {
            index = termList.get(selectedDayIndex).getNum();
        }
        APIManager.getInstance().loan_RepaymentLoan(this, loanid, index, type, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(final Context context, JSONObject response, int result) {
                hideProgressDialog();
                try {
                    // Only result 1 opens the web page at data.Url; the policy code follows type,
                    // with RELOAN for renew and REPAYMENT for repay. Any other result just closes
                    // the dialog.
                    if (result == 1) {
                        WebActivity_.intent(context).url(new JSONObject(response.getString("data")).getString("Url")).pagePolicyCode(type == 0 ? WebActivity.PagePolicyCode.RELOAN : WebActivity.PagePolicyCode.REPAYMENT).start();
                    }
                } catch (JSONException e) {
                    // A malformed reply is reported to the user as the JSON error message.
                    MyToast.showToast(context, e.getMessage());
                }
            }

            @Override
            public void Failure(final Context context, JSONObject response, int result) {
                hideProgressDialog();
            }
        });
    }


    @Click
    void btn_repayment() {
        //还款
        repayOrLoan(1, "验证还款信息...");

    }


    /**
     * 0 selects the repay tab and any other value selects the renew tab. It swaps the two buttons'
     * drawables and text colors and shows only the matching panel.
     */
    void changeType(int t) {
        if (t == 0) {
            btnHuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_checked40dp));
            btnHuan.setTextColor(getResources().getColor(R.color.white));
            btnXu.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_normal40dp));
            btnXu.setTextColor(getResources().getColor(R.color.common_light_color));

            ll_huan.setVisibility(View.VISIBLE);
            ll_xu.setVisibility(View.GONE);
        } else {
            btnHuan.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_normal40dp));
            btnHuan.setTextColor(getResources().getColor(R.color.common_light_color));
            btnXu.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_checked40dp));
            btnXu.setTextColor(getResources().getColor(R.color.white));
            ll_xu.setVisibility(View.VISIBLE);
            ll_huan.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onMessage(LoanEvent.paymennted e) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received only for this
        // activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
