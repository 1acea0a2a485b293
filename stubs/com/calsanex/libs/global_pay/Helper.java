// Stand-in for the global_pay billing helper library (not served by any registry here): always answers unpaid.
package com.calsanex.libs.global_pay;

import android.app.Activity;
import android.util.Log;
import wendu.dsbridge.CompletionHandler;

public class Helper {
    public void init(Activity act) {
        Log.i("Helper", "init");
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void pay(Activity act, String payName, CompletionHandler callback) {
        Log.i("Helper", "pay " + payName);
        callback.complete("{\"code\":-1,\"msg\":\"unpaid\"}");
    }
}
