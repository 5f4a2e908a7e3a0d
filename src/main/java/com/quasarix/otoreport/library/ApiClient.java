/*
 * Sends one form-encoded POST and reads the whole reply as a JSON object, with any failure along
 * the way returned as null.
 */
package com.quasarix.otoreport.library;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class ApiClient {

    /**
     * Posts the params form-encoded to url and returns the answer's body as JSON, or null when
     * the connection or the body fails.
     */
    public JSONObject post(String url, HashMap params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Object item : params.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                // A null value is sent as an empty field. For example, {a=1, b=null} becomes
                // "a=1&b=", with the pairs in the map's own iteration order.
                Object value = entry.getValue() == null ? "" : entry.getValue();
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value.toString(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect may take up to 15 s and each read up to 30 s before the call fails and
            // returns null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // With the \A delimiter the whole stream is one token, so next() returns the full
            // body.
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                // An empty body gives new JSONObject(""), which throws, so post returns null. An
                // error status returns null the same way, because getInputStream throws.
                return new JSONObject(scanner.hasNext() ? scanner.next() : "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
