/*
 * Hosts the home and certification fragments in one container. Both are added once and then
 * switched by showing one and hiding the other, so each keeps its state. Tab taps and the public
 * jumpHome and skipToCertFragment all route to showTab, which also colours the tab labels.
 */
package com.britevik.xjxn.activity.main;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.britevik.xjxn.R;
import com.britevik.xjxn.fragment.certification.CertificationFragment_;
import com.britevik.xjxn.fragment.main.MainFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The launcher: the home tab and the certification tab, one shown at a time.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    @ViewById
    TextView tab_home, tab_cert;

    Fragment homeFragment;
    Fragment certFragment;

    @AfterViews
    void init() {
        homeFragment = new MainFragment_();
        certFragment = new CertificationFragment_();
        // Both are added in one transaction with the cert fragment hidden, giving showTab's
        // isHidden check a known starting state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content, homeFragment)
                .add(R.id.content, certFragment)
                .hide(certFragment)
                .commit();
        showTab(true);
    }

    @Click
    void tab_home() {
        jumpHome();
    }

    @Click
    void tab_cert() {
        skipToCertFragment();
    }

    public void jumpHome() {
        showTab(true);
    }

    public void skipToCertFragment() {
        showTab(false);
    }

    void showTab(boolean home) {
        // Switches only when needed. Home being hidden equals wanting home exactly when a switch
        // is due, e.g. showTab(true) while home is showing runs no transaction.
        if (homeFragment.isHidden() == home) {
            getSupportFragmentManager().beginTransaction()
                    .show(home ? homeFragment : certFragment)
                    .hide(home ? certFragment : homeFragment)
                    .commit();
        }
        // Label colours are set on every call, even when no switch happened.
        int light = getResources().getColor(R.color.common_light_color);
        int gray = getResources().getColor(R.color.repayment_text);
        tab_home.setTextColor(home ? light : gray);
        tab_cert.setTextColor(home ? gray : light);
    }
}
