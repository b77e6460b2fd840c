// Stand-in for the TMS push SDK (com.tms.sdk): the base of the activity that a tap on a TMS
// notification opens; it gives the tapped message and marks it read.
package com.tms.sdk.push;

import androidx.appcompat.app.AppCompatActivity;

import com.tms.sdk.TMS;
import com.tms.sdk.api.APIManager;
import com.tms.sdk.bean.PushMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationClickAppCompatActivity extends AppCompatActivity {
    public static final String EXTRA_PUSH_MSG = "com.tms.sdk.PUSH_MSG";

    /** The tapped message, or null when this start was no notification tap. */
    public PushMsg getPushMsg() {
        String json = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_PUSH_MSG);
        if (json == null) return null;
        try {
            return PushMsg.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAppLink() {
        PushMsg msg = getPushMsg();
        return msg == null ? null : msg.appLink;
    }

    public void requestReadMsg(APIManager.APICallback callback) {
        PushMsg msg = getPushMsg();
        boolean read = msg != null && TMS.markRead(this, msg.msgId);
        TMS.reply(callback, TMS.answer(this, read));
    }
}
