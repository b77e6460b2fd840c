// Stand-in for the TMS push SDK (com.tms.sdk): stores the device's push config flags.
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;

public class SetConfig {
    private final Context context;

    public SetConfig(Context context) {
        this.context = context;
    }

    /** msgFlag: information pushes; notiFlag: marketing pushes (the marketing consent follows it). */
    public void request(boolean msgFlag, boolean notiFlag, APIManager.APICallback callback) {
        TMS.prefs(context).edit()
                .putString("msgFlag", msgFlag ? "Y" : "N")
                .putString("notiFlag", notiFlag ? "Y" : "N")
                .putString("mktFlag", notiFlag ? "Y" : "N")
                .commit();
        TMS.reply(callback, TMS.answer(context, true));
    }
}
