// Stand-in for the TMS push SDK (com.tms.sdk): one push message as PushReceiver keeps it. Its JSON
// names are those the app's message list reads (PushNewMsg.Msg).
package com.tms.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsg {
    public String msgId;
    public int userMsgId;
    public String pushTitle;
    public String pushMsg;
    public String msgText;
    public String appLink;
    public String readYn;
    public String regDate;

    public static PushMsg fromJson(JSONObject json) {
        PushMsg msg = new PushMsg();
        msg.msgId = json.optString("msgId", null);
        msg.userMsgId = json.optInt("userMsgId");
        msg.pushTitle = json.optString("pushTitle", null);
        msg.pushMsg = json.optString("pushMsg", null);
        msg.msgText = json.optString("msgText", null);
        msg.appLink = json.optString("appLink", null);
        msg.readYn = json.optString("readYn", null);
        msg.regDate = json.optString("regDate", null);
        return msg;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId).put("userMsgId", userMsgId).put("pushTitle", pushTitle)
                    .put("pushMsg", pushMsg).put("msgText", msgText).put("appLink", appLink)
                    .put("readYn", readYn).put("regDate", regDate);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
