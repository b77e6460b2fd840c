/*
 * Two credential sets, production and staging, each fixing an app ID, API key and API secret at
 * construction.
 */
package app.listeners;

public enum AirbridgeKey {
    PRD("YOUR_PRD_APP_ID", "YOUR_PRD_API_KEY", "YOUR_PRD_API_SECRET"),
    STAGE("YOUR_STAGE_APP_ID", "YOUR_STAGE_API_KEY", "YOUR_STAGE_API_SECRET");

    public final String appId;
    public final String apiKey;
    public final String apiSecret;

    AirbridgeKey(String appId, String apiKey, String apiSecret) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }
}
