/*
 * Fetches one transaction's receipt from the member's server and shows it. On a background thread
 * it builds request 1001r from the stored member row's id and key, seals the transaction id under
 * the member's own key and posts it. The JSON answer comes back to the UI thread, where the
 * receipt text is unsealed under the app's key.
 */
package com.quasarix.otoreport;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiHelper;
import com.quasarix.otoreport.library.AsyncRequest;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.setting;

import org.json.JSONObject;

import java.util.HashMap;

/** The receipt of the transaction whose id comes as "kodedata", as the member's server gives it. */
public class StrukTransaksi extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_struk);
        String transactionId = getIntent().getStringExtra("kodedata");
        HashMap member = DatabaseHelper.getInstance(this).getUserDetails();
        String regId = PreferenceManager.getDefaultSharedPreferences(this).getString("regID", null);
        new AsyncRequest().execute(() -> {
            String key = (String) member.get("kunci");
            HashMap<String, String> params = ApiHelper.baseParams("1001r", (String) member.get("idmem"), key, regId);
            // The id is sealed under the member's key, not under the empty key string that
            // baseParams uses for its app-key fields.
            params.put("k001", CryptoHelper.encode(new CryptoHelper().encrypt(transactionId, key)));
            return new ApiClient().post(setting.serverUrl, params);
        }, result -> runOnUiThread(() -> showReceipt((JSONObject) result)));
    }

    /** The receipt, or the answer's error message; text_506 where there is neither. */
    private void showReceipt(JSONObject answer) {
        String text;
        try {
            // Each of these throws here and falls back to text_506: a null answer from a failed
            // post, a missing field, or a field that fails to unseal.
            text = new String(new CryptoHelper().decrypt(answer.getString("0101"), ""));
        } catch (Exception e) {
            text = getString(R.string.text_506);
        }
        ((TextView) findViewById(R.id.textStruk)).setText(text);
    }
}
