// Stand-in for the face and ID-card check service's SDK and its camera, which cannot run here: it
// asks whether the check passes and answers the JSON that the service would.
package com.authreal.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSONObject;

public class AuthBuilder {

    private final String orderId;
    private final OnResultListener listener;

    public AuthBuilder(String orderId, String authKey, String notifyUrl, OnResultListener listener) {
        this.orderId = orderId;
        this.listener = listener;
    }

    public void faceAuth(Context context) {
        new AlertDialog.Builder(context).setTitle("人脸识别").setMessage("身份证与人脸核验结果")
                .setPositiveButton("通过", answer("T"))
                .setNegativeButton("不通过", answer("F"))
                .show();
    }

    private DialogInterface.OnClickListener answer(final String result) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                JSONObject json = new JSONObject();
                json.put("result_auth", result);
                json.put("partner_order_id", orderId);
                listener.onResult(json.toJSONString());
            }
        };
    }
}
