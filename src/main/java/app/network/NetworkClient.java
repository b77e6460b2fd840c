package app.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import app.analytics.EventLogger;
import app.config.ResourceConfig;

/**
 * Posts the CRM SDK's JSON to its server. The server address is the SDK setting {@link #SERVER_KEY}
 * (its preferences, else the string resource of that name); the time-outs are the ones App stored.
 */
public final class NetworkClient {
    public static final String SERVER_KEY = "crm_server_url";

    /** Posts {@code body} to {@code path} on the server; returns the answer, or throws when there is none. */
    public String send(String path, JSONObject body) throws IOException {
        Context context = EventLogger.context;
        ResourceConfig config = new ResourceConfig(context);
        String server = config.getString(SERVER_KEY, "");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(1000 * config.getInt(30, context.getString(2131886161)));
        connection.setReadTimeout(1000 * config.getInt(40, context.getString(2131886160)));
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                return answer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
