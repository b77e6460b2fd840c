/*
 * Captures List<PushEvent> as a Gson TypeToken so lists deserialize with their element type.
 */
package app.analytics;

import java.util.List;

import model.PushEvent;
import com.google.gson.reflect.TypeToken;

public class PushMessageListToken extends TypeToken<List<PushEvent>> {}
