// Stand-in for the TMS push SDK (com.tms.sdk): reads the device's push config flags that SetConfig
// stored (msgFlag = information push, notiFlag = marketing push, mktFlag = marketing consent).
package com.tms.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.TMS;
import com.tms.sdk.bean.APIResult;

public class GetConfig {
    private final Context context;

    public GetConfig(Context context) {
        this.context = context;
    }

    public void request(final Callback callback) {
        SharedPreferences prefs = TMS.prefs(context);
        final String msgFlag = prefs.getString("msgFlag", "N");
        final String notiFlag = prefs.getString("notiFlag", "N");
        final String mktFlag = prefs.getString("mktFlag", "N");
        TMS.reply(() -> callback.response(new APIResult("000", "success"), msgFlag, notiFlag, mktFlag));
    }

    public interface Callback {
        void response(APIResult result, String msgFlag, String notiFlag, String mktFlag);
    }
}
