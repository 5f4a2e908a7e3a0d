package com.quasarix.otoreport.library;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class ApiHelper {

    /** True when the text is a JSON object or array. */
    public boolean isValid(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notArray) {
                return false;
            }
        }
    }

    /** True when the client's table hides the menu code from the level, given as "|level|". */
    public static boolean matchesLevel(String code, String pipedLevel) {
        String hiddenFrom = setting.hiddenMenus.get(code);
        return hiddenFrom != null && hiddenFrom.contains(pipedLevel);
    }

    /**
     * The fields every request carries: the request name, the member id under the app's key and,
     * where the member's key is given, under that key too, the push id and the client.
     */
    public static HashMap<String, String> baseParams(String request, String memberId, String memberKey,
                                                     String regId) throws Exception {
        CryptoHelper crypt = new CryptoHelper();
        HashMap<String, String> params = new HashMap<>();
        params.put("D0001", request);
        params.put("1001", CryptoHelper.encode(crypt.encrypt(memberId, "")));
        if (memberKey != null) {
            params.put("1011", CryptoHelper.encode(crypt.encrypt(memberId, memberKey)));
        }
        params.put("1111", regId == null ? "" : CryptoHelper.encode(crypt.encrypt(regId, "")));
        params.put("K0101", setting.clientKey);
        params.put("N0101", setting.clientName);
        params.put("N0111", setting.clientCode);
        params.put("V1001", "10");
        params.put("V1002", "942");
        params.put("V1003", "1");
        return params;
    }

    /**
     * Asks for a page of the member's list of the given type ("jdwl": schedules) from offset, with
     * action as its filter (such as "tujuan=0812"); null where the request fails.
     */
    public JSONObject requestList(String idmem, String regId, String type, String offset, String action,
                                  String params, String menuValue, String cid, String lac, String mcc,
                                  String mnc) {
        try {
            HashMap<String, String> form = baseParams("1001l", idmem, null, regId);
            String[][] fields = {{"2020", cid}, {"2121", lac}, {"2222", mcc}, {"1212", mnc}, {"0011", type},
                    {"0110", offset}, {"0111", action}, {"1100", params}, {"1000", menuValue}};
            CryptoHelper crypt = new CryptoHelper();
            for (String[] field : fields) {
                boolean empty = field[1] == null || field[1].equals("");
                form.put(field[0], empty ? "" : CryptoHelper.encode(crypt.encrypt(field[1], "")));
            }
            return new ApiClient().post(setting.serverUrl, form);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
