/*
 * Loads the invited users once from user_InviteList when the views are ready and shows them
 * through InviteAdapter.
 */
package com.britevik.xjxn.activity.person;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.britevik.common.model.PageInfo;
import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.R;
import com.britevik.xjxn.adapter.InviteAdapter;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.model.InviteModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

/**
 * The users this user invited.
 */
@EActivity(R.layout.activity_invite)
public class InviteFriendsActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    ListView lv_invite;

    /**
     * Handed to the adapter in init and filled in place later; notifyDataSetChanged then redraws
     * from it.
     */
    List<InviteModel> list = new ArrayList<>();
    InviteAdapter adapter;

    @AfterViews
    void init() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("邀请好友");
        adapter = new InviteAdapter(this, list, R.layout.item_invite);
        lv_invite.setAdapter(adapter);
        APIManager.getInstance().user_InviteList(this, new APIManager.APIManagerInterface.common_list() {
            @Override
            public void Success(Context context, List resultList, PageInfo info) {
                // Appended without clearing. That is enough here because the request is made only
                // from init, so each screen instance fills the list once.
                list.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void Failure(Context context, JSONObject response) {
            }
        });
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }
}
