package helper;

import org.json.JSONObject;

/** Takes a list answer together with the action, params and menu value of its request. */
public interface ResultListener {
    void onResult(JSONObject result, String action, String params, String menuValue);
}
