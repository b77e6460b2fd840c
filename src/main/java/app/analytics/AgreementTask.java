/*
 * Sends one consent event (agreed or not) through the EventLogger it was given. The mode picks
 * which consent kind is reported. Both branches read the stored session and member info, use the
 * app key when the session is blank, and build the payload with RequestExecutor.buildPayload. The
 * payload is turned into JSON with Gson and posted to the agreed-event path. Any exception is
 * caught and logged, so run() never throws to whoever executes it.
 */
package app.analytics;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONObject;

import common.EventNames;
import app.config.ConfigStore;
import model.EventPayload;
import app.dynamite.RequestExecutor;

public final class AgreementTask implements Runnable {
    /**
     * Only 0 selects the advertising branch; every other value, including negatives, falls through
     * to the push branch.
     */
    public final int mode;
    public final EventLogger owner;
    /**
     * Copied into the payload unchanged as the agreed flag.
     */
    public final boolean state;

    public AgreementTask(EventLogger eventLogger, boolean agreed, int mode) {
        this.mode = mode;
        owner = eventLogger;
        state = agreed;
    }

    @Override
    public final void run() {
        // mode 0 reports advertising push consent ("AA"), any other mode push consent ("AP")
        switch (mode) {
            case 0:
                boolean advertisingAgreed = state;
                EventLogger eventLogger = owner;
                String advertisingTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        // Either config read may return null; a null member value goes through
                        // cleanValue as it is.
                        String sessionId = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                        String memberId = eventLogger.cleanValue(eventLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                        // A blank stored session is replaced by the app key, so the event still
                        // carries a session value.
                        if (RequestExecutor.isBlank(sessionId)) {
                            sessionId = eventLogger.resolveAppKey();
                        }
                        EventPayload advertisingPayload = RequestExecutor.buildPayload(eventLogger.deviceIdSource.getId(), eventLogger.resolveAppKey(), sessionId, memberId, "AA", advertisingAgreed);
                        // Gson serializes the payload to a string, which org.json parses again
                        // because sender.send takes a JSONObject.
                        JSONObject advertisingJson = new JSONObject(new Gson().toJson(advertisingPayload));
                        eventLogger.sender.send(EventLogger.pathPrefix + EventNames.agreedEvent, advertisingJson);
                    } else {
                        // Reached when logging is disabled; nothing is read or sent in that case.
                        Log.w(advertisingTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(advertisingTag, "Error method setAgreedPushAdvertising() logging", exception);
                    return;
                }
            default:
                boolean pushAgreed = state;
                EventLogger pushLogger = owner;
                String pushTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        String pushSessionId = pushLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                        String pushMemberId = pushLogger.cleanValue(pushLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                        if (RequestExecutor.isBlank(pushSessionId)) {
                            pushSessionId = pushLogger.resolveAppKey();
                        }
                        // Same steps as the advertising branch; only the type code and the log
                        // text differ.
                        EventPayload pushPayload = RequestExecutor.buildPayload(pushLogger.deviceIdSource.getId(), pushLogger.resolveAppKey(), pushSessionId, pushMemberId, "AP", pushAgreed);
                        JSONObject pushJson = new JSONObject(new Gson().toJson(pushPayload));
                        pushLogger.sender.send(EventLogger.pathPrefix + EventNames.agreedEvent, pushJson);
                    } else {
                        Log.w(pushTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(pushTag, "Error method setAgreedPush() logging", exception);
                    return;
                }
        }
    }
}
