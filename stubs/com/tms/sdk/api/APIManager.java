// Stand-in for the TMS push SDK (com.tms.sdk): the callback type of its requests.
package com.tms.sdk.api;

import org.json.JSONObject;

public class APIManager {
    public interface APICallback {
        void response(String code, JSONObject json);
    }
}
