/*
 * Robolectric tests of how APIManager hands replies to callbacks. A baseBlock gets Success even
 * for result 0, with the code passed on. A typed callback gets Failure for that same reply. A
 * request that fails, or whose body isn't JSON, ends in Failure with a null response.
 */
package com.britevik.xjxn.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.britevik.xjxn.AppCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APIManagerTest extends AppCase {

    final List<String> answers = new ArrayList<>();

    final APIManager.APIManagerInterface.baseBlock block = new APIManager.APIManagerInterface.baseBlock() {
        @Override
        public void Success(Context context, JSONObject response, int result) {
            answers.add("Success " + result + " " + response.optString("message"));
        }

        @Override
        public void Failure(Context context, JSONObject response, int result) {
            answers.add("Failure " + response);
        }
    };

    @Test
    public void aReplyOtherThanOneIsAFailureOnlyForTypedCallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        // Logged out, both calls get result 0 and 请先登录 from the server.
        APIManager.getInstance().loan_applyLoanStatus(context, block);
        new APIManager().cert_CertStatus(context, new APIManager.APIManagerInterface.common_object() {
            @Override
            public void Success(Context context, Object model) {
                answers.add("Success " + model);
            }

            @Override
            public void Failure(Context context, JSONObject response) {
                answers.add("Failure " + response.optString("message"));
            }
        });
        settle();
        assertEquals("[Success 0 请先登录, Failure 请先登录]", answers.toString());
    }

    @Test
    public void aFailedRequestOrAReplyThatIsNoJsonIsAFailure() {
        // An image path answers PNG bytes, not JSON.
        new APIManager().post(RuntimeEnvironment.getApplication(), "img/ad1.png", block);
        // A Money value that isn't a number makes the server fail to parse it and answer 500.
        new APIManager().post(RuntimeEnvironment.getApplication(), "loan_RenewSetInfo", block, "Money", "many");
        settle();
        assertEquals("[Failure null, Failure null]", answers.toString());
    }
}
