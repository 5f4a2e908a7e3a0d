package com.quasarix.otoreport.library;

import android.content.Context;

import java.util.HashMap;

/**
 * The client's settings: who this client is to the member's server, where that server is, and
 * which member levels each service menu is hidden from.
 */
public class setting {
    public static String clientKey = "7f3c9a1e5b2d4c86";
    public static String clientName = "jadwaltrx";
    public static String clientCode = "0101";
    /** Where every request goes. The start and the tests point it at the server stand-in. */
    public static String serverUrl = "http://127.0.0.1:8080/";

    /** Menu code to the levels, in the pipe form of ApiHelper.matchesLevel, that don't see it. */
    static final HashMap<String, String> hiddenMenus = new HashMap<>();

    static {
        hiddenMenus.put("2391", "|3|4|");
        hiddenMenus.put("281882", "|3|4|");
        hiddenMenus.put("385153", "|4|");
        hiddenMenus.put("13044", "|1|");
    }

    public setting(Context context) {
    }
}
