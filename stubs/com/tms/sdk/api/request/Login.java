// Stand-in for the TMS push SDK (com.tms.sdk): keeps the logged-in member on the device and answers
// with the device's push config flags.
package com.tms.sdk.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Login {
    private final Context context;

    public Login(Context context) {
        this.context = context;
    }

    public void request(String custId, APIManager.APICallback callback) {
        SharedPreferences prefs = TMS.prefs(context);
        prefs.edit().putString("custId", custId).commit();
        JSONObject json = TMS.answer(context, custId != null && !custId.isEmpty());
        try {
            json.put("notiFlag", prefs.getString("notiFlag", "N")).put("mktFlag", prefs.getString("mktFlag", "N"));
        } catch (JSONException ignored) {
        }
        TMS.reply(callback, json);
    }
}
