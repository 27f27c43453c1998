/*
 * Copies the two keys out of the map once, at construction. With a null map or a missing key, the
 * matching getter returns null. Nothing is parsed here, so result stays raw text.
 */
package com.jalmevio.tt.link.Utils;

import java.util.Map;

/**
 * The answer of PayTask.payV2: resultStatus ("9000" paid, "6001" cancelled, ...), and result (the
 * JSON of the trade, read into AliResultBean).
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
