/*
 * Runs an order from a service menu in three steps. openMenu sends request 1001m with the menu
 * code on a background thread. showProducts then lists the returned products on the UI thread, in
 * a dialog that also holds a destination field. Finally, order passes the picked product, the
 * typed destination and the whole answer to JadwalTrxActivity. The member row given at
 * construction supplies the id and key for the request.
 */
package helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.JadwalTrxActivity;
import com.quasarix.otoreport.R;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiHelper;
import com.quasarix.otoreport.library.AsyncRequest;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.setting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Orders from a service menu: asks the member's server for the menu's products, lets the member
 * pick one and type the destination, and opens the schedule form for them. Mode "1", the only one
 * this app uses, is the scheduled order.
 */
public class OrderHelper {
    private final Activity activity;
    /**
     * Its idmem and kunci entries sign each request.
     */
    private final HashMap memberRow;

    public OrderHelper(Activity activity, HashMap memberRow, String mode) {
        this.activity = activity;
        this.memberRow = memberRow;
    }

    public void openMenu(String code) {
        new AsyncRequest().execute(() -> requestMenu(code),
                result -> activity.runOnUiThread(() -> showProducts((JSONObject) result)));
    }

    private JSONObject requestMenu(String code) throws Exception {
        String regId = PreferenceManager.getDefaultSharedPreferences(activity).getString("regID", null);
        HashMap<String, String> params = ApiHelper.baseParams("1001m", (String) memberRow.get("idmem"),
                (String) memberRow.get("kunci"), regId);
        // The menu code is sealed under the app's key. baseParams also adds the member id under
        // the member's key.
        params.put("m001", CryptoHelper.encode(new CryptoHelper().encrypt(code, "")));
        return new ApiClient().post(setting.serverUrl, params);
    }

    private void showProducts(JSONObject answer) {
        // A null answer, a missing "0101" or a "0101" that is not an array each lead to the
        // message branch.
        JSONArray products = answer == null ? null : answer.optJSONArray("0101");
        if (products == null || products.length() == 0) {
            String message;
            try {
                // Here "0101" is read as a message sealed under the app's key. When it can't be
                // read, for example on a null answer, the dialog shows text_506.
                message = new String(new CryptoHelper().decrypt(answer.getString("0101"), ""));
            } catch (Exception e) {
                message = activity.getString(R.string.text_506);
            }
            new AlertDialog.Builder(activity).setTitle(R.string.text_30).setMessage(message)
                    .setPositiveButton("OK", null).show();
            return;
        }
        String[] names = new String[products.length()];
        for (int i = 0; i < names.length; i++) {
            JSONObject product = products.optJSONObject(i);
            // Provider name, then product name: bnama "X" and nama "Y" give "X Y". A missing key
            // reads as an empty string.
            names[i] = product.optString("bnama") + " " + product.optString("nama");
        }
        EditText destination = new EditText(activity);
        destination.setHint(R.string.order_destination);
        destination.setInputType(InputType.TYPE_CLASS_PHONE);
        // The destination is read and trimmed when an item is tapped, not when the dialog opens,
        // so a field holding only spaces counts as empty.
        new AlertDialog.Builder(activity).setTitle(R.string.order_title).setView(destination)
                .setItems(names, (dialog, which) -> order(answer, products.optJSONObject(which),
                        destination.getText().toString().trim()))
                .show();
    }

    private void order(JSONObject answer, JSONObject product, String destination) {
        if (destination.equals("")) {
            Toast.makeText(activity, R.string.order_destination_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, JadwalTrxActivity.class);
        intent.putExtra("id", product.optString("kode"));
        intent.putExtra("namaproduk", product.optString("nama"));
        intent.putExtra("namaprovider", product.optString("bnama"));
        intent.putExtra("tujuan", destination);
        // The full answer is passed on as JSON text.
        intent.putExtra("output", answer.toString());
        activity.startActivity(intent);
    }
}
