/*
 * Reports a push notification shown on screen or opened, using the extras of its Intent. Both
 * branches need three extras and a campaign id for which RequestExecutor.hasValue is false before
 * they send anything. The display branch reads its extra keys from string resources and sends a
 * "PD" event without a send time. The open branch uses literal keys, includes the optional send
 * time, and first rewrites the stored push-message list with EventLogger.getPushMessageList. Both
 * post to the alternate push path and log any exception.
 */
package app.analytics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;

import org.json.JSONObject;

import common.EventNames;
import app.config.ConfigStore;
import model.EventPayload;
import model.LocationInfo;
import model.PushEvent;
import app.dynamite.RequestExecutor;

public final class PushIntentTask implements Runnable {
    public final int mode;
    public final EventLogger owner;
    /**
     * The notification intent whose extras describe the campaign.
     */
    public final Intent state;

    public PushIntentTask(EventLogger eventLogger, Intent intent, int mode) {
        this.mode = mode;
        owner = eventLogger;
        state = intent;
    }

    @Override
    public final void run() {
        // mode 0 reports a displayed push ("PD"), any other mode an opened push ("PO")
        switch (mode) {
            case 0:
                Intent intent = state;
                EventLogger eventLogger = owner;
                String displayTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        // The three extra keys come from string resources.
                        String campaignKey = EventLogger.context.getString(2131886149);
                        String typeKey = EventLogger.context.getString(2131886151);
                        String countKey = EventLogger.context.getString(2131886150);
                        String savedSession = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                        String memberId = eventLogger.cleanValue(eventLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                        // The parsed location is not kept; a malformed stored value would throw
                        // and end the task in the catch.
                        new Gson().fromJson(eventLogger.config.getString(ConfigStore.KEY_LOCATION_INFO, null), LocationInfo.class);
                        String sessionId = RequestExecutor.isBlank(savedSession) ? eventLogger.resolveAppKey() : savedSession;
                        // If any of the three extras is missing, the branch ends without logging.
                        if (intent.hasExtra(campaignKey) && intent.hasExtra(typeKey) && intent.hasExtra(countKey)) {
                            String campaignId = intent.getStringExtra(campaignKey);
                            String pushType = intent.getStringExtra(typeKey);
                            String messageCount = intent.getStringExtra(countKey);
                            // hasValue returning true is treated as "no campaign id" and only
                            // logged at info level.
                            if (!RequestExecutor.hasValue(campaignId)) {
                                // Display events carry no send time.
                                PushEvent pushEvent = new PushEvent(campaignId, pushType, messageCount, null);
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(pushEvent);
                                EventPayload displayPayload = RequestExecutor.buildPayloadList(eventLogger.deviceIdSource.getId(), eventLogger.resolveAppKey(), sessionId, "PD", memberId, true, arrayList);
                                JSONObject displayJson = new JSONObject(new Gson().toJson(displayPayload));
                                eventLogger.sender.send(EventLogger.altPathPrefix + EventNames.pushEvent, displayJson);
                            } else {
                                Log.i(displayTag, "Not Found campaign Id with this notification");
                            }
                        }
                    } else {
                        Log.w(displayTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(displayTag, "Error logging push notification", exception);
                    return;
                }
            default:
                Intent openIntent = state;
                EventLogger openLogger = owner;
                String openTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        // These lookups discard their results; this branch matches literal keys
                        // instead.
                        EventLogger.context.getString(2131886149);
                        EventLogger.context.getString(2131886151);
                        EventLogger.context.getString(2131886150);
                        String openSavedSession = openLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                        String openMemberId = openLogger.cleanValue(openLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                        new Gson().fromJson(openLogger.config.getString(ConfigStore.KEY_LOCATION_INFO, null), LocationInfo.class);
                        String openSessionId = RequestExecutor.isBlank(openSavedSession) ? openLogger.resolveAppKey() : openSavedSession;
                        if (openIntent.hasExtra("cid") && openIntent.hasExtra("type") && openIntent.hasExtra("push_msg_cnt")) {
                            String openCampaignId = openIntent.getStringExtra("cid");
                            String openPushType = openIntent.getStringExtra("type");
                            String openMessageCount = openIntent.getStringExtra("push_msg_cnt");
                            // sendDtm is optional; getStringExtra returns null when it is absent,
                            // and the event then carries a null send time.
                            String sendTime = openIntent.getStringExtra("sendDtm");
                            if (!RequestExecutor.hasValue(openCampaignId)) {
                                // The list returned for this campaign replaces the stored
                                // push-message list.
                                JsonArray pushMessageList = openLogger.getPushMessageList(openCampaignId);
                                SharedPreferences.Editor edit = openLogger.prefs.edit();
                                // An empty result is stored as "", which PushDeliveryTask reads
                                // back as an empty array.
                                if (pushMessageList.size() > 0) {
                                    ConfigStore.putString(edit, ConfigStore.KEY_PUSH_MESSAGES, pushMessageList.toString());
                                } else {
                                    ConfigStore.putString(edit, ConfigStore.KEY_PUSH_MESSAGES, "");
                                }
                                edit.apply();
                                PushEvent openEvent = new PushEvent(openCampaignId, openPushType, openMessageCount, sendTime);
                                ArrayList openList = new ArrayList();
                                openList.add(openEvent);
                                // "PO" with the true flag, matching the display event apart from
                                // the code and send time.
                                EventPayload openPayload = RequestExecutor.buildPayloadList(openLogger.deviceIdSource.getId(), openLogger.resolveAppKey(), openSessionId, "PO", openMemberId, true, openList);
                                JSONObject openJson = new JSONObject(new Gson().toJson(openPayload));
                                openLogger.sender.send(EventLogger.altPathPrefix + EventNames.pushEvent, openJson);
                            } else {
                                Log.i(openTag, "Not Found campaign Id with this notification");
                            }
                        }
                    } else {
                        Log.w(openTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(openTag, "Error logging push notification", exception);
                    return;
                }
        }
    }
}
