/*
 * Runs the loan certification screen, which lists certification items in two grids, gv_bb over
 * bbList and gv_kx over kxList. On first visibility, and on each pull-to-refresh, it fetches the
 * loan status and the two item lists. Once the lists arrive, checkStatus fetches the user's
 * certification record, and updateCertStatus sets each item's status from that record and redraws
 * both grids. Taps on an item open a certification flow unless loanStatus shows an order still in
 * progress. EventBus events for login, registration and a finished certification re-run parts of
 * this chain; the static idCardCert posts that last event after a face check passes and is
 * submitted.
 */
package com.britevik.xjxn.fragment.certification;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britevik.common.Global;
import com.britevik.common.model.PageInfo;
import com.britevik.xjxn.R;
import com.britevik.xjxn.activity.main.MainActivity;
import com.britevik.xjxn.adapter.CertificationAdapter;
import com.britevik.xjxn.adapter.NecessaryAdapter;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.cEnum.LoanStatus;
import com.britevik.xjxn.customview.NoScrollGridView;
import com.britevik.xjxn.event.CertificationEvent;
import com.britevik.xjxn.event.UserEvent;
import com.britevik.xjxn.fragment.common.BaseLazyFragment;
import com.britevik.xjxn.model.AuthenModel;
import com.britevik.xjxn.model.CertificationModel;
import com.britevik.xjxn.model.FaceModel;
import com.britevik.xjxn.utils.MyToast;
import com.britevik.xjxn.utils.PrefsUtil;
import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.dou361.dialogui.DialogUIUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des：首页_贷款 认证
 */

@EFragment(R.layout.fragment_certification)
public class CertificationFragment extends BaseLazyFragment {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    TwinklingRefreshLayout refresh;
    /**
     * gv_bb is bound to bbList through bbAdapter and gv_kx to kxList through kxAdapter, both set
     * up in onFirstUserVisible.
     */
    @ViewById
    NoScrollGridView gv_bb, gv_kx;
    @ViewById
    TextView tv_more;
    /**
     * Shows the image URL cached under HOME_IMAGE2, which getImage replaces with the latest one
     * from the server.
     */
    @ViewById
    ImageView img_top;
    /**
     * Hidden whenever the second list comes back null or empty.
     */
    @ViewById
    LinearLayout line_xuan;

    /**
     * Only the reload event sets this to true, and only while it is true may updateCertStatus open
     * the completion dialog; either dialog button clears it again.
     */
    boolean isCert = false;
    CertificationAdapter bbAdapter;
    NecessaryAdapter kxAdapter;
    /**
     * Both adapters are built over these exact instances, so the lists must only be changed in
     * place and never reassigned.
     */
    List<CertificationModel> bbList = new ArrayList<CertificationModel>();
    List<CertificationModel> kxList = new ArrayList<CertificationModel>();
    /**
     * The user's certification record is null until checkStatus succeeds or a reload event
     * supplies one; while it is null, updateCertStatus gives every item status 0.
     */
    AuthenModel authenModel;
    /**
     * Parsed from the ID field of a successful loan status reply.
     */
    int loanid;
    boolean isShow = false;

    @AfterViews
    void init() {

    }


