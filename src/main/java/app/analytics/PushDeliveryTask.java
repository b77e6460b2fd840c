/*
 * Records that a push was delivered and reports it. The push-message list is loaded from
 * preferences as a JSON array. If EventLogger.hasCampaign says the campaign is new, the event is
 * appended, the list is saved back, and a "PR" payload is sent to the alternate push path.
 * Afterwards, when RequestExecutor.hasPlayServices is true, a DeliveryTask with mode 2 and the
 * whole list is queued on the logger's executor. This happens whether or not the campaign was new.
 * Exceptions are logged, not thrown.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.internal.bind.JsonTreeWriter;

import java.util.ArrayList;

import org.json.JSONObject;

import common.EventNames;
import app.config.ConfigStore;
import model.EventPayload;
import model.LocationInfo;
import model.PushEvent;
import tasks.DeliveryTask;
import app.dynamite.RequestExecutor;

public final class PushDeliveryTask implements Runnable {
    public final EventLogger owner;
    public final String campaignId;
    public final String pushType;
    public final String messageCount;
    public final String sendTime;

    public PushDeliveryTask(EventLogger eventLogger, String campaignId, String pushType, String messageCount, String sendTime) {
        owner = eventLogger;
        this.campaignId = campaignId;
        this.pushType = pushType;
        this.messageCount = messageCount;
        this.sendTime = sendTime;
    }

    @Override
    public final void run() {
        String campaign = campaignId;
        String type = pushType;
        String count = messageCount;
        String sentAt = sendTime;
        EventLogger eventLogger = owner;
        String tag = EventLogger.TAG;
        try {
            if (EventLogger.enabled) {
                String savedSession = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                String memberId = eventLogger.cleanValue(eventLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                new Gson().fromJson(eventLogger.config.getString(ConfigStore.KEY_LOCATION_INFO, null), LocationInfo.class);
                String sessionId = RequestExecutor.isBlank(savedSession) ? eventLogger.resolveAppKey() : savedSession;
                String messagesKey = ConfigStore.KEY_PUSH_MESSAGES;
                // The default "" means a missing key gives an empty array rather than a parse of
                // null.
                String storedMessages = eventLogger.config.getString(messagesKey, "");
                JsonArray pushMessages = new JsonArray();
                if (!storedMessages.isEmpty()) {
                    // If the stored text is valid JSON but not an array, the cast throws and the
                    // whole task ends in the catch below.
                    pushMessages = (JsonArray) new JsonParser().parse(storedMessages);
                }
                // A campaign already known is neither appended nor sent again, which keeps
                // repeated deliveries from duplicating entries.
                if (!eventLogger.hasCampaign(campaign)) {
                    PushEvent pushEvent = new PushEvent(campaign, type, count, sentAt);
                    Gson gson = new Gson();
                    Class<PushEvent> eventClass = PushEvent.class;
                    // JsonTreeWriter gives a JsonElement that can be added to the array directly,
                    // with no string round trip.
                    JsonTreeWriter treeWriter = new JsonTreeWriter();
                    gson.toJson(pushEvent, eventClass, treeWriter);
                    pushMessages.add(treeWriter.get());
                    SharedPreferences.Editor edit = eventLogger.prefs.edit();
                    // The list is saved before sending, so it is kept even if the send fails.
                    ConfigStore.putString(edit, messagesKey, pushMessages.toString());
                    edit.apply();
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(pushEvent);
                    // "PR" with the false flag; the display and open events in PushIntentTask pass
                    // true.
                    EventPayload deliveryPayload = RequestExecutor.buildPayloadList(eventLogger.deviceIdSource.getId(), eventLogger.resolveAppKey(), sessionId, "PR", memberId, false, arrayList);
                    JSONObject deliveryJson = new JSONObject(new Gson().toJson(deliveryPayload));
                    eventLogger.sender.send(EventLogger.altPathPrefix + EventNames.pushEvent, deliveryJson);
                }
                if (RequestExecutor.hasPlayServices(EventLogger.context)) {
                    // It receives the list as it stands after any append, including the new event.
                    DeliveryTask deliveryTask = new DeliveryTask(eventLogger, 2, pushMessages);
                    eventLogger.executor.execute(deliveryTask);
                }
            } else {
                Log.w(tag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
            }
        } catch (Exception exception) {
            Log.w(tag, "Error method logPushDeliveryEvent() logging", exception);
        }
    }
}
