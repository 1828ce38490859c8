/*
 * Wraps each endpoint in a one-line method that picks one of three paths. post hands the raw reply
 * to a baseBlock. object parses data into one model for common_object. list parses data into a
 * list for common_list. post builds the form on the caller's thread, sends it from one background
 * thread and returns through a main-looper Handler. cert_CertSetInfo does its own parse into two
 * lists.
 */
package com.britevik.xjxn.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.britevik.common.model.PageInfo;
import com.britevik.xjxn.R;
import com.britevik.xjxn.model.AuthenModel;
import com.britevik.xjxn.model.BorrowModel;
import com.britevik.xjxn.model.CertificationModel;
import com.britevik.xjxn.model.FaceModel;
import com.britevik.xjxn.model.InviteModel;
import com.britevik.xjxn.model.LoanBaseInfoModel;
import com.britevik.xjxn.model.LoanTermModel;
import com.britevik.xjxn.model.RepayModel;
import com.britevik.xjxn.utils.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The lender's server. Each call POSTs its form fields, with the saved token, to the base URL
 * plus the call's name; the reply is {"result":…, "message":…, "data":…}. Requests run one at a
 * time, in the order made, and every callback runs on the main thread.
 */
public class APIManager {

    /**
     * Every callback here is invoked on the main thread by post's handler, so implementations may
     * touch views.
     */
    public interface APIManagerInterface {

        /** Success gets every reply, whatever its result; Failure a request that failed. */
        interface baseBlock {
            void Success(Context context, JSONObject response, int result);

            /**
             * Called with a null response and result 0.
             */
            void Failure(Context context, JSONObject response, int result);
        }

        /** Success gets the parsed data of a reply with result 1; Failure anything else. */
        interface common_object {
            void Success(Context context, Object model);

            /**
             * response is null when the request failed outright, and is the full reply when result
             * was not 1.
             */
            void Failure(Context context, JSONObject response);
        }

        /**
         * Success gets the data array parsed into the requested model class, plus an empty
         * PageInfo.
         */
        interface common_list {
            void Success(Context context, List list, PageInfo info);

            void Failure(Context context, JSONObject response);
        }

        /**
         * Success gets data's BiBei and KeXuan arrays, each parsed into CertificationModel.
         * Failure gets a result other than 1, a reply without a data object, or a failed request
         * with a null response.
         */
        interface CertSetInfoList {
            void Success(Context context, List biBeiList, List keXuanList, PageInfo info);

            void Failure(Context context, JSONObject response);
        }
    }

    /**
     * One worker thread, so requests queue and run strictly in order; a slow call delays every
     * later one.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so callbacks land on the main thread whichever thread made the
     * call.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static APIManager instance;

    /**
     * Lazily creates the shared instance; all per-call data travels in the arguments.
     */
    public static APIManager getInstance() {
        if (instance == null) {
            instance = new APIManager();
        }
        return instance;
    }

    public void user_login(Context context, String mobile, String password, APIManagerInterface.baseBlock block) {
        // The saved token, when there is one, is sent ahead of Mobile and Password.
        post(context, "user_login", block, "Mobile", mobile, "Password", password);
    }

    public void user_InviteList(Context context, APIManagerInterface.common_list block) {
        list(context, "user_InviteList", InviteModel.class, block);
    }

    public void getNoticeInfo(Context context, APIManagerInterface.baseBlock block) {
        post(context, "getNoticeInfo", block);
    }

    public void tool_showDui(Context context, APIManagerInterface.baseBlock block) {
        post(context, "tool_showDui", block);
    }

    public void tool_MemberQuota(Context context, APIManagerInterface.baseBlock block) {
        post(context, "tool_MemberQuota", block);
    }

    public void tool_Advertising(Context context, int type, APIManagerInterface.baseBlock block) {
        post(context, "tool_Advertising", block, "Type", type);
    }

