/*
 * Runs the loan home screen, which shows either a request panel with two snapping seek bars for
 * amount and term, or a status panel for an open loan, depending on loanStatus and the stored
 * token. initStatus is the central reload, called on first visibility, on pull-to-refresh and on
 * the EventBus loan, login and register events. It resets loanModel and loanStatus, fires separate
 * requests for the banner image, the cash-button flag, the notice, the loan status and the
 * certification list, then runs the chain getTermInfo, getLoanInfo, getBaseFee. The fields
 * loanModel, termList, loanList, moneyIndex, termIndex and baseInfoModel are shared by the
 * seek-bar callbacks, these requests and the fee texts. bbList and authenModel are filled by
 * getCertList, checkStatus and updateCertStatus, and btn_loan reads them to decide between the
 * loan form and the certification tab.
 */
package com.britevik.xjxn.fragment.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.xjxn.R;
import com.britevik.xjxn.WebActivity;
import com.britevik.xjxn.WebActivity_;
import com.britevik.xjxn.activity.Login.LoginActivity_;
import com.britevik.xjxn.activity.loan.CashActivity_;
import com.britevik.xjxn.activity.loan.LoanActivity_;
import com.britevik.xjxn.activity.loan.RepaymentActivity_;
import com.britevik.xjxn.activity.main.MainActivity;
import com.britevik.xjxn.activity.person.InviteFriendsActivity_;
import com.britevik.xjxn.adapter.RepaymentDetailAdapter;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.cEnum.LoanStatus;
import com.britevik.xjxn.customview.NoScrollListView;
import com.britevik.xjxn.event.CertificationEvent;
import com.britevik.xjxn.event.LoanEvent;
import com.britevik.xjxn.event.UserEvent;
import com.britevik.xjxn.fragment.common.BaseLazyFragment;
import com.britevik.xjxn.model.AuthenModel;
import com.britevik.xjxn.model.CertificationModel;
import com.britevik.xjxn.model.LoanBaseInfoModel;
import com.britevik.xjxn.model.LoanModel;
import com.britevik.xjxn.model.LoanTermModel;
import com.britevik.xjxn.model.RepaymentDetailModel;
import com.britevik.xjxn.utils.DeviceUtil;
import com.britevik.xjxn.utils.MatchUtil;
import com.britevik.xjxn.utils.PrefsUtil;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_main)
public class MainFragment extends BaseLazyFragment {

    @ViewById TextView mToolbarTitleTV;
    @ViewById RelativeLayout rtl_jk;
    @ViewById ImageView img_shenhe;
    @ViewById TextView tv_status;
    @ViewById TextView tv_remark;
    @ViewById TextView tv_sxfy;
    @ViewById TextView tv_jkje;
    @ViewById TextView tv_jkqx;
    @ViewById TextView tv_wen;
    @ViewById TextView tv_sxf;
    @ViewById TextView tv_total;
    @ViewById Button btn_status;

    @ViewById TwinklingRefreshLayout refresh;

    @ViewById TextView tv_notice;

    @ViewById Button btn_loan;
    @ViewById LinearLayout rtl_unjk;

    @ViewById Button btn_cash;

    @ViewById SeekBar seekBar_money;
    @ViewById SeekBar seekBar_term;
    @ViewById RelativeLayout rela_money;
    @ViewById RelativeLayout rela_term;
    @ViewById ImageView home_bg;    //首页图片
    @ViewById TextView tv_amount;
    @ViewById TextView tv_term;

    /**
     * Quota from tool_MemberQuota; -1 means no quota has been received, and getMoneyLimit trims no
     * amounts then.
     */
    float maxMoney = -1;
    List<LoanTermModel> loanList = new ArrayList<>();
    List<LoanTermModel> termList = new ArrayList<>();
    /**
     * Required certification items from getCertList; their statuses decide whether allCerSuccess
     * lets btn_loan open the loan form.
     */
    List<CertificationModel> bbList = new ArrayList<>();
    /**
     * Rows for the fee-breakdown dialog in tv_wen, rebuilt on each tap.
     */
    List<RepaymentDetailModel> list = new ArrayList<>();
    RepaymentDetailAdapter repaymentDetailAdapter;
    /**
     * Positions chosen on the two seek bars; they survive reloads and are reused while they still
     * fall inside the new lists.
     */
    int moneyIndex = 0;
    int termIndex = 0;
    int taskCount = 0;
    /**
     * Contact target from the status reply; btn_status opens it either as a chat URI or as a web
     * page.
     */
    String kefuQQ = null;

