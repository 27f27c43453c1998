// Stand-in for the billing SDK's PayTask: payV2 answers unpaid
// (resultStatus 6001, user cancelled) unless a test set another answer with setNextResult, which
// is used for one payment only.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> nextResult;

    /**
     * The activity is ignored here; the real PayTask uses it to open the payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** The answer of the next payV2 call only; null goes back to the unpaid answer. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<>(result);
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            if (nextResult != null) {
                Map<String, String> result = nextResult;
                nextResult = null;
                return result;
            }
        }
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户取消");
        return unpaid;
    }
}
