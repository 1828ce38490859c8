/*
 * Checks that both fields are filled, shows a loading dialog and sends them through
 * APIManager.user_login. On result 1 it stores the returned token, posts a register or login event
 * and closes. Any other result toasts the server's message and stays open.
 */
package com.britevik.xjxn.activity.Login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.britevik.common.ui.BaseActivity;
import com.britevik.xjxn.R;
import com.britevik.xjxn.api.APIManager;
import com.britevik.xjxn.event.UserEvent;
import com.britevik.xjxn.utils.MyToast;
import com.britevik.xjxn.utils.PrefsUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with mobile and password; the server registers a mobile it does not know.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewById
    ImageButton mToolbarLeftIB;
    @ViewById
    TextView mToolbarTitleTV;
    @ViewById
    EditText et_mobile, et_password;

    @AfterViews
    void init() {
        mToolbarLeftIB.setImageResource(R.mipmap.back);
        mToolbarTitleTV.setText("登录");
    }

    @Click
    void mToolbarLeftIB() {
        finish();
    }

    @Click
    void btn_login() {
        // The mobile is trimmed, but the password is taken exactly as typed, so spaces remain part
        // of it.
        String mobile = et_mobile.getText().toString().trim();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            MyToast.showToast(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            MyToast.showToast(this, "请输入密码");
            return;
        }
        showBlackLoading("登录中...");
        APIManager.getInstance().user_login(this, mobile, password, new APIManager.APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                // Dismissed first, so every path, including a JSON error, leaves no dialog behind.
                hideProgressDialog();
                try {
                    if (result == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // Saved under the key APIManager.post reads, so every later request
                        // carries this token.
                        PrefsUtil.setString(context, "token", data.getString("Token"));
                        // IsNew equal to 1 posts registerEvent, and any other value posts
                        // loginEvent. A missing IsNew throws into the catch toast after the token
                        // has already been saved, and the screen stays open.
                        EventBus.getDefault().post(data.getInt("IsNew") == 1 ? new UserEvent.registerEvent() : new UserEvent.loginEvent());
                        finish();
                    } else {
                        MyToast.showToast(context, response.getString("message"));
                    }
                } catch (JSONException e) {
                    MyToast.showToast(context, e.getMessage());
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                hideProgressDialog();
                // Reached only when no parseable reply came back: a network error, a non-200
                // status or bad JSON. A refused login arrives in Success instead.
                MyToast.showToast(context, "网络连接失败");
            }
        });
    }
}
