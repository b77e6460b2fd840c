// Stand-in for the TMS push SDK (com.tms.sdk): marks a kept message read.
package com.tms.sdk.api.request;

import android.content.Context;

import com.tms.sdk.TMS;
import com.tms.sdk.bean.APIResult;
import com.tms.sdk.bean.PushMsg;

public class ReadMsg {
    private final Context context;

    public ReadMsg(Context context) {
        this.context = context;
    }

    public void request(PushMsg msg, final Callback callback) {
        boolean kept = msg != null && TMS.markRead(context, msg.msgId);
        final APIResult result = kept ? new APIResult("000", "success") : new APIResult("400", "no such message");
        TMS.reply(() -> callback.response(result));
    }

    public interface Callback {
        void response(APIResult result);
    }
}
