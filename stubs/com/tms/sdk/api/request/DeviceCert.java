// Stand-in for the TMS push SDK (com.tms.sdk): registers this device (its user id and push token).
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert {
    private final Context context;

    public DeviceCert(Context context) {
        this.context = context;
    }

    public void request(APIManager.APICallback callback) {
        String token = TMS.prefs(context).getString("registration_id", null);
        JSONObject json = TMS.answer(context, true);
        try {
            json.put("pushToken", token);
        } catch (JSONException ignored) {
        }
        TMS.reply(callback, json);
    }
}
