/*
 * Loads the url extra in a WebView with JavaScript on and titles the screen from pagePolicyCode.
 * When a renewal or repayment page closes, it posts a payment event on EventBus.
 */
package com.britevik.xjxn;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.event.LoanEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * Shows a page of the lender's: a certification, customer service, or a repayment or renewal
 * payment.
 */
@EActivity(R.layout.activity_web)
public class WebActivity extends BaseActivity {

    public enum PagePolicyCode {
        RELOAN, REPAYMENT, KEFU
    }

    @Extra
    String url;
    @Extra
    PagePolicyCode pagePolicyCode;

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    WebView webView;

    @AfterViews
    void init() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        // KEFU gets its own title, and RELOAN or REPAYMENT share a third. A null code, as from
        // Global.toCert, which sets none, gets a second title.
        mToolbarTitleTV.setText(pagePolicyCode == PagePolicyCode.KEFU ? "客服" : pagePolicyCode == null ? "认证" : "支付");
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    /**
     * Leaving a payment page tells the repayment screen and home to look at the loan again.
     */
    @Override
    public void onDestroy() {
        // Any exit counts, whether by the toolbar, back or the system, and whether or not a
        // payment was made.
        if (pagePolicyCode == PagePolicyCode.RELOAN || pagePolicyCode == PagePolicyCode.REPAYMENT) {
            EventBus.getDefault().post(new LoanEvent.paymennted());
        }
        super.onDestroy();
    }
}