    /**
     * Loads the banner and both item lists, then hands off to checkStatus so statuses are applied
     * only after the lists exist. On failure the loading dialog closes and the lists stay empty.
     */
    void getCertInfo() {

        // 先读取本地的
        String img = PrefsUtil.getString(getContext(), "HOME_IMAGE2");
        // Showing the cached URL first keeps the banner filled while getImage waits for the
        // server.
        if (img != null && !img.isEmpty())
            ImageLoader.getInstance().displayImage(img, img_top);
        getImage();
        // The adapters hold these same list instances, so the lists are cleared and refilled in
        // place rather than replaced, and the grids are told at once so no stale row stays.
        bbList.clear();
        kxList.clear();
        bbAdapter.notifyDataSetChanged();
        kxAdapter.notifyDataSetChanged();
        // Closed by hideProgressDialog in both callbacks below.
        showBlackLoading();
        new APIManager().cert_CertSetInfo(getContext(), new APIManager.APIManagerInterface.CertSetInfoList() {
            @Override
            public void Success(Context context, List biBeiList, List keXuanList, PageInfo info) {
                hideProgressDialog();
                // No notify here: checkStatus leads to updateCertStatus, which notifies both
                // adapters after statuses are set.
                bbList.addAll(biBeiList);
                kxList.addAll(keXuanList);
                if (keXuanList == null || keXuanList.size() == 0)
                    line_xuan.setVisibility(View.GONE);
                else
                    line_xuan.setVisibility(View.VISIBLE);
                // Item statuses come from authenModel, so the record is fetched only after the
                // lists are filled.
                checkStatus();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Asks for advertising slot 2, reads ImgUrl from it, caches it under HOME_IMAGE2 for the next
     * getCertInfo and shows it. On failure or a JSON error, the image already shown stays.
     */
    void getImage() {
        APIManager.getInstance().tool_Advertising(getContext(), 2, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                try {
                    // The data field carries JSON as a string, so it is parsed a second time
                    // below.
                    String data = response.getString("data");
                    String imgUrl = new JSONObject(data).getString("ImgUrl");
                    PrefsUtil.setString(context, "HOME_IMAGE2", imgUrl);
                    ImageLoader.getInstance().displayImage(imgUrl, img_top);
                } catch (JSONException e) {
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {

            }
        });
    }

    /**
     * 更改状态
     */
    void updateCertStatus() {
        // Each item gets status 0 when there is no stored token or no record; otherwise
        // Global.changeStatus derives its status from authenModel. The second list is handled the
        // same way.
        for (CertificationModel mod : bbList) {
            if (PrefsUtil.getString(getContext(), "token") == null || authenModel == null)
                mod.setStatus(0);
            else
                Global.changeStatus(mod, authenModel);
        }
        for (CertificationModel mod : kxList) {
            if (PrefsUtil.getString(getContext(), "token") == null || authenModel == null)
                mod.setStatus(0);
            else
                Global.changeStatus(mod, authenModel);
        }
        // The adapters are built only in onFirstUserVisible, and an event can call this method
        // before then, hence the null checks.
        if (bbAdapter != null)
            bbAdapter.notifyDataSetChanged();
        if (kxAdapter != null)
            kxAdapter.notifyDataSetChanged();
        // Only bbList counts toward completion; kxList items never block the dialog.
        if (allCerSuccess() && isCert) {
            // 全部认证成功
            View rootView = View.inflate(getContext(), R.layout.alert_loan, null);
            final DialogInterface dialog = DialogUIUtils.showCustomAlert(getContext(), rootView, Gravity.CENTER, true, false).show();
            Button btn_ok = rootView.findViewById(R.id.btn_ok);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUIUtils.dismiss(dialog);
                    isCert = false;
                    // The cast needs this fragment to be hosted by MainActivity.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.jumpHome();

                }
            });
            Button btn_cancel = rootView.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCert = false;
                    DialogUIUtils.dismiss(dialog);
                }
            });
        }
    }

    /**
     * @return 全部认证成功
     */
    boolean allCerSuccess() {
        // Status 0 or 2 counts as not done, and any other value counts as done. For example,
        // statuses [1, 3] give true and [1, 2] give false; an empty bbList gives true.
        boolean isSuccess = true;
        if (bbList == null)
            isSuccess = false;
        for (CertificationModel model : bbList) {
            if (model.getStatus() == 0 || model.getStatus() == 2) {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    int loanStatus;

    /**
     * 获取当前流程状态，控制是否可以
     */
    void applyStatus() {
        // Fetches the current loan flow state. Only a reply whose result is 1 updates loanStatus
        // and loanid; any other result, a failure or a JSON error leaves the previous values. Both
        // paths end the pull-to-refresh animation.
        new APIManager().loan_applyLoanStatus(getContext(), new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                refresh.finishRefreshing();
                try {
                    switch (response.getInt("result")) {
                        case 1:
                            String data = response.getString("data");
                            // LoanStatus and ID come as strings inside data and are parsed to int.
                            // For example, "3" gives 3.
                            loanStatus = Integer.parseInt(new JSONObject(data).getString("LoanStatus"));
                            loanid = Integer.parseInt(new JSONObject(data).getString("ID"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                refresh.finishRefreshing();
            }
        });
    }


    /**
     * Fetches the user's certification record, stores it and re-marks every item. Both outcomes
     * also end the refresh animation.
     */
    void checkStatus() {
        // 看认证的问题来用
        new APIManager().cert_CertStatus(getContext(), new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                // Replaces any record a reload event stored earlier.
                authenModel = (AuthenModel) model;
                updateCertStatus();
                refresh.finishRefreshing();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                // Logged out there is no record: updateCertStatus shows every item as 去认证.
                updateCertStatus();
                refresh.finishRefreshing();
            }
        });
    }

    boolean checkCer() {
        return true;
    }

    @Subscribe
    public void onMessage(CertificationEvent.reloadEvent event) {
        // Marks that a certification just finished so updateCertStatus may offer the completion
        // dialog.
        isCert = true;
        // Uses the record carried in the event, so no new fetch is needed here.
        authenModel = event.authenModel;
        updateCertStatus();
    }

    /**
     * After a login, the record and the loan status are fetched again. The item lists are not
     * reloaded, so existing items are simply re-marked.
     */
    @Subscribe
    public void onMessage(UserEvent.loginEvent event) {
        checkStatus();
        applyStatus();
    }

    /**
     * Starts the face check and handles its JSON result. "T" submits the result to the server and,
     * on success, broadcasts the fresh record. "F" shows a failure dialog. Any other value does
     * nothing. The method is static and reaches fragments only through EventBus.
     */
    public static void idCardCert(final Context context) {
        // Current milliseconds give each call its own order id with a fixed prefix.
        String outOrderId = "xjxn_" + new Date().getTime();
        AuthBuilder mAuthBuilder = new AuthBuilder(outOrderId, "YOUR_AUTH_KEY", "", new OnResultListener() {
            @Override
            public void onResult(String s) {
                FaceModel faceModel = com.alibaba.fastjson.JSONObject.parseObject(s, FaceModel.class);
                String authResult = faceModel.getResult_auth();
                // A missing result becomes "" so the equals checks below cannot throw and simply
                // match neither case.
                if (authResult == null)
                    authResult = "";
                //认证 ： 认证通过的才能提交
                if (authResult.equals("T")) {
                    APIManager.getInstance().cert_youdun(context, faceModel, new APIManager.APIManagerInterface.baseBlock() {
                        @Override
                        public void Success(final Context context, JSONObject response, int result) {
                            // 需要获取认证信息回来
                            try {
                                // The server's message is shown whatever the result code.
                                MyToast.showToast(context, response.getString("message"));
                                if (result == 1) {

                                    // On result 1, the updated record is fetched and posted as a
                                    // reload event. Every registered CertificationFragment then
                                    // sets isCert and re-marks its items.
                                    new APIManager().cert_CertStatus(context, new APIManager.APIManagerInterface.common_object() {
                                        @Override
                                        public void Success(Context context, Object model) {
                                            AuthenModel authenModel = (AuthenModel) model;
                                            EventBus.getDefault().post(new CertificationEvent.reloadEvent(authenModel));
                                        }

                                        @Override
                                        public void Failure(Context context, JSONObject response) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void Failure(final Context context, JSONObject response, int result) {
                            // This uses the same failure dialog as the "F" branch below.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("提示").setMessage("身份证认证失败,请重新认证");
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                }
                if (authResult.equals("F")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示").setMessage("身份证认证失败,请重新认证");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        // The flow runs asynchronously, and its outcome arrives later in onResult.
        mAuthBuilder.faceAuth(context);
    }


    /**
     * Handled like a login: the record and the loan status are refreshed.
     */
    @Subscribe
    public void onMessage(UserEvent.registerEvent event) {
        checkStatus();
        applyStatus();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate, before any views exist, is why event handlers can run before
        // the adapters are built.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sets up the screen only once. It configures the toolbar and pull-to-refresh, builds both
     * adapters over the shared lists, and then runs applyStatus and getCertInfo, the same pair
     * each refresh runs.
     */
    @Override
    public void onFirstUserVisible() {
        mToolbarLeftIB.setVisibility(View.GONE);
        mToolbarTitleTV.setText("认证");
        // Starting with no order lets items be tapped until the loan status reply arrives.
        loanStatus = LoanStatus.NoOrder.getVal();
        initRefresh(refresh, false, new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                applyStatus();
                getCertInfo();
            }
        });
        bbAdapter = new CertificationAdapter(getContext(), bbList, R.layout.item_certification);
        gv_bb.setAdapter(bbAdapter);
        gv_bb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping is refused in five states (Applying, ReCheck, StayLoan, Loaning,
                // Repayment); every other status, including NoOrder, opens the item.
                if (loanStatus == LoanStatus.Applying.getVal() || loanStatus == LoanStatus.ReCheck.getVal() || loanStatus == LoanStatus.StayLoan.getVal() || loanStatus == LoanStatus.Loaning.getVal() || loanStatus == LoanStatus.Repayment.getVal()) {
                    MyToast.showToast(getContext(), "您有未处理完的订单，信息不能修改!");
                } else {
                    CertificationModel model = bbList.get(position);
                    // authenModel may still be null here, for example before checkStatus has
                    // replied.
                    Global.toCert(getContext(), authenModel, model.getID(), model);
                }
            }
        });
        kxAdapter = new NecessaryAdapter(getContext(), kxList, R.layout.item_necessary);
        gv_kx.setAdapter(kxAdapter);
        gv_kx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (loanStatus == LoanStatus.Applying.getVal() || loanStatus == LoanStatus.ReCheck.getVal() || loanStatus == LoanStatus.StayLoan.getVal() || loanStatus == LoanStatus.Loaning.getVal() || loanStatus == LoanStatus.Repayment.getVal()) {
                    MyToast.showToast(getContext(), "您有未处理完的订单，信息不能修改!");
                } else {

                    // The position indexes kxList, the list that kxAdapter draws.
                    CertificationModel model = kxList.get(position);
                    Global.toCert(getContext(), authenModel, model.getID(), model);
                }
            }
        });
        applyStatus();
        getCertInfo();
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
}
