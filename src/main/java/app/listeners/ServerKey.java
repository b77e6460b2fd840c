/*
 * Holds one key string each for the production and staging servers.
 */
package app.listeners;

public enum ServerKey {
    PRD("YOUR_PRD_KEY"),
    STAGE("YOUR_STAGE_KEY");

    public final String key;

    ServerKey(String str) {
        this.key = str;
    }
}
