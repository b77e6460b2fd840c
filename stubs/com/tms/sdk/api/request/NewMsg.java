// Stand-in for the TMS push SDK (com.tms.sdk): lists the messages that PushReceiver kept, newest
// first, one page of them, as JSON.
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.PushMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NewMsg {
    private final Context context;

    public NewMsg(Context context) {
        this.context = context;
    }

    /** The type, first message id and group code select nothing here: the device keeps one inbox. */
    public void request(String type, String reqUserMsgId, String msgGrpCd, String page, String row,
                        APIManager.APICallback callback) {
        List<PushMsg> all = TMS.messages(context);
        int pageNo = Math.max(1, parse(page, 1));
        int rows = Math.max(1, parse(row, 50));
        JSONArray msgs = new JSONArray();
        int max = 0;
        for (int i = 0; i < all.size(); i++) {
            max = Math.max(max, all.get(i).userMsgId);
            if (i >= (pageNo - 1) * rows && i < pageNo * rows) msgs.put(all.get(i).toJson());
        }
        JSONObject json = TMS.answer(context, true);
        try {
            json.put("maxUserMsgId", max).put("msgs", msgs);
        } catch (JSONException ignored) {
        }
        TMS.reply(callback, json);
    }

    private static int parse(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
