package common;

/**
 * The CRM SDK's event paths. The server they go to is a setting (see app.network.NetworkClient).
 */
public final class EventNames {
    private EventNames() {}

    public static final String primaryPrefix = "/crm/api/";
    public static final String secondaryPrefix = "/crm/push/";

    public static final String registerEvent = "register";
    public static final String pushTokenEvent = "token";
    public static final String webViewEvent = "webview";
    public static final String memberIdEvent = "member";
    public static final String agreedEvent = "agreement";
    public static final String etcEvent = "device";
    public static final String pushEvent = "event";
}
