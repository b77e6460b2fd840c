// Stand-in for the TMS push SDK (com.tms.sdk): forgets the logged-in member.
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;

public class Logout {
    private final Context context;

    public Logout(Context context) {
        this.context = context;
    }

    public void request(APIManager.APICallback callback) {
        TMS.prefs(context).edit().remove("custId").commit();
        TMS.reply(callback, TMS.answer(context, true));
    }
}