    public void cert_CertSetInfo(Context context, final APIManagerInterface.CertSetInfoList block) {
        post(context, "cert_CertSetInfo", new APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                JSONObject data = response.optJSONObject("data");
                if (result == 1 && data != null) {
                    block.Success(context, JSON.parseArray(data.optString("BiBei"), CertificationModel.class),
                            JSON.parseArray(data.optString("KeXuan"), CertificationModel.class), new PageInfo());
                } else {
                    block.Failure(context, response);
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                block.Failure(context, response);
            }
        });
    }

    public void cert_CertStatus(Context context, APIManagerInterface.common_object block) {
        object(context, "cert_CertStatus", AuthenModel.class, block);
    }

    public void cert_youdun(Context context, FaceModel faceModel, APIManagerInterface.baseBlock block) {
        post(context, "cert_youdun", block, "OrderId", faceModel.getPartner_order_id(), "Result", faceModel.getResult_auth());
    }

    public void load_getLoanInfo(Context context, APIManagerInterface.common_list block) {
        list(context, "load_getLoanInfo", LoanTermModel.class, block);
    }

    public void load_getTermInfo(Context context, APIManagerInterface.common_list block) {
        list(context, "load_getTermInfo", LoanTermModel.class, block);
    }

    public void loan_RenewSetInfo(Context context, int money, int days, APIManagerInterface.common_object block) {
        object(context, "loan_RenewSetInfo", LoanBaseInfoModel.class, block, "Money", money, "Days", days);
    }

    public void loan_applyLoanStatus(Context context, APIManagerInterface.baseBlock block) {
        post(context, "loan_applyLoanStatus", block);
    }

    public void loan_ApplyLoan(Context context, int money, int days, APIManagerInterface.baseBlock block) {
        post(context, "loan_ApplyLoan", block, "Money", money, "Days", days);
    }

    public void loan_MyLoanList(Context context, APIManagerInterface.common_list block) {
        list(context, "loan_MyLoanList", BorrowModel.class, block);
    }

    public void loan_CancelLoan(Context context, int loanid, APIManagerInterface.baseBlock block) {
        post(context, "loan_CancelLoan", block, "LoanId", loanid);
    }

    public void loan_MyApplyLoan(Context context, int loanid, APIManagerInterface.common_object block) {
        object(context, "loan_MyApplyLoan", RepayModel.class, block, "LoanId", loanid);
    }

    public void loan_xu_RenewSetInfo(Context context, int loanid, int days, APIManagerInterface.common_object block) {
        object(context, "loan_xu_RenewSetInfo", LoanBaseInfoModel.class, block, "LoanId", loanid, "Days", days);
    }

    public void loan_SetInfo(Context context, APIManagerInterface.baseBlock block) {
        post(context, "loan_SetInfo", block);
    }

    /**
     * @param type 0 renews the loan for days, 1 repays it
     */
    public void loan_RepaymentLoan(Context context, int loanid, int days, int type, APIManagerInterface.baseBlock block) {
        post(context, "loan_RepaymentLoan", block, "LoanId", loanid, "Days", days, "Type", type);
    }

    /**
     * Shared by all single-model calls. Result 1 parses the data field with fastjson into cls; any
     * other result, or a failed request, goes to Failure. fields pass straight through to post.
     */
    void object(Context context, String name, final Class<?> cls, final APIManagerInterface.common_object block, Object... fields) {
        post(context, name, new APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                if (result == 1) {
                    block.Success(context, JSON.parseObject(response.optString("data"), cls));
                } else {
                    block.Failure(context, response);
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                block.Failure(context, response);
            }
        }, fields);
    }

    /**
     * Like object but parses data as an array of cls; it takes no form fields, so only the token
     * is sent.
     */
    void list(Context context, String name, final Class<?> cls, final APIManagerInterface.common_list block) {
        post(context, name, new APIManagerInterface.baseBlock() {
            @Override
            public void Success(Context context, JSONObject response, int result) {
                if (result == 1) {
                    block.Success(context, JSON.parseArray(response.optString("data"), cls), new PageInfo());
                } else {
                    block.Failure(context, response);
                }
            }

            @Override
            public void Failure(Context context, JSONObject response, int result) {
                block.Failure(context, response);
            }
        });
    }

    /**
     * fields alternate name and value. For example, ("LoanId", 7, "Days", 14) becomes
     * LoanId=7&Days=14 after the token. Values go through String.valueOf and URL-encoding, while
     * names are appended as given.
     */
    void post(final Context context, final String name, final APIManagerInterface.baseBlock block, Object... fields) {
        final StringBuilder form = new StringBuilder();
        try {
            // Read on the calling thread for every request, so a token saved by login applies from
            // the next call on.
            String token = PrefsUtil.getString(context, "token");
            if (token != null) {
                form.append("token=").append(URLEncoder.encode(token, "UTF-8"));
            }
            for (int i = 0; i < fields.length; i += 2) {
                // The '&' is left out only for the first pair when no token was written; e.g. no
                // token and Type 2 gives Type=2.
                form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
        } catch (Exception e) {
            // An encoding failure is thrown here on the caller's thread, before anything is queued
            // and with no callback.
            throw new IllegalArgumentException(e);
        }
        // The call name is appended straight to the api_base_url resource, with no separator
        // added.
        final String url = context.getString(R.string.api_base_url) + name;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject response = null;
                try {
                    // Any failure becomes a null reply: connecting, a timeout, a non-200 status,
                    // or a body that is not a JSON object.
                    response = new JSONObject(request(url, form.toString()));
                } catch (Exception e) {
                    response = null;
                }
                final JSONObject reply = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply maps to Failure(null, 0). Any parsed reply goes to Success
                        // with optInt's result, which is 0 when result is absent.
                        if (reply == null) {
                            block.Failure(context, null, 0);
                        } else {
                            block.Success(context, reply, reply.optInt("result"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Blocking POST of the form body, run on the executor thread; it returns the body as text or
     * throws.
     */
    static String request(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and for each read; a timeout throws, and post then
        // reports Failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // Enabling output makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Only 200 counts; any other status, e.g. 500, throws before the body is read.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream, where read returns -1. With a 4096-byte buffer, read does
            // not return 0, so the loop only ends there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 regardless of any charset the server declares.
            return body.toString("UTF-8");
        }
    }
}
