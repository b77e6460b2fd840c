/*
 * Handles three profile updates, selected by mode, each taking a single string value. The
 * push-token branch drops blank tokens and otherwise sends the token inside DeviceInfo. The
 * web-view branch derives three parameters from the value. It stores the third as a comma-split
 * JSON list in preferences, stores a shared value, and sends the first two only when neither has a
 * value and the skip flag is off. The login branch saves the member id and session id together and
 * starts a new random session when a different member was saved before. It then sends the login
 * event. Every branch checks EventLogger.enabled first and logs exceptions instead of throwing.
 */
package app.analytics;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.UUID;

import org.json.JSONObject;

import common.EventNames;
import app.config.ConfigStore;
import model.DeviceInfo;
import model.EventPayload;
import app.dynamite.RequestExecutor;

public final class ProfileTask implements Runnable {
    public final int mode;
    public final EventLogger owner;
    /**
     * Holds the push token, the web-view input or the member id, depending on mode.
     */
    public final String value;

    public ProfileTask(EventLogger eventLogger, String value, int mode) {
        this.mode = mode;
        owner = eventLogger;
        this.value = value;
    }

    @Override
    public final void run() {
        EventLogger eventLogger = owner;
        // mode 0 reports the push token, mode 1 the web view values, any other mode the member login
        switch (mode) {
            case 0:
                String pushToken = value;
                String tokenTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        String sessionId = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                        // The session fallback runs before the token check, so it happens even
                        // when the token is then rejected.
                        if (RequestExecutor.isBlank(sessionId)) {
                            sessionId = eventLogger.resolveAppKey();
                        }
                        // A blank token is logged and not sent.
                        if (RequestExecutor.isBlank(pushToken)) {
                            Log.w(tokenTag, "The value of pushToken is empty.");
                        } else {
                            // The token goes in the third DeviceInfo slot; the other slots stay
                            // null.
                            EventPayload tokenPayload = new EventPayload(eventLogger.deviceIdSource.getId(), "MA", null, eventLogger.resolveAppKey(), sessionId, null, null, null, null, new DeviceInfo(null, null, pushToken, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
                            JSONObject tokenJson = new JSONObject(new Gson().toJson(tokenPayload));
                            eventLogger.sender.send(EventLogger.pathPrefix + EventNames.pushTokenEvent, tokenJson);
                        }
                    } else {
                        Log.w(tokenTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(tokenTag, "Error method setPushToken() logging", exception);
                    return;
                }
            case 1:
                String webValue = value;
                String webTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        // The formatted device id is filled into three resource format strings.
                        // Each result is passed with webValue to RequestExecutor.withPrefix to get
                        // one parameter.
                        String formattedId = RequestExecutor.formatId(eventLogger.deviceIdSource.getId());
                        String firstParam = RequestExecutor.withPrefix(webValue, EventLogger.context.getString(2131886156, formattedId));
                        String secondParam = RequestExecutor.withPrefix(webValue, EventLogger.context.getString(2131886158, formattedId));
                        String listParam = RequestExecutor.withPrefix(webValue, EventLogger.context.getString(2131886157, formattedId));
                        // The list is saved only when non-empty; otherwise the stored list keeps
                        // its old value.
                        if (listParam != null && !listParam.isEmpty()) {
                            // The string is decoded before it is split, so encoded commas also
                            // become separators. For example, "a%2Cb,c" decodes to "a,b,c" and
                            // gives ["a","b","c"].
                            String[] split = URLDecoder.decode(listParam, "utf-8").split(",");
                            SharedPreferences.Editor edit = eventLogger.prefs.edit();
                            ConfigStore.putString(edit, ConfigStore.KEY_WEB_LIST, new Gson().toJson(split));
                            // apply() writes the preference in the background and does not report
                            // errors.
                            edit.apply();
                        }
                        // The stored value is read from the ServiceHolder instance's config, not
                        // through eventLogger.
                        EventLogger.storeValue(ServiceHolder.instance.config.getString(ConfigStore.KEY_STORED_VALUE, null));
                        // The event is sent only when the skip flag is false and hasValue returns
                        // false for both parameters. The list above is stored even when the send
                        // is skipped.
                        if (!eventLogger.config.preferences.getBoolean(ConfigStore.KEY_SKIP_WEBVIEW, false) && !RequestExecutor.hasValue(firstParam) && !RequestExecutor.hasValue(secondParam)) {
                            String webSessionId = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                            String memberId = eventLogger.cleanValue(eventLogger.config.getString(ConfigStore.KEY_MEMBER_INFO, null));
                            if (RequestExecutor.isBlank(webSessionId)) {
                                webSessionId = eventLogger.resolveAppKey();
                            }
                            // The two web parameters fill the payload slots between the session
                            // and the member id; an empty member id becomes null.
                            EventPayload webPayload = new EventPayload(eventLogger.deviceIdSource.getId(), "MA", null, eventLogger.resolveAppKey(), webSessionId, firstParam, secondParam, null, memberId != null && !memberId.isEmpty() ? memberId : null, null);
                            JSONObject webJson = new JSONObject(new Gson().toJson(webPayload));
                            eventLogger.sender.send(EventLogger.pathPrefix + EventNames.webViewEvent, webJson);
                        }
                    } else {
                        Log.w(webTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(webTag, "Error method setWebViewLogger() logging", exception);
                    return;
                }
            default:
                String newMemberId = value;
                String loginTag = EventLogger.TAG;
                try {
                    if (EventLogger.enabled) {
                        // Goes on only when hasValue is false and the value differs from
                        // RequestExecutor.wrap(""); otherwise the "empty" warning is logged.
                        if (!RequestExecutor.hasValue(newMemberId) && !newMemberId.equals(RequestExecutor.wrap(""))) {
                            String memberKey = ConfigStore.KEY_MEMBER_INFO;
                            // The previously saved member is read before it is overwritten, so it
                            // can be compared with the new one.
                            String savedMemberId = eventLogger.cleanValue(eventLogger.config.getString(memberKey, null));
                            String loginSessionId = eventLogger.config.getString(ConfigStore.KEY_SESSION_ID, null);
                            if (RequestExecutor.isBlank(newMemberId)) {
                                Log.w(loginTag, "The value of memberId is empty.");
                            } else {
                                // a different member starts a new session
                                if (savedMemberId != null && !savedMemberId.isEmpty() && !savedMemberId.equals(newMemberId)) {
                                    // When the same member logs in again, or none was saved, the
                                    // stored session is kept as it is, even if null.
                                    loginSessionId = UUID.randomUUID().toString();
                                }
                                JSONObject memberJson = new JSONObject();
                                memberJson.put("memberId", newMemberId);
                                SharedPreferences.Editor memberEdit = eventLogger.prefs.edit();
                                // The member id is saved as a JSON object with key "memberId". The
                                // session id goes in the same edit, so both are applied together.
                                ConfigStore.putString(memberEdit, memberKey, memberJson.toString());
                                ConfigStore.putString(memberEdit, ConfigStore.KEY_SESSION_ID, loginSessionId);
                                memberEdit.apply();
                                // Unlike the other branches, a missing session is sent as null
                                // rather than replaced by the app key.
                                EventPayload loginPayload = new EventPayload(eventLogger.deviceIdSource.getId(), "MA", null, eventLogger.resolveAppKey(), loginSessionId != null && !loginSessionId.isEmpty() ? loginSessionId : null, null, null, null, newMemberId, null);
                                JSONObject loginJson = new JSONObject(new Gson().toJson(loginPayload));
                                eventLogger.sender.send(EventLogger.pathPrefix + EventNames.memberIdEvent, loginJson);
                            }
                        } else {
                            Log.w(loginTag, "MemberId variable is empty. You need to check the value.");
                        }
                    } else {
                        Log.w(loginTag, "Authentication failure. Check the Service Key and PackageName in SDK configuration.");
                    }
                    return;
                } catch (Exception exception) {
                    Log.w(loginTag, "Error method setServiceLogin() logging", exception);
                    return;
                }
        }
    }
}