    /**
     * Sets home_bg's height to 0.7 times the first value of DeviceUtil.getScreenSize; a value of
     * 1080 gives 756 px. The cast requires home_bg to sit inside a RelativeLayout.
     */
    void changeImageviewHeight(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) home_bg.getLayoutParams();
        layoutParams.height = (int) (DeviceUtil.getScreenSize(getActivity())[0]*0.7);
        home_bg.setLayoutParams(layoutParams);
    }

    /**
     * Runs once the views are injected and only wires listeners; the first data load starts from
     * onFirstUserVisible.
     */
    @AfterViews
    void init() {
        changeImageviewHeight();
        seekBar_money.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("滑动----", seekBar.getProgress() + "$$$$$$$" + progress);
                // The usable track is the bar width minus 24dp, the same offset that is added back
                // to the label's margin below.
                double seekbarWidth = (seekBar.getWidth() - DeviceUtil.dip2px(getContext(),24));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rela_money.getLayoutParams();
                // Moves the amount label to follow the thumb: with a 1000 px bar and 24dp equal to
                // 72 px, the track is 928 px, so progress 50 gives round(464) + 72 = 536 px.
                params.setMarginStart((int) Math.round(progress / 100.0 * seekbarWidth) + DeviceUtil.dip2px(getContext(),24));
                Log.e("滑动左边----",""+ ((int)Math.round(progress / 100.0 * seekbarWidth) + DeviceUtil.dip2px(getContext(),24)));
                rela_money.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("开始滑动了----", "始滑动了----");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("滑动结束了----", "滑动结束了----");
                if(loanList.size()!=0 &&loanList.size()!=1)
                {
                    int progress = seekBar.getProgress();
                    // The integer division runs before the widening to float, so base is a whole
                    // number: with 4 amounts, 101/4 gives 25, and progress 100 gives index 4, clamped to 3 below.
                    // Lists of 0 or 1 items are skipped because 101/0 throws and the snap below
                    // divides by size - 1.
                    float base = 101/loanList.size();
                    int index=  (int) Math.floor(progress/base);
                    if(index<0)
                        index=0;
                    if(index>loanList.size()-1)
                        index=loanList.size()-1;
                    // Stored so that a later getLoanInfo reply selects the same amount again.
                    moneyIndex=index;
                    tv_amount.setText(loanList.get(index).getMoney()+"元");
                    tv_jkje.setText(loanList.get(index).getMoney()+"元");
                    // loanModel carries the chosen money to getBaseFee and to LoanActivity_ in
                    // btn_loan.
                    loanModel.setMoney(loanList.get(index).getMoney());
                    // Snaps the thumb to the exact stop for the index: with 4 amounts, index 2
                    // gives 100*2/3 = 66. This programmatic change fires onProgressChanged again,
                    // so the label moves with it.
                    seekBar.setProgress(100*index/(loanList.size()-1));
                    // Fetches the fee again with the new money and the days already in loanModel.
                    getBaseFee();
                }
            }
        });

        seekBar_term.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("滑动----", seekBar.getProgress() + "$$$$$$$" + progress);
                // Same label placement as the amount bar, applied to rela_term.
                double seekbarWidth = (seekBar.getWidth() - DeviceUtil.dip2px(getContext(),24));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rela_term.getLayoutParams();
                params.setMarginStart((int) Math.round(progress / 100.0 * seekbarWidth) + DeviceUtil.dip2px(getContext(),24));
                Log.e("滑动左边----",""+ ((int)Math.round(progress / 100.0 * seekbarWidth) + DeviceUtil.dip2px(getContext(),24)));
                rela_term.setLayoutParams(params);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("开始滑动了----", "始滑动了----");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("滑动结束了----", "滑动结束了----");
                if(termList.size()!=0 &&termList.size()!=1)
                {
                    int progress = seekBar.getProgress();
                    // This bar divides 100, not 101: with 3 terms the base is 33, so progress 100
                    // gives index 3, which is clamped to 2. Lists of 0 or 1 terms are skipped for
                    // the same division reasons as the amount bar.
                    float base = 100/termList.size();
                    int index=  (int) Math.floor(progress/base);
                    if(index<0)
                        index=0;
                    if(index>termList.size()-1)
                        index=termList.size()-1;
                    // Kept so that getTermInfo reselects this term after a refresh.
                    termIndex=index;
                    tv_term.setText(termList.get(index).getNum()+"天");
                    tv_jkqx.setText(termList.get(index).getNum()+"天");
                    // The chosen days go into loanModel, which the fee request and LoanActivity_
                    // both read.
                    loanModel.setDays(termList.get(index).getNum());
                    seekBar.setProgress(100*index/(termList.size()-1));
                    getBaseFee();
                }
            }
        });

        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull reloads everything through initStatus; getLoanInfo, or a failed
                // getTermInfo, ends the refresh animation.
                super.onRefresh(refreshLayout);

                initStatus();
            }
        });
    }

    /**
     * The first time the fragment becomes visible, the whole screen is loaded through initStatus.
     */
    @Override
    public void onFirstUserVisible() {
        initStatus();
    }

    @Override
    public void onUserVisible() {

    }

    @Override
    public void onFirstUserInvisible() {

    }

    @Override
    public void onUserInvisible() {

    }

    /**
     * Opens CashActivity_; getShowDui decides whether this button is visible at all.
     */
    @Click
    void btn_cash() {
        CashActivity_.intent(getContext()).start();
    }

    /**
     * btn_cash is shown only when the integer "data" is 0. Any other number hides it, and so does
     * a failed request. A missing or non-integer "data" only prints the exception and leaves the
     * visibility unchanged.
     */
    void getShowDui() {
        APIManager.getInstance().tool_showDui(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {

                try {
                    if(response.getInt("data")==0)
                    {
                        btn_cash.setVisibility(View.VISIBLE);
                    }else{
                        btn_cash.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                btn_cash.setVisibility(View.GONE);
            }
        });
    }

    void initStatus() {
        // Shows the banner cached by an earlier getImage straight away, so it is not blank while
        // getImage fetches the current one.
        String img = PrefsUtil.getString(getContext(),"HOME_IMAGE1");
        if(null!=img && !(img.isEmpty())){
            ImageLoader.getInstance().displayImage(img,home_bg);
        }
        getImage();
        getShowDui();
        // A fresh LoanModel drops the old money and days until the term and amount replies set
        // them again.
        loanModel = new LoanModel();

        // Resets to NoOrder so a failed or non-1 status reply leaves the no-status value rather
        // than the previous loan's.
        loanStatus = LoanStatus.NoOrder.getVal();
        // The calls below run in parallel and only the term chain depends on ordering; applyStatus
        // must run after the loanStatus reset so its reply or default is what showView sees.
        getNoticeData();
        applyStatus();
        getCertList();
        // Terms are fetched first, and getLoanInfo is only requested from here, so the fee request
        // sees both days and money. The loading dialog shown here is hidden in getLoanInfo's
        // callbacks, or in getTermInfo's when the terms fail.
        getTermInfo();
    }

    /**
     * "data" is itself a JSON string that is parsed into an object. IsNotifi equal to 1 hides the
     * notice and any other value shows it; the text is set in both cases, and a parse error leaves
     * the notice as it was.
     */
    void getNoticeData() {
        APIManager.getInstance().getNoticeInfo(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {

                    String data = response.getString("data");
                    String notice = new JSONObject(data).getString("Notifi");
                    int isshow = new JSONObject(data).getInt("IsNotifi");
                    tv_notice.setText(Global.clearNull(notice));
                    if(isshow==1){
                        tv_notice.setVisibility(View.GONE);
                    }else{
                        tv_notice.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
            }
        });
    }

    /**
     * Runs only when a token is stored. Amounts above the quota are removed by walking backward,
     * so a removal does not shift entries that have not been checked yet: amounts 500, 1000 and
     * 2000 with quota 1000 leave 500 and 1000. This runs after getLoanInfo has already read
     * loanList, so the trimmed list affects only later seek-bar snaps.
     */
    void getMoneyLimit() {
        if (!TextUtils.isEmpty(PrefsUtil.getString(getContext(), "token"))) {
            APIManager.getInstance().tool_MemberQuota(getContext(), new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context, JSONObject response, int result) {
                    try {
                        maxMoney = Float.parseFloat(response.getString("data"));
                        if (maxMoney != -1) {
                            for (int i = loanList.size() - 1; i >= 0; i--) {
                                LoanTermModel model = loanList.get(i);
                                if (model.getMoney() > maxMoney) {
                                    loanList.remove(i);
                                }
                            }
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void Failure(Context context, JSONObject response, int result) {

                }
            });
        }
    }

    /**
     * Only the required list (biBeiList) is kept; keXuanList and the page info are ignored. bbList
     * is cleared before the request, so it stays empty if the request fails.
     */
    void getCertList() {
        if (!TextUtils.isEmpty(PrefsUtil.getString(getContext(), "token"))) {
            bbList.clear();
            new APIManager().cert_CertSetInfo(getContext(), new APIManager.APIManagerInterface.CertSetInfoList() {
                @Override
                public void Success(Context context, List biBeiList, List keXuanList, PageInfo info) {
                    bbList.addAll(biBeiList);
                    // Statuses are filled in only after the list arrives, because updateCertStatus
                    // walks bbList.
                    checkStatus();
                }

                @Override
                public void Failure(Context context, JSONObject response) {
                }
            });
        }
    }

    /**
     * With no token the amounts are masked. Otherwise the fee is applyfee + userfee + interest,
     * and the total adds the loan money: money 1000 with fees 30, 20 and 10 shows a fee of 60 and
     * a total of 1060. Nothing changes while no fee reply has arrived.
     */
    void calculateBaseFee() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            tv_sxf.setText("(手续费****元)");
            tv_total.setText("共还款 ****元");
        } else {
            if (baseInfoModel != null) {
                float sxf = baseInfoModel.getApplyfee()+ baseInfoModel.getUserfee()+baseInfoModel.getInterest();
                tv_total.setText("共还款 " + Global.fmtMoney(loanModel.getMoney() + sxf)+"元");
                tv_sxf.setText("(手续费" + Global.fmtMoney(sxf)+"元)");
            }
        }
    }

    /**
     * Last successful fee reply, read by calculateBaseFee and by the breakdown dialog in tv_wen; a
     * failed request keeps the previous one.
     */
    private LoanBaseInfoModel baseInfoModel;

    /**
     * Sends the money and days currently in loanModel. On failure the fee texts keep their
     * previous values.
     */
    void getBaseFee() {
        new APIManager().loan_RenewSetInfo(getContext(), loanModel.getMoney(), loanModel.getDays(), new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                baseInfoModel = (LoanBaseInfoModel) model;
                calculateBaseFee();
            }

            @Override
            public void Failure(Context context, JSONObject response) {

            }
        });
    }

    /**
     * Without a token the user is sent to login instead of the invite screen.
     */
    @Click
    void rela_share() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            LoginActivity_.intent(getContext()).start();
        } else {
            InviteFriendsActivity_.intent(getContext()).start();
        }
    }

    /**
     * Both outcomes hide the loading dialog and stop the refresh animation that initStatus or a
     * pull started.
     */
    void getLoanInfo() {
        new APIManager().load_getLoanInfo(getContext(), new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo info) {
                hideProgressDialog();
                refresh.finishRefreshing();
                // The amount list is replaced, not merged, and moneyIndex is reused only if it
                // still fits the new list.
                loanList.clear();
                if (list != null) {
                    loanList.addAll(list);
                    getMoneyLimit();
                }
                if (loanList != null&& loanList.size()>moneyIndex) {
                    loanModel.setMoney(loanList.get(moneyIndex).getMoney());
                    tv_amount.setText(loanList.get(moneyIndex).getMoney()+"元");
                    tv_jkje.setText(loanList.get(moneyIndex).getMoney()+"元");
                }
                // The fee is requested even when no amount was set, using whatever money loanModel
                // holds.
                getBaseFee();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                hideProgressDialog();
                refresh.finishRefreshing();
            }
        });
    }

    /**
     * Shows the loading dialog for the whole term-then-amount chain.
     */
    void getTermInfo() {
        showDialogLoading();
        new APIManager().load_getTermInfo(getContext(), new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List list, PageInfo info) {
                termList.clear();
                if (list != null) {
                    termList.addAll(list);
                }
                // termIndex survives refreshes and is reused only while still inside the new list;
                // otherwise the days stay unset, but the amounts and the fee are loaded all the same.
                if (termList != null && termList.size()>termIndex){
                    loanModel.setDays(termList.get(termIndex).getNum());
                    tv_term.setText(termList.get(termIndex).getNum()+"天");
                    tv_jkqx.setText(termList.get(termIndex).getNum()+"天");
                }
                // Amounts are loaded only after the terms, so getLoanInfo's fee request already
                // has the days.
                getLoanInfo();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                hideProgressDialog();
                refresh.finishRefreshing();
            }
        });
    }

    /**
     * Fetches advertisement type 1, caches its ImgUrl under HOME_IMAGE1 for the next initStatus,
     * and displays it. Errors keep the image that is already shown.
     */
    void getImage() {
        APIManager.getInstance().tool_Advertising(getContext(), 1, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    String data = response.getString("data");
                    String imgUrl = new JSONObject(data).getString("ImgUrl");
                    PrefsUtil.setString(context,"HOME_IMAGE1",imgUrl);
                    ImageLoader.getInstance().displayImage(imgUrl,home_bg);
                } catch (JSONException e) {
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
            }
        });
    }

    /**
     * Holds a LoanStatus value and is set by initStatus and applyStatus; showView, btn_status and
     * btn_loan all branch on it.
     */
    int loanStatus;
    /**
     * Loan ID from the status reply, passed to RepaymentActivity_ from btn_loan.
     */
    int loanid;

    /**
     * The request panel appears for NoOrder, for Repayment, or whenever no token is stored. The
     * status panel appears for Applying, ReCheck, StayLoan and Loaning. With a token and any other
     * status, neither branch runs and the previous panel stays.
     */
    void showView() {
        if (loanStatus == LoanStatus.NoOrder.getVal() || loanStatus == LoanStatus.Repayment.getVal() || PrefsUtil.getString(getContext(), "token") == null) {

            rtl_unjk.setVisibility(View.VISIBLE);
            rtl_jk.setVisibility(View.GONE);
            // Any status other than NoOrder that reaches this branch gets the repayment labels,
            // and btn_loan then routes those users to RepaymentActivity_.
            if (loanStatus == LoanStatus.NoOrder.getVal()) {
                mToolbarTitleTV.setText("借款");
                btn_loan.setText("我要借款");
            } else {
                mToolbarTitleTV.setText("还款");
                btn_loan.setText("我要还款");
            }
        } else if (loanStatus == LoanStatus.Applying.getVal() || loanStatus == LoanStatus.ReCheck.getVal() || loanStatus == LoanStatus.StayLoan.getVal() || loanStatus == LoanStatus.Loaning.getVal()) {
            mToolbarTitleTV.setText("借款详情");
            rtl_unjk.setVisibility(View.GONE);
            rtl_jk.setVisibility(View.VISIBLE);
            btn_status.setVisibility(View.VISIBLE);
            // Applying gets the grey button background, while the ReCheck and loan states below
            // get the normal one; btn_status reacts to taps only in those later states.
            if (loanStatus == LoanStatus.Applying.getVal()) {
                img_shenhe.setImageResource(R.mipmap.icon_shenhe);
                tv_status.setText("审核中");
                tv_remark.setText("您的申请已入库，请耐心等待审核");
                btn_status.setText("请耐心等候");
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_grapy_bg));
            } else if (loanStatus == LoanStatus.ReCheck.getVal()) {
                img_shenhe.setImageResource(R.mipmap.icon_shenhe);
                tv_status.setText("待复审");
                tv_remark.setText("您的申请已通过，请点击联系您的专属客服，了解放款事宜");
                btn_status.setText("联系客服");
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
            } else if (loanStatus == LoanStatus.StayLoan.getVal() || loanStatus == LoanStatus.Loaning.getVal()) {
                img_shenhe.setImageResource(R.mipmap.icon_shenhe);
                tv_status.setText("放款中");
                tv_remark.setText("资金将直接转到您认证的银行卡中，请注意查询。如果资金24小时没有到账，请联系客服");
                btn_status.setText("联系客服");
                btn_status.setBackground(getResources().getDrawable(R.drawable.common_btn_bg));
            }
        }
    }

    /**
     * Without a token a login prompt appears. Without a fee reply nothing happens.
     */
    @Click
    void tv_wen() {
        if (PrefsUtil.getString(getContext(), "token") == null) {
            Global.AlertLogin(getContext());
        } else {
            if (baseInfoModel != null) {
                // The dialog is shown first and its window content is then replaced with
                // alertview, so the views are looked up through the window.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alertview);
                NoScrollListView listView = window.findViewById(R.id.nscroll_detail);
                Button btn_close_fyxq = window.findViewById(R.id.btn_close_fyxq);
                // The list is cleared so that repeated taps do not stack rows. The last row is the
                // same sum that calculateBaseFee shows, drawn in the highlight colour.
                list.clear();
                list.add(new RepaymentDetailModel("快速审核费", Global.fmtMoney(baseInfoModel.getApplyfee())));
                list.add(new RepaymentDetailModel("用户管理费", Global.fmtMoney(baseInfoModel.getUserfee())));
                list.add(new RepaymentDetailModel("息费", Global.fmtMoney(baseInfoModel.getInterest())));
                list.add(new RepaymentDetailModel("合计", Global.fmtMoney(baseInfoModel.getApplyfee()+baseInfoModel.getUserfee()+baseInfoModel.getInterest()), R.color.common_light_color));
                repaymentDetailAdapter = new RepaymentDetailAdapter(getContext(), list, R.layout.item_repayment_detail);
                listView.setAdapter(repaymentDetailAdapter);

                btn_close_fyxq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }

        }
    }

    @Click
    void btn_status() {
        // Acts only in the states where the button reads as a contact action; in Applying, or
        // without a kefuQQ, a tap does nothing.
        if (loanStatus == LoanStatus.ReCheck.getVal() || loanStatus == LoanStatus.StayLoan.getVal() || loanStatus == LoanStatus.Loaning.getVal()) {
            if (kefuQQ != null)
            {
                // When MatchUtil.isQQ rejects kefuQQ, it is treated as a URL and opened in
                // WebActivity_. Otherwise it becomes the uin of an mqqwpa chat URI that is opened
                // with ACTION_VIEW.
                if(!(MatchUtil.isQQ(kefuQQ))){
                    WebActivity_.intent(getContext()).url(kefuQQ).pagePolicyCode(WebActivity.PagePolicyCode.KEFU).start();
                }else {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + kefuQQ;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        }
    }

    /**
     * Without a token no request is made, and NoOrder is shown directly.
     */
    void applyStatus() {
        if (TextUtils.isEmpty(PrefsUtil.getString(getContext(), "token"))) {
            loanStatus = LoanStatus.NoOrder.getVal();
            showView();
        } else {
            new APIManager().loan_applyLoanStatus(getContext(), new APIManager.APIManagerInterface.baseBlock() {
                @Override
                public void Success(Context context, JSONObject response, int result) {
                    try {
                        // Only a reply whose result is 1 updates loanStatus, loanid and kefuQQ;
                        // the three are parsed from strings inside the nested "data" JSON.
                        if (response.getInt("result") == 1) {
                            String data = response.getString("data");
                            loanStatus = Integer.parseInt(new JSONObject(data).getString("LoanStatus"));
                            loanid = Integer.parseInt(new JSONObject(data).getString("ID"));
                            kefuQQ = new JSONObject(data).getString("QQUrl");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        showView();
                    }
                }

                @Override
                public void Failure(Context context, JSONObject response, int result) {
                    showView();
                }
            });
        }
    }

    /**
     * Runs only with a token. On success the new authenModel is applied to every item in bbList,
     * and on failure the previous authenModel and statuses stay.
     */
    void checkStatus() {
        if (!TextUtils.isEmpty(PrefsUtil.getString(getContext(), "token"))) {
            new APIManager().cert_CertStatus(getContext(), new APIManager.APIManagerInterface.common_object() {
                @Override
                public void Success(Context context, Object model) {
                    authenModel = (AuthenModel) model;
                    updateCertStatus();
                }

                @Override
                public void Failure(Context context, JSONObject response) {
                }
            });
        }
    }

    @Click
    void btn_loan() {
        // authenModel is set only by a successful checkStatus or by a certification event, so
        // without it the user is prompted to log in.
        if (PrefsUtil.getString(getContext(), "token") == null || authenModel == null) {
            Global.AlertLogin(getContext());
        } else {
            if (loanStatus == LoanStatus.Repayment.getVal()) {
                // A Repayment status skips the certification check and opens repayment for the
                // stored loanid.
                RepaymentActivity_.intent(this).loanid(loanid).start();
            } else {
                if (allCerSuccess()) {
                    LoanActivity_.intent(this).loanModel(loanModel).start();
                } else {
                    // The cast requires the fragment to be hosted by MainActivity, whose
                    // skipToCertFragment shows the certification screen.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.skipToCertFragment();
                }
            }
        }
    }

    /**
     * With no token or no authenModel, each required item gets status 0, which allCerSuccess
     * counts as unfinished. Otherwise Global.changeStatus derives each item's status from
     * authenModel.
     */
    void updateCertStatus() {
        for (CertificationModel mod : bbList
                ) {
            if (PrefsUtil.getString(getContext(), "token") == null || authenModel == null) {
                mod.setStatus(0);
            } else {
                Global.changeStatus(mod, authenModel);
            }
        }
    }

    AuthenModel authenModel;
    LoanModel loanModel;

    /**
     * Returns false if any required item has status 0 or 2, so statuses 0, 1 and 3 give false and
     * statuses 1 and 3 give true. An empty bbList returns true, which happens when getCertList has
     * not filled it yet.
     */
    boolean allCerSuccess() {
        boolean rs = true;
        if (bbList == null)
            return false;
        for (CertificationModel model : bbList
                ) {
            if (model.getStatus() == 0 || model.getStatus() == 2) {
                rs = false;
            }
        }
        return rs;
    }

    /**
     * Takes the new authenModel from the event, then refreshes the loan status and the
     * certification list; that list reply calls checkStatus, which replaces authenModel again.
     */
    @Subscribe
    public void onMessage(CertificationEvent.reloadEvent event) {
        authenModel = event.authenModel;
        applyStatus();
        getCertList();
    }

    /**
     * A loan application, a payment, a login or a registration each reload the whole screen.
     */
    @Subscribe
    public void onMessage(LoanEvent.applyed event) {
        initStatus();
    }

    @Subscribe
    public void onMessage(LoanEvent.paymennted event) {
        initStatus();
    }

    @Subscribe
    public void onMessage(UserEvent.loginEvent event) {
        initStatus();
    }

    @Subscribe
    public void onMessage(UserEvent.registerEvent event) {
        initStatus();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers above receive events
        // for the fragment's whole lifetime, even while it is not visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
