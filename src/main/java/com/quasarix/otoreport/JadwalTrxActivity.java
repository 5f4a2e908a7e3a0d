/*
 * Shows the member's scheduled transactions in a paged list, lets the user add, edit, pause,
 * resume or delete a schedule, and hosts a bottom sheet of service tiles. Every server call takes
 * the same path: a builder method shows a progress dialog the user cannot cancel, AsyncRequest
 * runs one of the three inner Callables, and a handler parses the JSON reply. The handler
 * refreshes the cached user row and then, on the UI thread, opens a result, update, logout or
 * error dialog, or passes list data to onResult. onResult pages rows into items. The schedule form
 * writes its choices into activity fields, and JadwalSubmitCallable reads them when the user
 * confirms.
 */
package com.quasarix.otoreport;

import helper.OrderHelper;
import helper.ResultListener;
import helper.ScheduleAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiHelper;
import com.quasarix.otoreport.library.AsyncRequest;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.GlobalVariables;
import com.quasarix.otoreport.library.MenuEntry;
import com.quasarix.otoreport.library.setting;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zendesk.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JadwalTrxActivity extends AppCompatActivity implements ResultListener, AdapterView.OnItemSelectedListener{

    /**
     * Static, so every instance of the activity shares it. JadwalActionCallable and
     * JadwalSubmitCallable store their parsed reply here and return the same object, so it holds
     * the reply of whichever of those two requests finished last. List replies are never stored
     * here.
     */
    static JSONObject lastResponse;
    String memberId;
    /**
     * Filled in onCreate from the "kunci" column of the user row. The action and submit callables
     * pass it to CryptoHelper.encrypt for the values tied to the member: the member id under
     * "1011", the sender, the schedule id and the form values. Device and registration values use
     * the other key argument instead.
     */
    String encryptionKey;
    ScheduleAdapter listAdapter;
    /**
     * Backing list of the ListView, with one HashMap per schedule row plus a "showmore" sentinel
     * row when more pages remain. On each first page onResult creates a new list and a new
     * ScheduleAdapter together, so the two are always replaced as a pair. Later pages only append
     * to the list the attached adapter already holds.
     */
    ArrayList items;
    ListView listView;
    /**
     * User row from DatabaseHelper.getUserDetails(), replaced in onCreate. Its "idmem", "kunci"
     * and "level" values fill memberId, encryptionKey and userLevel, and the whole map is handed
     * to OrderHelper.
     */
    HashMap sessionData = new HashMap();
    DatabaseHelper databaseHelper;
    /**
     * This holds the next offset reported by the last list response ("0110"), or 0 after a response
     * without rows.
     */
    int nextOffset = 0;
    /**
     * This is the offset of the last "showmore" tap. onCreate and every first page reset it to 0.
     */
    int lastShowMoreOffset = 0;
    /**
     * The schedule form dialog built by showTransactionForm; each new form replaces this
     * reference. closeFormDialog, onCloseReload and reloadAfterAlert (for deletes) dismiss
     * whichever form was opened last.
     */
    private AlertDialog dialog;
    /**
     * Behaviour of the bottom sheet that holds the service tiles. Its callback keeps sheetExpanded
     * in step with the sheet's state, and onBackPressed, doOnTouch, the close button and the order
     * menu item change that state.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * The "level" value of the user row. It is wrapped in pipes before ApiHelper.matchesLevel
     * decides which service tiles to hide.
     */
    private String userLevel;
    /**
     * Adapter of the tab strip in the current form. Every showTransactionForm call rebuilds it,
     * and onTabSelected and the mode radio listener share it.
     */
    private OptionAdapter optionAdapter;
    setting settings;
    /**
     * Built once in onCreate and reused by every form. It holds seven labels, and spinner position
     * p stands for the stored weekday value p + 1.
     */
    ArrayAdapter weekdayAdapter;
    /**
     * Holds the labels 1 to 28 only. A stored day-of-month value d is shown at position d - 1, so
     * a value above 28 has no position.
     */
    ArrayAdapter dayOfMonthAdapter;
    /**
     * Each showTransactionForm call rebuilds it so that a picked date lands in that form's date
     * field; showDatePicker hands it to the DatePickerDialog.
     */
    DatePickerDialog.OnDateSetListener dateSetListener;
    /**
     * Display pattern "d MMM yyyy" in Locale.US, used for the form's date field and for
     * selectedDate, which is the value the submit request sends.
     */
    SimpleDateFormat dateFormat;
    /**
     * Formats the default time as zero-padded "HH:mm". Times set from the time pickers use an
     * unpadded "H:m" text instead.
     */
    SimpleDateFormat timeFormat;
    /**
     * Parses the stored schedule time of an existing row, passed in as dateTime; the text must
     * match "yyyy-MM-dd HH:mm:ss".
     */
    SimpleDateFormat serverDateFormat;
    /**
     * The product and order values here are prefilled from intent extras in onCreate and
     * overwritten by each showTransactionForm call. JadwalSubmitCallable reads them and encrypts
     * each one only when it is non-empty.
     */
    private String endUser = "";
    private String qty = "";
    private String titleQty = "";
    private String titleNoEndUser = "";
    String searchText = "";
    private String descNote = "";
    /**
     * The "0101" array of the JSON passed in the "output" extra. onCreate scans it for the entry
     * whose "kode" matches the requested product.
     */
    private JSONArray outputArray;
    /**
     * Opens the service behind a bottom-sheet tile; each openService method passes its tile's code
     * to openMenu.
     */
    OrderHelper orderHelper;
    /**
     * Read once in onCreate from the "pesanalertaktif" preference, defaulting to true. When it is
     * false the broadcast receiver shows no alert dialogs. A change to the preference takes effect
     * only when onCreate runs again.
     */
    boolean alertEnabled;
    /**
     * Created in onResume and unregistered in onPause or onStop. Setting it to null after
     * unregistering makes the second of those two calls do nothing.
     */
    private BroadcastReceiver updateReceiver;
    /**
     * Application object cast to GlobalVariables; onCreate and onResume register this activity
     * with it as the current one.
     */
    GlobalVariables globals;
    /**
     * JadwalListCallable writes the action, params and menu value of the list request it runs into
     * these three fields. notifyResult reads them and passes them to onResult, so the showmore row
     * can repeat the same query at the next offset.
     */
    String listAction;
    String listParams;
    String listMenuValue;
    /**
     * True only while the bottom sheet is expanded, as reported by the sheet callback. While it is
     * true, back presses and touches on the sheet widget collapse the sheet instead of doing their
     * usual work.
     */
    boolean sheetExpanded = false;
    /**
     * MenuEntry objects, each pairing a tile code with its layout. onCreate walks them once to
     * hide the tiles that ApiHelper.matchesLevel flags for the user's level.
     */
    private ArrayList menuItems;
    /**
     * Target of notifyResult. onCreate sets it to this activity right after starting the first
     * list request. notifyResult dereferences it when a reply arrives, so it must be set by then.
     */
    public ResultListener resultListener = null;
    /**
     * The three tab titles. Positions 0, 1 and 2 of the tab strip correspond to tabMode "1", "2"
     * and "3".
     */
    private ArrayList tabTitles = new ArrayList();
    /**
     * Schedule mode, sent as "3010". It is "1" when the date-time radio button is chosen, "2" in
     * tab mode, or the row's "jenis" value when editing; validateAndSubmit accepts only "1" and
     * "2".
     */
    private String scheduleMode = "1";
    /**
     * Formatted date sent under "3110", set by showTransactionForm and setSelectedDate.
     * validateAndSubmit requires it in mode "1".
     */
    private String selectedDate = "";
    /**
     * Selected tab, "1" to "3", sent under "3101". It falls back to "2" whenever a form opens
     * without a stored tab or the user switches to tab mode.
     */
    private String tabMode = "2";
    /**
     * One time value shared by the form's four time fields. Each picker writes its result here, so
     * the time sent under "3011" comes from whichever field was changed last.
     */
    private String selectedTime = "";
    /**
     * Weekday sent under "3001", "1" to "7"; it is set from the row, from the calendar's date or
     * from the weekday spinner.
     */
    private String selectedWeekday = "";
    /**
     * Day of month sent under "3111", "1" to "28"; it is set from the row, from the calendar's
     * date or from the day spinner.
     */
    private String dayOfMonth = "";
    private String actionType = "";
    /**
     * Schedule id for the next request. showTransactionForm sets it (empty for a new schedule),
     * and the pause, resume and delete menu items overwrite it before calling
     * performActionRequest. JadwalSubmitCallable reads whatever value it holds at submit time.
     */
    private String itemId = "";
    private String productCode = "";
    private String destination = "";
    private String productName = "";
    private String providerName = "";
    /**
     * Created with the activity and changed only by setSelectedDate. Its time is therefore the
     * moment the activity was created, with any year, month and day the user has picked.
     * showTransactionForm derives its default date, time, weekday and day of month from it, not
     * from a fresh clock reading.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * JSON parsed from the "output" extra in onCreate; it is used only to reach its "0101" array.
     */
    private JSONObject outputObject = null;

    /**
     * OK handler of showLogoutNotice, reached from code "04" of a list reply. It closes the alert
     * and starts MainActivity with the "logout" extra set to true.
     */
    private void logoutToLogin(DialogInterface di, int which) {
        di.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * OK handler of showResultDialog. Only a delete ("D") also closes the form dialog, and the
     * null check covers the case where no form has been opened. The list then reloads from offset
     * 0 with empty action, params and menu value, so any search filter is dropped.
     */
    private void reloadAfterAlert(String action, DialogInterface di, int which) {
        di.cancel();
        if (action.equals("D") && dialog != null) {
            dialog.dismiss();
        }
        requestSchedules("0", "", "", "");
    }

    /**
     * Replaces the list request's progress dialog with the server's logout message; its only
     * button leads to logoutToLogin.
     */
    private void showLogoutNotice(AlertDialog requestDialog, String title, String message) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_33, (di, which) -> logoutToLogin(di, which))
                .show();
    }

    /**
     * Sends one schedule action for itemId: "A" from the pause item, "N" from resume, and "D"
     * after a delete is confirmed. The user cannot cancel the progress dialog; it stays up until
     * handleActionResponse dismisses it through one of the dialog helpers.
     */
    private void performActionRequest(String actionType, String itemId) {

        AlertDialog pendingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progressbar)
                .create();

        // runOnUiThread runs the call at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(() -> showPendingDialog(pendingDialog));
        AsyncRequest asyncRequest = new AsyncRequest();
        // The callback casts the callable's result to JSONObject, which may be null. It also keeps
        // actionType so the result dialog knows whether to close the form.
        asyncRequest.execute(new JadwalActionCallable(actionType, itemId),
                result -> handleActionResponse(pendingDialog, actionType, (JSONObject) result));
    }

    private static void showPendingDialog(AlertDialog pendingDialog) {
        pendingDialog.show();
    }

    /**
     * OK handler of showLogoutWarning, reached from code "04" of an action reply; it takes the
     * same steps as logoutToLogin.
     */
    private void logoutToMain(DialogInterface di, int which) {
        di.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Replaces the action progress dialog with the server's update prompt, using the decrypted
     * title, message and button text; the button opens the store page through openPlayStorePage.
     */
    private void showUpdatePrompt(AlertDialog updateDialog, String title, String message, String buttonText) {
        updateDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (di, which) -> openPlayStorePage(di, which))
                .show();
    }

    /**
     * Shows the decrypted logout title and message of an action reply; its button leads to
     * logoutToMain.
     */
    private void showLogoutWarning(AlertDialog pendingDialog, String title, String message) {
        pendingDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_33, (di, which) -> logoutToMain(di, which))
                .show();
    }

    /**
     * Error dialog for action replies that carry no balance. Its only button closes it and leaves
     * the list and the form as they are.
     */
    private void showErrorWarning(AlertDialog pendingDialog, String message) {
        pendingDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_30)
                .setMessage(message)
                .setPositiveButton("OK", (di, which) -> closeDialogOnAction(di, which))
                .show();
    }

    private static void closeDialogOnAction(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Routes an action reply to one dialog, testing in a fixed order. A reply with a status and a
     * balance updates the cached user row and then branches on the status. Otherwise a reply with
     * "0101", "0102" and "0103" is an update prompt. Otherwise code "04" with "0101" and "0102"
     * logs the user out, and anything else becomes an error dialog. All UI work is posted with
     * runOnUiThread, and any exception, including a decryption error, is only printed.
     */
    private void handleActionResponse(AlertDialog pendingDialog, String action, JSONObject response) {

        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            // JSONObject.isNull is also true for a missing key, so this branch needs "saldo"
            // present and non-null. If "0001" is absent, getString throws JSONException and
            // control goes to the outer catch.
            if (response != null && response.getString("0001") != null && !response.isNull("saldo")) {
                databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                // All six values must be present, or getString throws before any dialog is chosen.
                // DatabaseUtils.sqlEscapeString quotes each value and doubles embedded single
                // quotes before it is joined into the column list for the "user" table. The final
                // "1" is passed to updateTable as given.
                databaseHelper.updateTable("user", "level=" + DatabaseUtils.sqlEscapeString(response.getString("level")) + "," +
                        " saldo=" + DatabaseUtils.sqlEscapeString(response.getString("saldo")) + "," +
                        " komisi=" + DatabaseUtils.sqlEscapeString(response.getString("komisi")) + "," +
                        " poin=" + DatabaseUtils.sqlEscapeString(response.getString("poin")) + "," +
                        " nama=" + DatabaseUtils.sqlEscapeString(response.getString("nama")) + "," +
                        " flashnews=" + DatabaseUtils.sqlEscapeString(response.getString("flashnews")), "1");
                // The status picks the dialog. "00" shows the decrypted "0101" as message and
                // "1001" as title. "01" shows "0101", or the text_506 resource when "0101" is
                // null.
                switch (response.getString("0001")) {
                    case "00":
                        try {
                            // decrypt returns bytes, which new String turns into text using the
                            // platform default charset.
                            final String message1 = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            final String title = new String(cryptoHelper.decrypt(response.getString("1001"), ""));
                            runOnUiThread(() -> showResultDialog(pendingDialog, message1, title, action));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                    case "01":
                        try {
                            final String message2;
                            if (!response.isNull("0101")) {
                                message2 = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            } else {
                                message2 = getApplicationContext().getString(R.string.text_506);
                            }
                            runOnUiThread(() -> showErrorInfo(pendingDialog, message2));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        break;
                }
            } else if (response != null && (!response.isNull("0101") && !response.isNull("0102") && !response.isNull("0103"))) {
                final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                final String buttonText = new String(cryptoHelper.decrypt(response.getString("0103"), ""));
                runOnUiThread(() -> showUpdatePrompt(pendingDialog, title, message, buttonText));
            } else {
                // Needs "0001", "0101" and "0102". Code "04" is a forced logout; any other code
                // shows the decrypted "0101" as the error text.
                if (response != null && !response.isNull("0001") && (!response.isNull("0101") && !response.isNull("0102"))) {
                    switch (response.getString("0001")) {
                        case "04":
                            final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                            runOnUiThread(() -> showLogoutWarning(pendingDialog, title, message));
                            break;
                        default:
                            final String errorMessage = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            runOnUiThread(() -> showErrorWarning(pendingDialog, errorMessage));
                            break;
                    }
                } else {
                    // Last fallback, also taken for a null reply: the decrypted "0101" when it is
                    // present, otherwise the text_506 resource.
                    final String message;
                    if (response != null && !response.isNull("0101")) {
                        message = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                    } else {
                        message = getApplicationContext().getString(R.string.text_506);
                    }
                    runOnUiThread(() -> showErrorWarning(pendingDialog, message));
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Button handler of showUpdateDialog. It tries the market: scheme first. When nothing can open
     * that, startActivity throws ActivityNotFoundException, and the store's web page for the same
     * package is opened instead.
     */
    private void openPlayStore(DialogInterface di, int which) {
        di.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Same steps as openPlayStore; this method is the button handler of showUpdatePrompt.
     */
    private void openPlayStorePage(DialogInterface di, int which) {
        di.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Success dialog for a saved schedule; OK goes to onCloseReload, which also closes the form.
     */
    private void showSuccessDialog(AlertDialog pendingDialog, String title, String message) {
        pendingDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (di, which) -> onCloseReload(di, which))
                .show();
    }

    /**
     * Closes the alert and the form dialog, then reloads the first page with no filter. dialog is
     * set here, because the success path starts only from a form's save button.
     */
    private void onCloseReload(DialogInterface di, int which) {
        di.cancel();
        dialog.dismiss();
        requestSchedules("0", "", "", "");
    }

    /**
     * Error dialog for an action reply with code "01"; its only button closes it.
     */
    private void showErrorInfo(AlertDialog pendingDialog, String message) {
        pendingDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_30)
                .setMessage(message)
                .setPositiveButton("OK", (di, which) -> closeDialogOnPress(di, which))
                .show();
    }

    private static void closeDialogOnPress(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Negative button of the delete confirmation: nothing is sent and the row stays as it is.
     */
    private static void closeDialogOnConfirm(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Turns one list reply into rows. A valid reply carries the rows under "0101", the total under
     * "1001", the next offset under "0110" and help text under "0111"; an invalid or empty reply
     * clears the list and shows text_547. A showmore sentinel is appended when rows remain. The
     * click listeners are bound again with this request's action, params and menu value, so the
     * sentinel fetches the next page of the same query.
     */
    @Override
    public void onResult(JSONObject result, String action, String params, String menuValue) {
        // Stays 0 unless the reply is valid, which keeps the showmore check below false for empty
        // and failed replies.
        int pageTotal = 0;
        try {

            String helpText;
            ApiHelper apiHelper = new ApiHelper();
            // ApiHelper.isValid looks at "0101" as a raw string; together with a positive "1001"
            // this marks a reply that has rows.
            if (apiHelper.isValid(result.getString("0101")) && result.getInt("1001") > 0) {
                helpText = result.getString("0111");
                pageTotal = result.getInt("1001");
                nextOffset = result.getInt("0110");
                ((TextView) findViewById(R.id.textViewBantuan)).setText(helpText);

                // A next offset of 20 or less counts as a first page: a new list and adapter
                // replace the old ones and lastShowMoreOffset is reset. Example: a reply with
                // "0110" = 20 and "1001" = 45 starts a new list, and a showmore reply with "0110"
                // = 40 appends to it.
                if (nextOffset <= 20) {
                    items = new ArrayList();
                    listAdapter = new ScheduleAdapter(this, items);
                    lastShowMoreOffset = 0;
                }

                // Each row keeps the server fields under the keys the popup handlers read.
                // "infotujuan" is stored twice, as "keterangan" and as "pesancp"; "pesancp" is the
                // text the copy menu item puts on the clipboard. A missing field throws
                // JSONException and ends the loop, and the rows added so far stay in the list.
                JSONArray pageArray = result.getJSONArray("0101");
                if (pageArray.length() > 0) {
                    for (int i = 0; i < pageArray.length(); i++) {
                        JSONObject Obj = pageArray.getJSONObject(i);
                        HashMap map = new HashMap();
                        map.put("iddata", Obj.getString("id"));
                        map.put("kodereseller", Obj.getString("kode_reseller"));
                        map.put("keterangan", Obj.getString("infotujuan"));
                        map.put("pesancp", Obj.getString("infotujuan"));
                        map.put("jenisjadwal", Obj.getString("jenistxt"));
                        map.put("waktujadwal", Obj.getString("infowaktu"));
                        map.put("jenis", Obj.getString("jenis"));
                        map.put("frekuensi", Obj.getString("frekuensi"));
                        map.put("tanggal", Obj.getString("tanggal"));
                        map.put("tgl", Obj.getString("tgl"));
                        map.put("hari", Obj.getString("hari"));
                        map.put("status", Obj.getString("status"));
                        map.put("kodeproduk", Obj.getString("kodeproduk"));
                        map.put("tujuan", Obj.getString("tujuan"));
                        map.put("qty", Obj.getString("qty"));
                        map.put("enduser", Obj.getString("enduser"));
                        map.put("namaproduk", Obj.getString("namaproduk"));
                        map.put("namaprovider", Obj.getString("namaprovider"));
                        map.put("descnotujuan", Obj.getString("descnotujuan"));
                        map.put("textnoenduser", Obj.getString("textnoenduser"));
                        map.put("textqty", Obj.getString("textqty"));
                        items.add(map);
                    }
                }
            } else {
                // Invalid or empty reply: nextOffset becomes 0, so the check at the end treats the
                // reply as a first page and attaches the empty adapter.
                nextOffset = 0;
                items = new ArrayList();
                listAdapter = new ScheduleAdapter(this, items);
                ((TextView) findViewById(R.id.textViewBantuan)).setText(getString(R.string.text_547));
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Looked up again on each reply; the listeners set below replace those set for the
        // previous reply.
        listView = (ListView) findViewById(R.id.listViewLog);

        // menampilkan showmore
        if (nextOffset > 0 && nextOffset < pageTotal) {
            // Sentinel row: it carries the same keys as a real row, all empty except "iddata" =
            // "showmore" and the text_577 label under "jenisjadwal". The extra "keterangan2" key
            // appears only in this row.
            HashMap map = new HashMap();
            map.put("iddata", "showmore");
            map.put("kodereseller", "");
            map.put("keterangan", "");
            map.put("keterangan2", "");
            map.put("pesancp", "");
            map.put("jenisjadwal", getString(R.string.text_577));
            map.put("waktujadwal", "");
            map.put("jenis", "");
            map.put("frekuensi", "");
            map.put("tanggal", "");
            map.put("tgl", "");
            map.put("hari", "");
            map.put("status", "");
            map.put("kodeproduk", "");
            map.put("tujuan", "");
            map.put("qty", "");
            map.put("enduser", "");
            map.put("namaproduk", "");
            map.put("namaprovider", "");
            map.put("descnotujuan", "");
            map.put("textnoenduser", "");
            map.put("textqty", "");
            items.add(map);
        }

        // On a first page the new adapter is attached only at the end of this method. This
        // notification therefore matters for later pages, where rows were appended to the list
        // that is already attached.
        listAdapter.notifyDataSetChanged();

        // A long press copies the text of the row's textView6 to the clipboard under the label
        // "dikopi" and confirms with a toast.
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
                TextView descriptionView = (TextView) view.findViewById(R.id.textView6);
                String selected = descriptionView.getText().toString();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("dikopi", selected);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), selected + " " + getApplicationContext().getString(R.string.text_400), Toast.LENGTH_SHORT).show();
            return true;
        });


        // Tap handler. The sentinel is recognised by the text "showmore" in the row's
        // textViewHistoriTitle view; any other row opens a popup whose menu depends on the row's
        // "status".
        listView.setOnItemClickListener((parent, view, position, id) -> {
                String itemTitle = ((TextView) view.findViewById(R.id.textViewHistoriTitle)).getText().toString();
                HashMap getData = (HashMap) items.get(position);
                if (itemTitle.equals("showmore")) {
                    // Requests the next page with the same action, params and menu value as the
                    // reply that built this list.
                    requestSchedules(Integer.toString(nextOffset), action, params, menuValue);
                    // The request is asynchronous, so the sentinel is removed now, before the new
                    // rows arrive, and the response may append a fresh one. lastShowMoreOffset
                    // records the offset of the previous tap, so a second tap on the same offset
                    // does not remove another row.
                    if (lastShowMoreOffset != nextOffset) {
                        items.remove(position);
                    }
                    lastShowMoreOffset = nextOffset;
                    listAdapter.notifyDataSetChanged();
                } else {
                    TextView popupAnchor = (TextView) view.findViewById(R.id.textViewHistoriRef);
                    final PopupMenu actionPopup = new PopupMenu(getApplicationContext(), popupAnchor);
                    // Status "9" uses the schedule_removed menu, "1" the schedule_paused menu, and
                    // any other status the full schedule_popup menu. Which items each menu offers
                    // is set by those menu resources.
                    if (((String) getData.get("status")).equals("9")) {
                        actionPopup.getMenuInflater().inflate(R.menu.schedule_removed, actionPopup.getMenu());
                    } else if (((String) getData.get("status")).equals("1")) {
                        actionPopup.getMenuInflater().inflate(R.menu.schedule_paused, actionPopup.getMenu());
                    } else {
                        actionPopup.getMenuInflater().inflate(R.menu.schedule_popup, actionPopup.getMenu());
                    }
                    actionPopup.show();
                    actionPopup.setOnMenuItemClickListener(item -> {
                            switch (item.getItemId()) {
                                case R.id.menu_change_item:
                                    // Opens the edit form with the row's values. The last five
                                    // arguments map "jenis" to mode, "frekuensi" to tab, "tanggal"
                                    // to dateTime, "tgl" to repeatDay and "hari" to weekday. A
                                    // non-empty "jenis" makes the form an edit of "iddata".
                                    showTransactionForm((String) getData.get("iddata"), (String) getData.get("kodeproduk"), (String) getData.get("namaprovider"), (String) getData.get("namaproduk"),
                                            (String) getData.get("tujuan"), (String) getData.get("qty"), (String) getData.get("enduser"), (String) getData.get("descnotujuan"), (String) getData.get("textqty"), (String) getData.get("textnoenduser"), (String) getData.get("jenis"), (String) getData.get("frekuensi"), (String) getData.get("tanggal"), (String) getData.get("tgl"), (String) getData.get("hari"));
                                    return true;

                                // Asks for confirmation first; only the positive button reaches
                                // confirmDelete and sends "D".
                                case R.id.menu_delete_item:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                    builder.setTitle(R.string.text_445);
                                    builder.setMessage(R.string.text_022);
                                    builder.setPositiveButton(R.string.text_132, (di, which) -> confirmDelete(getData, di, which));
                                    builder.setNegativeButton(R.string.text_92, (di, which) -> closeDialogOnConfirm(di, which));
                                    builder.show();
                                    return true;

                                // Pause sends action "A" for the row and overwrites the itemId
                                // field on the way.
                                case R.id.menu_pause_item:
                                    itemId = (String) getData.get("iddata");
                                    performActionRequest("A", itemId);
                                    return true;

                                // Resume sends action "N" for the row, overwriting itemId in the
                                // same way.
                                case R.id.menu_resume_item:
                                    itemId = (String) getData.get("iddata");
                                    performActionRequest("N", itemId);
                                    return true;

                                // Copies the row's "pesancp" value, which is its "infotujuan",
                                // instead of the textView6 text that the long press copies.
                                case R.id.menu_copy_item:
                                    String selected = (String) getData.get("pesancp");
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("dikopi", selected);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(getApplicationContext(), selected + " " + getApplicationContext().getString(R.string.text_401), Toast.LENGTH_SHORT).show();
                                    return true;

                                default:
                                    break;
                            }
                            // Returning true marks every tap as handled, including menu items with
                            // no case here.
                            return true;
                    });
                }
        });

        // Later pages keep the attached adapter and only notify it, because setAdapter rebuilds
        // the list and scrolls it back to the top.
        if (nextOffset <= 20) {
            listView.setAdapter(listAdapter);
        }
    }

    /**
     * Request for one schedule action. As an inner class it reads the activity's encryptionKey and
     * context, and it writes databaseHelper and lastResponse. It gathers the member id, sender and
     * registration id, adds the cell location when allowed, encrypts the values and posts the map
     * to setting.serverUrl through ApiClient.
     */
    class JadwalActionCallable implements Callable {
        private String scheduleId;
        private String action;

        /**
         * Callers pass (actionType, itemId): the action code is sent as "0101" and the item id as
         * "k001".
         */
        public JadwalActionCallable(String action, String scheduleId) {
            this.action = action;
            this.scheduleId = scheduleId;
        }

        @Override
        public JSONObject call() {
            ApiClient apiClient = new ApiClient();
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            HashMap dataMem = databaseHelper.getUserDetails();
            // The user row must hold "idmem" and "pengirim"; toString on a missing value throws
            // NullPointerException.
            String memId = dataMem.get("idmem").toString();
            String sender = dataMem.get("pengirim").toString();
            // Registration id stored under "regID" in the default preferences; it is null when
            // none has been saved.
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);

            String mcc;
            String mnc;
            int cid = 0;
            int lac = 0;
            // The cell is read only when ACCESS_COARSE_LOCATION and READ_PHONE_STATE are both
            // granted, the phone is GSM, an operator string exists and a cell location is
            // reported. Every other path leaves cid and lac at 0 and mcc and mnc empty.
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                if (permission == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        String networkOperator = tel.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            // The cast to GsmCellLocation happens only inside the GSM phone-type
                            // check.
                            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();
                            if (location != null) {

                                cid = location.getCid();
                                // The mask keeps the low 16 bits, so the value is never negative:
                                // an unknown area reported as -1 becomes 65535.
                                lac = location.getLac() & 0xffff;
                                // getNetworkOperator returns the MCC followed by the MNC. A
                                // five-digit string splits into a 3-digit MCC and a 2-digit MNC,
                                // and a string shorter than 3 characters leaves both empty.
                                if (networkOperator.length() >= 3) {
                                    mcc = networkOperator.substring(0, 3);
                                    mnc = networkOperator.substring(3);
                                } else {
                                    mcc = "";
                                    mnc = "";
                                }
                            } else {
                                mcc = "";
                                mnc = "";
                            }

                        } else {
                            mcc = "";
                            mnc = "";
                        }
                    } else {
                        mcc = "";
                        mnc = "";
                    }
                } else {
                    mcc = "";
                    mnc = "";
                }
            } else {
                mcc = "";
                mnc = "";
            }

            // cid and lac always become non-empty decimal strings ("0" included), so the emptiness
            // checks below always pass for them.
            String strCID = Integer.toString(cid);
            String strLAC = Integer.toString(lac);

            HashMap params = new HashMap();
            String encryptedTempMemId = "";
            String encryptedMemId = "";
            String encryptedSenderName = "";
            String encryptedRegId = "";
            String encryptedAction = "";
            String encryptedItemId = "";
            CryptoHelper crypt = new CryptoHelper();
            // All encryptions share one try block. An exception is printed, and the values not yet
            // reached keep what they held before.
            try {
                // enkripsi request
                encryptedTempMemId = CryptoHelper.encode( crypt.encrypt(memId,""));
                encryptedMemId = CryptoHelper.encode( crypt.encrypt(memId,encryptionKey));
                encryptedRegId = CryptoHelper.encode( crypt.encrypt(regId,""));
                // Optional values are encrypted only when non-empty; an empty one is sent as an
                // empty string.
                if (sender != null && !sender.equals("")) {
                    encryptedSenderName = CryptoHelper.encode( crypt.encrypt(sender,encryptionKey));
                }

                if (scheduleId != null && !scheduleId.equals("")) {
                    encryptedItemId = CryptoHelper.encode( crypt.encrypt(scheduleId,encryptionKey));
                }

                if (action != null && !action.equals("")) {
                    encryptedAction = CryptoHelper.encode( crypt.encrypt(action,encryptionKey));
                }

                if (strCID != null && !strCID.equals("")) {
                    strCID = CryptoHelper.encode( crypt.encrypt(strCID,""));
                }
                if (strLAC != null && !strLAC.equals("")) {
                    strLAC = CryptoHelper.encode( crypt.encrypt(strLAC,""));
                }
                if (mcc != null && !mcc.equals("")) {
                    mcc = CryptoHelper.encode( crypt.encrypt(mcc,""));
                }
                if (mnc != null && !mnc.equals("")) {
                    mnc = CryptoHelper.encode( crypt.encrypt(mnc,""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Request map with fixed keys. "D0001" is "1001s" here and "1001j" in the submit
            // request. The client values come from setting, and the "V1001" to "V1003" constants
            // are the same in both requests.
            params.put("D0001","1001s");
            params.put("1001", encryptedTempMemId);
            params.put("1011", encryptedMemId);
            params.put("1110", encryptedSenderName);
            params.put("0101", encryptedAction);
            params.put("k001", encryptedItemId);
            params.put("1111", encryptedRegId);
            params.put("2020", strCID);
            params.put("2121", strLAC);
            params.put("2222", mcc);
            params.put("1212", mnc);
            params.put("K0101", setting.clientKey);
            params.put("N0101", setting.clientName);
            params.put("N0111", setting.clientCode);
            params.put("V1001", "10");
            params.put("V1002", "942");
            params.put("V1003", "1");
            // The reply is stored in the static lastResponse and returned. handleActionResponse
            // treats a null reply through its last fallback, which shows text_506.
            lastResponse = apiClient.post(setting.serverUrl, params);
            return lastResponse;
        }
    }

    /**
     * Starts a list request: it shows a progress dialog and runs JadwalListCallable with the four
     * query values, and handleResponse dismisses the dialog.
     */
    private void sendScheduleRequest(ArrayList queryValues) {
        AlertDialog pendingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progressbar)
                .create();

        runOnUiThread(() -> showPendingDialog(pendingDialog));
        AsyncRequest asyncRequest = new AsyncRequest();
        asyncRequest.execute(new JadwalListCallable(queryValues),
                result -> handleResponse(pendingDialog, (JSONObject) result));
    }

    /**
     * Sends the current form state. It takes no arguments because JadwalSubmitCallable reads every
     * value from the activity fields when it runs, so those fields must keep their values between
     * confirmation and the request.
     */
    private void sendSubmitRequest() {
        AlertDialog pendingDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progressbar)
                .create();

        runOnUiThread(() -> showRequestDialog(pendingDialog));
        AsyncRequest asyncRequest = new AsyncRequest();
        asyncRequest.execute(new JadwalSubmitCallable(),
                result -> handleTransactionResponse(pendingDialog, (JSONObject) result));
    }

    private static void showRequestDialog(AlertDialog requestDialog) {
        requestDialog.show();
    }

    /**
     * List request for one page. It copies the query's action, params and menu value into activity
     * fields before sending; that is how notifyResult later hands them to onResult.
     */
    class JadwalListCallable implements Callable {
        private ArrayList queryValues;

        public JadwalListCallable(ArrayList queryValues) {
            this.queryValues = queryValues;
        }

        @Override
        public JSONObject call() {
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            HashMap dataMem = databaseHelper.getUserDetails();
            String memId = dataMem.get("idmem").toString();
            ApiHelper api = new ApiHelper();
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);
            // queryValues holds, in order, the offset, action, params and menu value, as packed by
            // requestSchedules.
            listAction = (String) queryValues.get(1);
            listParams = (String) queryValues.get(2);
            listMenuValue = (String) queryValues.get(3);
            String mcc;
            String mnc;
            int cid = 0;
            int lac = 0;
            // Same permission, GSM and operator checks as in JadwalActionCallable.
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                if (permission == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        String networkOperator = tel.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();
                            if (location != null) {

                                cid = location.getCid();
                                lac = location.getLac() & 0xffff;
                                if (networkOperator.length() >= 3) {
                                    mcc = networkOperator.substring(0, 3);
                                    mnc = networkOperator.substring(3);
                                } else {
                                    mcc = "";
                                    mnc = "";
                                }
                            } else {
                                mcc = "";
                                mnc = "";
                            }

                        } else {
                            mcc = "";
                            mnc = "";
                        }
                    } else {
                            mcc = "";
                            mnc = "";
                    }
                } else {
                        mcc = "";
                        mnc = "";
                }
            } else {
                mcc = "";
                mnc = "";
            }

            String strCID = Integer.toString(cid);
            String strLAC = Integer.toString(lac);

            // Unlike the other two callables, this one passes the member id, registration id and
            // location values to ApiHelper.requestList as plain strings. It also passes the fixed
            // "jdwl" argument and the offset from index 0.
            JSONObject resultValue = api.requestList(memId, regId, "jdwl", (String) queryValues.get(0),
                    listAction, listParams, listMenuValue, strCID, strLAC, mcc, mnc);

            return resultValue;
        }
    }

    /**
     * Runs a first-page request with "tujuan=" plus the query in the action slot; an empty query
     * sends nothing.
     */
    private void searchDestination(String query) {
        if (!query.equals("")) {
            requestSchedules("0", "tujuan="+query,"","");
        }
    }

    /**
     * Single entry point for list requests. The four values are packed in the order
     * JadwalListCallable reads them by index. p is the offset: "0" for a first page, or the
     * reply's "0110" value for the next page.
     */
    public void requestSchedules(String p, String action, String params, String menuValue) {
        ArrayList queryValues = new ArrayList();
        queryValues.add(p);
        queryValues.add(action);
        queryValues.add(params);
        queryValues.add(menuValue);
        sendScheduleRequest(queryValues);
    }

    /**
     * Builds and posts the save request for a new or edited schedule from the activity's form
     * fields. It sends the same member, registration and cell-location values as an action
     * request.
     */
    class JadwalSubmitCallable implements Callable {

        @Override
        public JSONObject call() {
            ApiClient apiClient = new ApiClient();
            databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            HashMap dataMem = databaseHelper.getUserDetails();
            String memId = dataMem.get("idmem").toString();
            String sender = dataMem.get("pengirim").toString();
            String regId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("regID", null);

            String mcc;
            String mnc;
            int cid = 0;
            int lac = 0;
            // Same permission and GSM checks as the other callables; when they fail, the location
            // values stay 0 and empty.
            int permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                permission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
                if (permission == PackageManager.PERMISSION_GRANTED) {

                    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tel.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                        String networkOperator = tel.getNetworkOperator();
                        if (networkOperator != null && !networkOperator.equals("")) {
                            GsmCellLocation location = (GsmCellLocation) tel.getCellLocation();
                            if (location != null) {

                                cid = location.getCid();
                                lac = location.getLac() & 0xffff;
                                if (networkOperator.length() >= 3) {
                                    mcc = networkOperator.substring(0, 3);
                                    mnc = networkOperator.substring(3);
                                } else {
                                    mcc = "";
                                    mnc = "";
                                }
                            } else {
                                mcc = "";
                                mnc = "";
                            }

                        } else {
                            mcc = "";
                            mnc = "";
                        }
                    } else {
                        mcc = "";
                        mnc = "";
                    }
                } else {
                    mcc = "";
                    mnc = "";
                }
            } else {
                mcc = "";
                mnc = "";
            }

            String strCID = Integer.toString(cid);
            String strLAC = Integer.toString(lac);

            HashMap params = new HashMap();
            String encryptedMemId = "";
            String encryptedSenderName = "";
            String encryptedRegId = "";
            String encryptedItemId = "";
            String encryptedProductCode = "";
            String encryptedTempMemId = "";
            String encryptedDestination = "";
            String encryptedQuantity = "";
            String encryptedEndUser = "";
            String encryptedDescNote = "";
            String encryptedTitleNoEndUser = "";
            String encryptedTitleQty = "";
            String encryptedDateValue = "";
            String encryptedTabMode = "";
            String encryptedSelectedTime = "";
            String encryptedSelectedWeekday = "";
            String encryptedDayOfMonth = "";

            CryptoHelper crypt = new CryptoHelper();
            try {
                // enkripsi request
                encryptedTempMemId = CryptoHelper.encode( crypt.encrypt(memId,""));
                encryptedMemId = CryptoHelper.encode( crypt.encrypt(memId,encryptionKey));
                encryptedRegId = CryptoHelper.encode( crypt.encrypt(regId,""));
                if (sender != null && !sender.equals("")) {
                    encryptedSenderName = CryptoHelper.encode( crypt.encrypt(sender,encryptionKey));
                }

                // itemId is empty for a new schedule, so "k001" goes out empty; for an edit it
                // carries the row's id.
                if (itemId != null && !itemId.equals("")) {
                    encryptedItemId = CryptoHelper.encode( crypt.encrypt(itemId,encryptionKey));
                }

                if (productCode != null && !productCode.equals("")) {
                    encryptedProductCode = CryptoHelper.encode( crypt.encrypt(productCode,encryptionKey));
                }
                if (destination != null && !destination.equals("")) {
                    encryptedDestination = CryptoHelper.encode( crypt.encrypt(destination,encryptionKey));
                }
                if (endUser != null && !endUser.equals("")) {
                    encryptedEndUser = CryptoHelper.encode( crypt.encrypt(endUser,encryptionKey));
                }
                if (qty != null && !qty.equals("")) {
                    encryptedQuantity = CryptoHelper.encode( crypt.encrypt(qty,encryptionKey));
                }
                if (descNote != null && !descNote.equals("")) {
                    encryptedDescNote = CryptoHelper.encode( crypt.encrypt(descNote,encryptionKey));
                }
                if (titleNoEndUser != null && !titleNoEndUser.equals("")) {
                    encryptedTitleNoEndUser = CryptoHelper.encode( crypt.encrypt(titleNoEndUser,encryptionKey));
                }
                if (titleQty != null && !titleQty.equals("")) {
                    encryptedTitleQty = CryptoHelper.encode( crypt.encrypt(titleQty,encryptionKey));
                }
                // selectedDate has the pattern "d MMM yyyy", and selectedTime is "HH:mm" by
                // default or unpadded "H:m" after a picker change. They are encrypted as those
                // display strings.
                if (selectedDate != null && !selectedDate.equals("")) {
                    encryptedDateValue = CryptoHelper.encode( crypt.encrypt(selectedDate,encryptionKey));
                }
                if (tabMode != null && !tabMode.equals("")) {
                    encryptedTabMode = CryptoHelper.encode( crypt.encrypt(tabMode,encryptionKey));
                }
                if (selectedTime != null && !selectedTime.equals("")) {
                    encryptedSelectedTime = CryptoHelper.encode( crypt.encrypt(selectedTime,encryptionKey));
                }
                if (selectedWeekday != null && !selectedWeekday.equals("")) {
                    encryptedSelectedWeekday = CryptoHelper.encode( crypt.encrypt(selectedWeekday,encryptionKey));
                }
                if (dayOfMonth != null && !dayOfMonth.equals("")) {
                    encryptedDayOfMonth = CryptoHelper.encode( crypt.encrypt(dayOfMonth,encryptionKey));
                }
                if (strCID != null && !strCID.equals("")) {
                    strCID = CryptoHelper.encode( crypt.encrypt(strCID,""));
                }
                if (strLAC != null && !strLAC.equals("")) {
                    strLAC = CryptoHelper.encode( crypt.encrypt(strLAC,""));
                }
                if (mcc != null && !mcc.equals("")) {
                    mcc = CryptoHelper.encode( crypt.encrypt(mcc,""));
                }
                if (mnc != null && !mnc.equals("")) {
                    mnc = CryptoHelper.encode( crypt.encrypt(mnc,""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Same fixed keys as an action request plus the form values. The schedule fields are
            // filled whatever the mode, so a tab-mode save still carries the date, weekday and day
            // of month held in the fields.
            params.put("D0001","1001j");
            params.put("1001", encryptedTempMemId);
            params.put("1011", encryptedMemId);
            params.put("1110", encryptedSenderName);
            // actionType ("B" new, "E" edit) and scheduleMode go out as plain values. The form
            // values are encrypted with the member key only when they are non-empty.
            params.put("j101", actionType);
            params.put("1101", encryptedProductCode);
            params.put("0101", encryptedDestination);
            params.put("1010", encryptedEndUser);
            params.put("0100", encryptedQuantity);
            params.put("k001", encryptedItemId);
            params.put("3010", scheduleMode);
            params.put("3110", encryptedDateValue);
            params.put("3101", encryptedTabMode);
            params.put("3011", encryptedSelectedTime);
            params.put("3001", encryptedSelectedWeekday);
            params.put("3111", encryptedDayOfMonth);
            params.put("4001", encryptedDescNote);
            params.put("4010", encryptedTitleNoEndUser);
            params.put("4110", encryptedTitleQty);
            params.put("1111", encryptedRegId);
            params.put("2020", strCID);
            params.put("2121", strLAC);
            params.put("2222", mcc);
            params.put("1212", mnc);
            params.put("K0101", setting.clientKey);
            params.put("N0101", setting.clientName);
            params.put("N0111", setting.clientCode);
            params.put("V1001", "10");
            params.put("V1002", "942");
            params.put("V1003", "1");
            // Stored in lastResponse and handled by handleTransactionResponse; a null reply ends
            // in its text_506 error fallback.
            lastResponse = apiClient.post(setting.serverUrl, params);
            return lastResponse;
        }
    }

    /**
     * Positive button of the delete confirmation: it stores the row id and sends action "D". The
     * list reloads after the result dialog.
     */
    private void confirmDelete(HashMap getData, DialogInterface di, int which) {
        itemId = (String) getData.get("iddata");
        performActionRequest("D", itemId);
    }

    /**
     * OK handler of showLogoutAlert, reached from code "04" of a submit reply; it takes the same
     * steps as logoutToLogin.
     */
    private void logoutToHome(DialogInterface di, int which) {
        di.cancel();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("logout", true);
        startActivity(intent);
    }

    /**
     * Replaces the submit progress dialog with the server's logout message.
     */
    private void showLogoutAlert(AlertDialog requestDialog, String title, String message) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_33, (di, which) -> logoutToHome(di, which))
                .show();
    }

    /**
     * Handles a list reply. A reply with a status and a balance refreshes the cached user row and
     * goes to onResult whatever the status value; onResult's own validity check then decides
     * between rows and an empty list. Without a balance, the update prompt and the "04" logout are
     * handled as in the other handlers. Every other case, a null reply included, shows
     * showSessionEndDialog.
     */
    private void handleResponse(AlertDialog pendingDialog, JSONObject response) {
        CryptoHelper cryptoHelper = new CryptoHelper();
        try {
            if (response != null && response.getString("0001") != null && !response.isNull("saldo")) {
                databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                databaseHelper.updateTable("user", "level=" + DatabaseUtils.sqlEscapeString(response.getString("level")) + "," +
                        " saldo=" + DatabaseUtils.sqlEscapeString(response.getString("saldo")) + "," +
                        " komisi=" + DatabaseUtils.sqlEscapeString(response.getString("komisi")) + "," +
                        " poin=" + DatabaseUtils.sqlEscapeString(response.getString("poin")) + "," +
                        " nama=" + DatabaseUtils.sqlEscapeString(response.getString("nama")) + "," +
                        " flashnews=" + DatabaseUtils.sqlEscapeString(response.getString("flashnews")), "1");

                // notifyResult runs through runOnUiThread because onResult changes views.
                runOnUiThread(() -> notifyResult(pendingDialog, response));
            } else if (response != null && (!response.isNull("0101") && !response.isNull("0102") && !response.isNull("0103"))) {
                final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                final String buttonText = new String(cryptoHelper.decrypt(response.getString("0103"), ""));
                runOnUiThread(() -> showUpdateNotice(pendingDialog, title, message, buttonText));
            } else {
                if (response != null && !response.isNull("0001") && (!response.isNull("0101") && !response.isNull("0102"))) {
                    switch (response.getString("0001")) {
                        case "04":
                            final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                            runOnUiThread(() -> showLogoutNotice(pendingDialog, title, message));
                            break;
                        default:
                            // Unlike the action and submit handlers, a list reply with another
                            // code shows the fixed session-end dialog instead of the server's
                            // text.
                            runOnUiThread(() -> showSessionEndDialog(pendingDialog));
                            break;
                    }
                } else {
                    runOnUiThread(() -> showSessionEndDialog(pendingDialog));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the progress dialog before the list is built. The query context comes from the fields
     * JadwalListCallable filled.
     */
    private void notifyResult(AlertDialog pendingDialog, JSONObject result) {
        pendingDialog.dismiss();
        resultListener.onResult(result, listAction, listParams, listMenuValue);
    }

    /**
     * Sets MainActivity.reloadFlag to true and then starts MainActivity; goToMainMenu and
     * onBackPressed use the same pair of steps.
     */
    private void goToMainMenuOnClick(DialogInterface di, int which) {
        di.cancel();
        MainActivity.reloadFlag.setValue(true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Fallback dialog for list replies that are neither data nor an update or logout notice; its
     * only button returns to MainActivity.
     */
    private void showSessionEndDialog(AlertDialog pendingDialog) {
        pendingDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_304)
                .setMessage(R.string.text_506)
                .setPositiveButton(R.string.text_68, (di, which) -> goToMainMenuOnClick(di, which))
                .show();
    }

    /**
     * Update prompt for a list reply; its button opens the store through openPlayStoreListing.
     */
    private void showUpdateNotice(AlertDialog requestDialog, String title, String message, String buttonText) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (di, which) -> openPlayStoreListing(di, which))
                .show();
    }

    /**
     * Same steps as openPlayStore; this method is the button handler of showUpdateNotice.
     */
    private void openPlayStoreListing(DialogInterface di, int which) {
        di.cancel();
        final String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Error dialog for a submit reply with code "01"; the form dialog stays open behind it.
     */
    private void showErrorPopup(AlertDialog requestDialog, String message) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_30)
                .setMessage(message)
                .setPositiveButton("OK", (di, which) -> closeDialogOnClick(di, which))
                .show();
    }

    private static void closeDialogOnClick(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Handles a save reply with the same branch order as handleActionResponse, but with different
     * dialogs. "00" leads to showSuccessDialog, which closes the form and reloads. Errors go to
     * showErrorPopup or showErrorBanner and leave the form open for another try.
     */
    private void handleTransactionResponse(AlertDialog pendingDialog, JSONObject response) {
        CryptoHelper cryptoHelper = new CryptoHelper();

        try {
            if (response != null && response.getString("0001") != null && !response.isNull("saldo")) {
                databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
                databaseHelper.updateTable("user", "level=" + DatabaseUtils.sqlEscapeString(response.getString("level")) + "," +
                        " saldo=" + DatabaseUtils.sqlEscapeString(response.getString("saldo")) + "," +
                        " komisi=" + DatabaseUtils.sqlEscapeString(response.getString("komisi")) + "," +
                        " poin=" + DatabaseUtils.sqlEscapeString(response.getString("poin")) + "," +
                        " nama=" + DatabaseUtils.sqlEscapeString(response.getString("nama")) + "," +
                        " flashnews=" + DatabaseUtils.sqlEscapeString(response.getString("flashnews")), "1");
                switch (response.getString("0001")) {
                    case "00":
                        try {
                            // On success the decrypted "1001" is the title and "0101" the message,
                            // the same pairing as for actions.
                            final String message1 = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            final String title = new String(cryptoHelper.decrypt(response.getString("1001"), ""));

                            runOnUiThread(() -> showSuccessDialog(pendingDialog, title, message1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case "01":
                        try {
                            final String message;
                            if (!response.isNull("0101")) {
                                message = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            } else {
                                message = getApplicationContext().getString(R.string.text_506);
                            }
                            runOnUiThread(() -> showErrorPopup(pendingDialog, message));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

            } else if (response != null && (!response.isNull("0101") && !response.isNull("0102") && !response.isNull("0103"))) {
                final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                final String buttonText = new String(cryptoHelper.decrypt(response.getString("0103"), ""));
                runOnUiThread(() -> showUpdateDialog(pendingDialog, title, message, buttonText));
            } else {

                if (response != null && !response.isNull("0001") && (!response.isNull("0101") && !response.isNull("0102"))) {
                    switch (response.getString("0001")) {
                        case "04":
                            final String title = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            final String message = new String(cryptoHelper.decrypt(response.getString("0102"), ""));
                            runOnUiThread(() -> showLogoutAlert(pendingDialog, title, message));
                            break;
                        default:
                            // Any code other than "04" shows the decrypted "0101" as the error
                            // text.
                            final String errorMessage = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                            runOnUiThread(() -> showErrorBanner(pendingDialog, errorMessage));
                            break;
                    }
                } else {
                    final String message;
                    if (response != null && !response.isNull("0101")) {
                        message = new String(cryptoHelper.decrypt(response.getString("0101"), ""));
                    } else {
                        message = getApplicationContext().getString(R.string.text_506);
                    }
                    runOnUiThread(() -> showErrorBanner(pendingDialog, message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The action code decides whether the form dialog is closed on OK.
     */
    private void showResultDialog(AlertDialog requestDialog, String completeMessage, String title, String action) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(completeMessage)
                .setPositiveButton("OK", (di, which) -> reloadAfterAlert(action, di, which))
                .show();
    }

    /**
     * Update prompt for a submit reply; its button leads to openPlayStore.
     */
    private void showUpdateDialog(AlertDialog requestDialog, String title, String message, String buttonText) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, (di, which) -> openPlayStore(di, which))
                .show();
    }

    /**
     * Error dialog for submit replies without a balance; its only button closes it and leaves the
     * form open.
     */
    private void showErrorBanner(AlertDialog requestDialog, String message) {
        requestDialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.text_30)
                .setMessage(message)
                .setPositiveButton("OK", (di, which) -> closeDialogOnTap(di, which))
                .show();
    }

    private static void closeDialogOnTap(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * An expanded bottom sheet takes the back press and is collapsed. Otherwise, when the "back"
     * extra was "main", MainActivity is started with reloadFlag set and this activity is not
     * finished. Any other origin uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if(sheetExpanded){
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else if(origin.equals("main")) {
            final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            MainActivity.reloadFlag.setValue(true);
            startActivity(intent);
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Set to "main" in onCreate when the "back" extra says so; onBackPressed reads it.
     */
    String origin = "";

    /**
     * Builds the screen in a fixed order: views and toolbar; the user row with its key and level;
     * the bottom sheet and its tiles; the list and form adapters; the first list request or a
     * search; and last, any form prefilled from intent extras. resultListener is assigned after
     * the first request starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jadwaltrx);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The application object must be a GlobalVariables, or this cast throws
        // ClassCastException.
        globals = (GlobalVariables) getApplicationContext();
        globals.setCurrentActivity(this);

        settings = new setting(this);

        toolbar.setNavigationIcon(R.drawable.ic_menu);

        // The navigation icon goes to MainActivity through goToMainMenu instead of closing this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainMenu(v);
            }
        });

        // The user row is read once here. Its "idmem", "kunci" and "level" values are kept for the
        // life of the activity, so a changed key or level takes effect only when the activity is
        // created again.
        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        sessionData = databaseHelper.getUserDetails();
        memberId = (String) sessionData.get("idmem");
        encryptionKey = (String) sessionData.get("kunci");
        userLevel = (String) sessionData.get("level");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        alertEnabled = prefs.getBoolean("pesanalertaktif",true);

        //listener lain
        View sheetWidget = findViewById(R.id.bswidget);
        // Touches on the sheet widget collapse an expanded sheet and hide the keyboard. doOnTouch
        // returns false, so the view's own touch handling still runs.
        sheetWidget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return doOnTouch(v, event);
            }
        });

        // OrderHelper receives the user row and the argument "1"; the tile handlers call its
        // openMenu.
        orderHelper = new OrderHelper(this, sessionData, "1");

        menuItems = new ArrayList();
        // BottomSheet
        this.bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));
        // Callback
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View sheet, float slideOffset) {

            }

            // An expanded sheet cannot be dragged; it closes through the close button, a back
            // press or a touch on the sheet widget. Any other state makes dragging possible again,
            // and sheetExpanded mirrors the expanded state for the back and touch handlers.
            @Override
            public void onStateChanged(View sheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setDraggable(false);
                    sheetExpanded=true;
                }else{
                    bottomSheet.setDraggable(true);
                    sheetExpanded=false;
                }
            }
        });

        View closeSheetButton = findViewById(R.id.bCloseSheet);
        closeSheetButton.setOnClickListener(v -> collapseBottomSheet(v));

        // Every tile follows the same pattern. Glide loads its icon at 144 by 144 pixels, its
        // layout gets a click handler that opens the tile's code through OrderHelper, and a
        // MenuEntry with that code and layout is added for the level check below. The code in the
        // handler and the code in the MenuEntry must be the same.
        ImageView img28 = (ImageView) findViewById(R.id.gambaricon28);
        Glide.with(this).load(R.drawable.ic_wa)
                .override(144,144).into(img28);
        LinearLayout bmenu28 = (LinearLayout) findViewById(R.id.menu2389);
        bmenu28.setOnClickListener(v -> openService2389(v));
        menuItems.add(new MenuEntry("2389", "", bmenu28));

        ImageView img3 = (ImageView) findViewById(R.id.gambaricon3);
        Glide.with(this).load(R.drawable.ic_telegram)
                .override(144,144).into(img3);
        LinearLayout bmenu3 = (LinearLayout) findViewById(R.id.menu3);
        bmenu3.setOnClickListener(v -> openService236384(v));
        menuItems.add(new MenuEntry("236384", "", bmenu3));

        ImageView img33 = (ImageView) findViewById(R.id.gambaricon33);
        Glide.with(this).load(R.drawable.ic_email)
                .override(144,144).into(img33);
        LinearLayout bmenu33 = (LinearLayout) findViewById(R.id.menu33);
        bmenu33.setOnClickListener(v -> openService2390(v));
        menuItems.add(new MenuEntry("2390", "", bmenu33));

        ImageView img22 = (ImageView) findViewById(R.id.gambaricon22);
        Glide.with(this).load(R.drawable.ic_mutasi)
                .override(144,144).into(img22);
        LinearLayout bmenu22 = (LinearLayout) findViewById(R.id.menu22);
        bmenu22.setOnClickListener(v -> openService13034(v));
        menuItems.add(new MenuEntry("13034", "", bmenu22));

        ImageView img32 = (ImageView) findViewById(R.id.gambaricon32);
        Glide.with(this).load(R.drawable.ic_reseller)
                .override(144,144).into(img32);
        LinearLayout bmenu32 = (LinearLayout) findViewById(R.id.menu32);
        bmenu32.setOnClickListener(v -> openService2391(v));
        menuItems.add(new MenuEntry("2391", "", bmenu32));

        ImageView img4 = (ImageView) findViewById(R.id.gambaricon4);
        Glide.with(this).load(R.drawable.ic_history)
                .override(144,144).into(img4);
        LinearLayout menu4 = (LinearLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(v -> openService2393(v));
        menuItems.add(new MenuEntry("2393", "", menu4));

        ImageView img19 = (ImageView) findViewById(R.id.gambaricon19);
        Glide.with(this).load(R.drawable.ic_money)
                .override(144,144).into(img19);
        LinearLayout menu19 = (LinearLayout) findViewById(R.id.menu19);
        menu19.setOnClickListener(v -> openService286821(v));
        menuItems.add(new MenuEntry("286821", "", menu19));

        ImageView img13 = (ImageView) findViewById(R.id.gambaricon13);
        Glide.with(this).load(R.drawable.ic_ppob)
                .override(144,144).into(img13);
        LinearLayout menu13 = (LinearLayout) findViewById(R.id.menu13);
        menu13.setOnClickListener(v -> openService277091(v));
        menuItems.add(new MenuEntry("277091", "", menu13));

        ImageView img17 = (ImageView) findViewById(R.id.gambaricon17);
        Glide.with(this).load(R.drawable.ic_statistik)
                .override(144,144).into(img17);
        LinearLayout menu17 = (LinearLayout) findViewById(R.id.menu17);
        menu17.setOnClickListener(v -> openService385153(v));
        menuItems.add(new MenuEntry("385153", "", menu17));

        ImageView img7 = (ImageView) findViewById(R.id.gambaricon7);
        Glide.with(this).load(R.drawable.ic_selular)
                .override(144,144).into(img7);
        LinearLayout menu7 = (LinearLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(v -> openService244530(v));
        menuItems.add(new MenuEntry("244530", "", menu7));

        ImageView img18 = (ImageView) findViewById(R.id.gambaricon18);
        Glide.with(this).load(R.drawable.ic_bank)
                .override(144,144).into(img18);
        LinearLayout menu18 = (LinearLayout) findViewById(R.id.menu18);
        menu18.setOnClickListener(v -> openService398863(v));
        menuItems.add(new MenuEntry("398863", "", menu18));

        ImageView img16 = (ImageView) findViewById(R.id.gambaricon16);
        Glide.with(this).load(R.drawable.ic_mail)
                .override(144,144).into(img16);
        LinearLayout menu16 = (LinearLayout) findViewById(R.id.menu16);
        menu16.setOnClickListener(v -> openService356116(v));
        menuItems.add(new MenuEntry("356116", "", menu16));

        ImageView img2 = (ImageView) findViewById(R.id.gambaricon2);
        Glide.with(this).load(R.drawable.ic_bmall)
                .override(144,144).into(img2);
        LinearLayout bmenu2 = (LinearLayout) findViewById(R.id.menu2);
        bmenu2.setOnClickListener(v -> openService236037(v));
        menuItems.add(new MenuEntry("236037", "", bmenu2));

        ImageView img35 = (ImageView) findViewById(R.id.gambaricon35);
        Glide.with(this).load(R.drawable.ic_bpayment)
                .override(144,144).into(img35);
        LinearLayout bmenu35 = (LinearLayout) findViewById(R.id.menu35);
        bmenu35.setOnClickListener(v -> openService412127(v));
        menuItems.add(new MenuEntry("412127", "", bmenu35));

        ImageView img5 = (ImageView) findViewById(R.id.gambaricon5);
        Glide.with(this).load(R.drawable.ic_saldo)
                .override(144,144).into(img5);
        LinearLayout menu5 = (LinearLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(v -> openService239241(v));
        menuItems.add(new MenuEntry("239241", "", menu5));

        ImageView img11 = (ImageView) findViewById(R.id.gambaricon11);
        Glide.with(this).load(R.drawable.ic_jadwal)
                .override(144,144).into(img11);
        LinearLayout menu11 = (LinearLayout) findViewById(R.id.menu11);
        menu11.setOnClickListener(v -> openService244528(v));
        menuItems.add(new MenuEntry("244528", "", menu11));

        ImageView img21 = (ImageView) findViewById(R.id.gambaricon21);
        Glide.with(this).load(R.drawable.ic_bonus)
                .override(144,144).into(img21);
        LinearLayout bmenu21 = (LinearLayout) findViewById(R.id.menu21);
        bmenu21.setOnClickListener(v -> openService13044(v));
        menuItems.add(new MenuEntry("13044", "", bmenu21));

        ImageView img20 = (ImageView) findViewById(R.id.gambaricon20);
        Glide.with(this).load(R.drawable.ic_bjdwl)
                .override(144,144).into(img20);
        LinearLayout menu20 = (LinearLayout) findViewById(R.id.menu20);
        menu20.setOnClickListener(v -> openService120087(v));
        menuItems.add(new MenuEntry("120087", "", menu20));

        ImageView img27 = (ImageView) findViewById(R.id.gambaricon27);
        Glide.with(this).load(R.drawable.ic_bfvrt)
                .override(144,144).into(img27);
        LinearLayout menu27 = (LinearLayout) findViewById(R.id.menu27);
        menu27.setOnClickListener(v -> openService45910(v));
        menuItems.add(new MenuEntry("45910", "", menu27));

        ImageView img10 = (ImageView) findViewById(R.id.gambaricon10);
        Glide.with(this).load(R.drawable.ic_bppob)
                .override(144,144).into(img10);
        LinearLayout menu10 = (LinearLayout) findViewById(R.id.menu10);
        menu10.setOnClickListener(v -> openService274062(v));
        menuItems.add(new MenuEntry("274062", "", menu10));

        ImageView img39 = (ImageView) findViewById(R.id.gambaricon39);
        Glide.with(this).load(R.drawable.ic_bkoneksi)
                .override(144,144).into(img39);
        LinearLayout menu39 = (LinearLayout) findViewById(R.id.menu39);
        menu39.setOnClickListener(v -> openService242251(v));
        menuItems.add(new MenuEntry("242251", "", menu39));

        ImageView img6 = (ImageView) findViewById(R.id.gambaricon6);
        Glide.with(this).load(R.drawable.ic_bpin)
                .override(144,144).into(img6);
        LinearLayout menu6 = (LinearLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(v -> openService239236(v));
        menuItems.add(new MenuEntry("239236", "", menu6));

        ImageView img34 = (ImageView) findViewById(R.id.gambaricon34);
        Glide.with(this).load(R.drawable.ic_bpulsa)
                .override(144,144).into(img34);
        LinearLayout menu34 = (LinearLayout) findViewById(R.id.menu34);
        menu34.setOnClickListener(v -> openService2392(v));
        menuItems.add(new MenuEntry("2392", "", menu34));

        ImageView img36 = (ImageView) findViewById(R.id.gambaricon36);
        Glide.with(this).load(R.drawable.ic_nulist)
                .override(144,144).into(img36);
        LinearLayout menu36 = (LinearLayout) findViewById(R.id.menu36);
        menu36.setOnClickListener(v -> openService2395(v));
        menuItems.add(new MenuEntry("2395", "", menu36));

        ImageView img37 = (ImageView) findViewById(R.id.gambaricon37);
        Glide.with(this).load(R.drawable.ic_nudetail)
                .override(144,144).into(img37);
        LinearLayout menu37 = (LinearLayout) findViewById(R.id.menu37);
        menu37.setOnClickListener(v -> openService2396(v));
        menuItems.add(new MenuEntry("2396", "", menu37));

        ImageView img433 = (ImageView) findViewById(R.id.gambaricon433);
        Glide.with(this).load(R.drawable.ic_bmutasi)
                .override(144,144).into(img433);
        LinearLayout menu433 = (LinearLayout) findViewById(R.id.menu433);
        menu433.setOnClickListener(v -> openService5720(v));
        menuItems.add(new MenuEntry("5720", "", menu433));

        ImageView img38 = (ImageView) findViewById(R.id.gambaricon38);
        Glide.with(this).load(R.drawable.ic_nubasket)
                .override(144,144).into(img38);
        LinearLayout menu38 = (LinearLayout) findViewById(R.id.menu38);
        menu38.setOnClickListener(v -> openService2394(v));
        menuItems.add(new MenuEntry("2394", "", menu38));

        ImageView img15 = (ImageView) findViewById(R.id.gambaricon15);
        Glide.with(this).load(R.drawable.ic_payment)
                .override(144,144).into(img15);
        LinearLayout menu15 = (LinearLayout) findViewById(R.id.menu15);
        menu15.setOnClickListener(v -> openService279282(v));
        menuItems.add(new MenuEntry("279282", "", menu15));

        ImageView img8 = (ImageView) findViewById(R.id.gambaricon8);
        Glide.with(this).load(R.drawable.ic_bvp)
                .override(144,144).into(img8);
        LinearLayout menu8 = (LinearLayout) findViewById(R.id.menu8);
        menu8.setOnClickListener(v -> openService266723(v));
        menuItems.add(new MenuEntry("266723", "", menu8));

        ImageView img14 = (ImageView) findViewById(R.id.gambaricon14);
        Glide.with(this).load(R.drawable.ic_ppup)
                .override(144,144).into(img14);
        LinearLayout menu14 = (LinearLayout) findViewById(R.id.menu14);
        menu14.setOnClickListener(v -> openService278948(v));
        menuItems.add(new MenuEntry("278948", "", menu14));

        ImageView img23 = (ImageView) findViewById(R.id.gambaricon23);
        Glide.with(this).load(R.drawable.ic_txt)
                .override(144,144).into(img23);
        LinearLayout bmenu23 = (LinearLayout) findViewById(R.id.menu23);
        bmenu23.setOnClickListener(v -> openService14398(v));
        menuItems.add(new MenuEntry("14398", "", bmenu23));

        ImageView img434 = (ImageView) findViewById(R.id.gambaricon434);
        Glide.with(this).load(R.drawable.ic_btutup)
                .override(144,144).into(img434);
        LinearLayout menu434 = (LinearLayout) findViewById(R.id.menu434);
        menu434.setOnClickListener(v -> openService58162(v));
        menuItems.add(new MenuEntry("58162", "", menu434));

        ImageView img435 = (ImageView) findViewById(R.id.gambaricon435);
        Glide.with(this).load(R.drawable.ic_bpage)
                .override(144,144).into(img435);
        LinearLayout menu435 = (LinearLayout) findViewById(R.id.menu435);
        menu435.setOnClickListener(v -> openService5722(v));
        menuItems.add(new MenuEntry("5722", "", menu435));

        ImageView img436 = (ImageView) findViewById(R.id.gambaricon436);
        Glide.with(this).load(R.drawable.ic_block)
                .override(144,144).into(img436);
        LinearLayout menu436 = (LinearLayout) findViewById(R.id.menu436);
        menu436.setOnClickListener(v -> openService58164(v));
        menuItems.add(new MenuEntry("58164", "", menu436));

        ImageView img29 = (ImageView) findViewById(R.id.gambaricon29);
        Glide.with(this).load(R.drawable.ic_bm)
                .override(144,144).into(img29);
        LinearLayout bmenu29 = (LinearLayout) findViewById(R.id.menu29);
        bmenu29.setOnClickListener(v -> openService2399(v));
        menuItems.add(new MenuEntry("2399", "", bmenu29));

        ImageView img30 = (ImageView) findViewById(R.id.gambaricon30);
        Glide.with(this).load(R.drawable.ic_bx)
                .override(144,144).into(img30);
        LinearLayout bmenu30 = (LinearLayout) findViewById(R.id.menu30);
        bmenu30.setOnClickListener(v -> openService2400(v));
        menuItems.add(new MenuEntry("2400", "", bmenu30));

        ImageView img24 = (ImageView) findViewById(R.id.gambaricon24);
        Glide.with(this).load(R.drawable.ic_affiliate)
                .override(144,144).into(img24);
        LinearLayout menu24 = (LinearLayout) findViewById(R.id.menu24);
        menu24.setOnClickListener(v -> openService281882(v));
        menuItems.add(new MenuEntry("281882", "", menu24));

        ImageView img44 = (ImageView) findViewById(R.id.gambaricon44);
        Glide.with(this).load(R.drawable.ic_prefs)
                .override(144,144).into(img44);
        LinearLayout menu44 = (LinearLayout) findViewById(R.id.menu44);
        menu44.setOnClickListener(v -> openService5778(v));
        menuItems.add(new MenuEntry("5778", "", menu44));

        ImageView img45 = (ImageView) findViewById(R.id.gambaricon45);
        Glide.with(this).load(R.drawable.ic_help)
                .override(144,144).into(img45);
        LinearLayout menu45 = (LinearLayout) findViewById(R.id.menu45);
        menu45.setOnClickListener(v -> openService5919(v));
        menuItems.add(new MenuEntry("5919", "", menu45));

        ImageView img43 = (ImageView) findViewById(R.id.gambaricon43);
        Glide.with(this).load(R.drawable.ic_flag)
                .override(144,144).into(img43);
        LinearLayout menu43 = (LinearLayout) findViewById(R.id.menu43);
        menu43.setOnClickListener(v -> openService5780(v));
        menuItems.add(new MenuEntry("5780", "", menu43));

        ImageView img40 = (ImageView) findViewById(R.id.gambaricon40);
        Glide.with(this).load(R.drawable.ic_bppobitplus)
                .override(144,144).into(img40);
        LinearLayout menu40 = (LinearLayout) findViewById(R.id.menu40);
        menu40.setOnClickListener(v -> openService50581(v));
        menuItems.add(new MenuEntry("50581", "", menu40));

        ImageView img42 = (ImageView) findViewById(R.id.gambaricon42);
        Glide.with(this).load(R.drawable.ic_profil)
                .override(144,144).into(img42);
        LinearLayout menu42 = (LinearLayout) findViewById(R.id.menu42);
        menu42.setOnClickListener(v -> openService5776(v));
        menuItems.add(new MenuEntry("5776", "", menu42));

        ImageView img41 = (ImageView) findViewById(R.id.gambaricon41);
        Glide.with(this).load(R.drawable.ic_simulasi)
                .override(144,144).into(img41);
        LinearLayout menu41 = (LinearLayout) findViewById(R.id.menu41);
        menu41.setOnClickListener(v -> openService5729(v));
        menuItems.add(new MenuEntry("5729", "", menu41));

        ImageView img25 = (ImageView) findViewById(R.id.gambaricon25);
        Glide.with(this).load(R.drawable.ic_balync)
                .override(144,144).into(img25);
        LinearLayout menu25 = (LinearLayout) findViewById(R.id.menu25);
        menu25.setOnClickListener(v -> openService279249(v));
        menuItems.add(new MenuEntry("279249", "", menu25));

        ImageView img26 = (ImageView) findViewById(R.id.gambaricon26);
        Glide.with(this).load(R.drawable.ic_poin)
                .override(144,144).into(img26);
        LinearLayout menu26 = (LinearLayout) findViewById(R.id.menu26);
        menu26.setOnClickListener(v -> openService279250(v));
        menuItems.add(new MenuEntry("279250", "", menu26));

        ImageView img47 = (ImageView) findViewById(R.id.gambaricon47);
        Glide.with(this).load(R.drawable.ic_paid)
                .override(144,144).into(img47);
        LinearLayout menu47 = (LinearLayout) findViewById(R.id.menu47);
        menu47.setOnClickListener(v -> openService412954(v));
        menuItems.add(new MenuEntry("412954", "", menu47));

        ImageView img48 = (ImageView) findViewById(R.id.gambaricon48);
        Glide.with(this).load(R.drawable.ic_history2)
                .override(144,144).into(img48);
        LinearLayout menu48 = (LinearLayout) findViewById(R.id.menu48);
        menu48.setOnClickListener(v -> openService412955(v));
        menuItems.add(new MenuEntry("412955", "", menu48));

        ImageView img46 = (ImageView) findViewById(R.id.gambaricon46);
        Glide.with(this).load(R.drawable.ic_contact)
                .override(144,144).into(img46);
        LinearLayout menu46 = (LinearLayout) findViewById(R.id.menu46);
        menu46.setOnClickListener(v -> openService5779(v));
        menuItems.add(new MenuEntry("5779", "", menu46));

        ImageView img49 = (ImageView) findViewById(R.id.gambaricon49);
        Glide.with(this).load(R.drawable.ic_rekening)
                .override(144,144).into(img49);
        LinearLayout menu49 = (LinearLayout) findViewById(R.id.menu49);
        menu49.setOnClickListener(v -> openService412956(v));
        menuItems.add(new MenuEntry("412956", "", menu49));

        ImageView img51 = (ImageView) findViewById(R.id.gambaricon51);
        Glide.with(this).load(R.drawable.ic_telepon)
                .override(144,144).into(img51);
        LinearLayout menu51 = (LinearLayout) findViewById(R.id.menu51);
        menu51.setOnClickListener(v -> openService437588(v));
        menuItems.add(new MenuEntry("437588", "", menu51));

        ImageView img52 = (ImageView) findViewById(R.id.gambaricon52);
        Glide.with(this).load(R.drawable.ic_eth)
                .override(144,144).into(img52);
        LinearLayout menu52 = (LinearLayout) findViewById(R.id.menu52);
        menu52.setOnClickListener(v -> openService6366(v));
        menuItems.add(new MenuEntry("6366", "", menu52));

        ImageView img53 = (ImageView) findViewById(R.id.gambaricon53);
        Glide.with(this).load(R.drawable.ic_token)
                .override(144,144).into(img53);
        LinearLayout menu53 = (LinearLayout) findViewById(R.id.menu53);
        menu53.setOnClickListener(v -> openService6369(v));
        menuItems.add(new MenuEntry("6369", "", menu53));

        ImageView img55 = (ImageView) findViewById(R.id.gambaricon55);
        Glide.with(this).load(R.drawable.ic_ported)
                .override(144,144).into(img55);
        LinearLayout menu55 = (LinearLayout) findViewById(R.id.menu55);
        menu55.setOnClickListener(v -> openService7884(v));
        menuItems.add(new MenuEntry("7884", "", menu55));

        ImageView img54 = (ImageView) findViewById(R.id.gambaricon54);
        Glide.with(this).load(R.drawable.ic_blockp)
                .override(144,144).into(img54);
        LinearLayout menu54 = (LinearLayout) findViewById(R.id.menu54);
        menu54.setOnClickListener(v -> openService268465(v));
        menuItems.add(new MenuEntry("268465", "", menu54));

        ImageView img9 = (ImageView) findViewById(R.id.gambaricon9);
        Glide.with(this).load(R.drawable.ic_blj)
                .override(144,144).into(img9);
        LinearLayout menu9 = (LinearLayout) findViewById(R.id.menu9);
        menu9.setOnClickListener(v -> openService276312(v));
        menuItems.add(new MenuEntry("276312", "", menu9));

        ImageView img12 = (ImageView) findViewById(R.id.gambaricon12);
        Glide.with(this).load(R.drawable.ic_plgn)
                .override(144,144).into(img12);
        LinearLayout menu12 = (LinearLayout) findViewById(R.id.menu12);
        menu12.setOnClickListener(v -> openService121260(v));
        menuItems.add(new MenuEntry("121260", "", menu12));

        // Tiles whose code ApiHelper.matchesLevel reports for the user's level, wrapped in pipes
        // (level "3" becomes "|3|"), are hidden; every other tile is shown.
        for(int i = 0; i< menuItems.size(); i++) {
            MenuEntry entry = (MenuEntry) menuItems.get(i);
            if (ApiHelper.matchesLevel(entry.getCode(), "|" + userLevel + "|")) {
                entry.getView().setVisibility(View.GONE);
            } else {
                entry.getView().setVisibility(View.VISIBLE);
            }
        }

        // An empty list and adapter, so the fields are set before the first reply; onResult
        // replaces both on the first page.
        this.items = new ArrayList();
        listAdapter = new ScheduleAdapter(this, items);

        // Tab titles in position order 0 to 2, the order that onTabSelected maps to tabMode "1" to
        // "3".
        tabTitles.add(getApplicationContext().getString(R.string.text_854));
        tabTitles.add(getApplicationContext().getString(R.string.text_342));
        tabTitles.add(getApplicationContext().getString(R.string.text_368));

        // Seven weekday labels. Position p stands for weekday value p + 1, and value 1 is what
        // showTransactionForm computes for the day Calendar reports as Monday.
        List weekdays = new ArrayList();
        weekdays.add(getApplicationContext().getString(R.string.text_956));
        weekdays.add(getApplicationContext().getString(R.string.text_951));
        weekdays.add(getApplicationContext().getString(R.string.text_927));
        weekdays.add(getApplicationContext().getString(R.string.text_638));
        weekdays.add(getApplicationContext().getString(R.string.text_634));
        weekdays.add(getApplicationContext().getString(R.string.text_945));
        weekdays.add(getApplicationContext().getString(R.string.text_779));
        weekdayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, weekdays);
        weekdayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Only days 1 to 28 are offered, and those exist in every month; showTransactionForm maps
        // a current day of 29 to 31 to 1.
        String[] daysOfMonth = {"   1 ", "   2 ", "   3 ", "   4 ", "   5 ", "   6 ", "   7 ", "   8 ", "   9 ",
                "  10  ", "  11  ", "  12  ", "  13  ", "  14  ", "  15  ", "  16  ", "  17  ", "  18  ", "  19  ",
                "  20  ", "  21  ", "  22  ", "  23  ", "  24  ", "  25  ", "  26  ", "  27  ", "  28  "};
        dayOfMonthAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, daysOfMonth);
        dayOfMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // All three formats use Locale.US, so month names and digits stay the same whatever the
        // device language. serverDateFormat must match the "tanggal" values that list replies
        // carry.
        dateFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        // Reset here so that the first showmore tap removes its sentinel row.
        lastShowMoreOffset = 0;

        // jika intent berasal dari main activity
        Intent intent = getIntent();
        // The extra is checked for null first; only the exact value "main" changes the back
        // behaviour.
        if(intent.getStringExtra("back") != null) {
            if (intent.getStringExtra("back").equals("main")) {
                origin = "main";
            }
        }

        // menampilkan Item sesuai dengan proses
        if (!Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // A normal start loads the first page. A search intent, which arrives when the
            // SearchView submits, loads the first page filtered by the query.
            requestSchedules("0", "", "", "");
        }else {
            searchDestination(intent.getStringExtra(SearchManager.QUERY));
        }

        // resultListener untuk memproses hasil daftar jadwal
        resultListener = this;

        // inisial data produk
        if (intent.hasExtra("id")) {
            // Each product and order value takes the matching extra, or an empty string when the
            // extra is absent.
            productCode = intent.getStringExtra("id");
        } else {
            productCode = "";
        }

        if (intent.hasExtra("namaproduk")) {
            productName = intent.getStringExtra("namaproduk");
        } else {
            productName = "";
        }

        if (intent.hasExtra("namaprovider")) {
            providerName = intent.getStringExtra("namaprovider");
        } else {
            providerName = "";
        }

        if (intent.hasExtra("tujuan")) {
            destination = intent.getStringExtra("tujuan");
        } else {
            destination = "";
        }

        if (intent.hasExtra("qty")) {
            qty = intent.getStringExtra("qty");
        } else {
            qty = "";
        }

        if (intent.hasExtra("enduser")) {
            endUser = intent.getStringExtra("enduser");
        } else {
            endUser = "";
        }

        if (intent.hasExtra("descnotujuan")) {
            descNote = intent.getStringExtra("descnotujuan");
        } else {
            descNote = "";
        }

        if (intent.hasExtra("titleqty")) {
            titleQty = intent.getStringExtra("titleqty");
        } else {
            titleQty = "";
        }

        if (intent.hasExtra("titlenoenduser")) {
            titleNoEndUser = intent.getStringExtra("titlenoenduser");
        } else {
            titleNoEndUser = "";
        }

        // jika intent ada outputnya
        if(intent.hasExtra("output") && !intent.getStringExtra("output").equals("")) {

            try {
                // The "output" extra is JSON whose "0101" array lists products. Each entry whose
                // "kode" equals the requested id opens a new-schedule form with its "bnama" and
                // "nama", so a code that appears twice opens two forms.
                outputObject = new JSONObject(intent.getStringExtra("output"));
                outputArray = outputObject.getJSONArray("0101");

                if (outputArray.length() > 0) {
                    for (int i = 0; i < outputArray.length(); i++) {
                        JSONObject Obj = outputArray.getJSONObject(i);

                        if (productCode.equals(Obj.getString("kode"))) {
                            showTransactionForm("", Obj.getString("kode"), Obj.getString("bnama"), Obj.getString("nama"),
                                    destination, qty, endUser, descNote, titleQty, titleNoEndUser, "", "","","","");
                        }
                    }
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }else if (intent.hasExtra("id") && intent.hasExtra("tujuan") &&
                !intent.getStringExtra("id").equals("") && !intent.getStringExtra("tujuan").equals("")) {

            // Without product JSON, a form opens from the extras alone only when both "id" and
            // "tujuan" are non-empty.
            showTransactionForm("", productCode, providerName, productName,
                    destination, qty, endUser, descNote, titleQty, titleNoEndUser, "", "","","","");
        }

    }

    /**
     * Inflates menu_schedule and links its search view to this activity's searchable
     * configuration, so a submitted query comes back to this activity as an ACTION_SEARCH intent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_schedule, menu);

       SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
       SearchView searchView = (SearchView) menu.findItem(R.id.mainmenu_search).getActionView();
       // Integer.MAX_VALUE lets the expanded search view take the full toolbar width.
       searchView.setMaxWidth(Integer.MAX_VALUE);
        EditText mSearchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        mSearchEditText.setHintTextColor(ContextCompat.getColor(this, R.color.searchview_color_hint_light));
        mSearchEditText.setTextColor(ContextCompat.getColor(this, R.color.searchview_color_hint_light));
       searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
       searchView.setQueryHint(getString(R.string.text_953));
       // Both callbacks return false, which keeps the SearchView's default handling: typing does
       // nothing here, and a submit goes out as a search intent.
       searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
           @Override
           public boolean onQueryTextSubmit(String query) {
               return false;
           }

           @Override
           public boolean onQueryTextChange(String newText) {
               return false;
           }
       });
        return true;
    }

    /**
     * Refresh reloads the first page without a filter; the order item expands the bottom sheet of
     * service tiles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch(id) {
            case (R.id.mainmenu_refresh):
                requestSchedules("0", "", "", "");
                return true;

            case (R.id.menu_transactionOrder):
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the status receiver whenever the screen leaves the foreground. onStop repeats
     * the null check, and the null reset stops a second unregister.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (updateReceiver != null){
            unregisterReceiver(updateReceiver);
            updateReceiver=null;
        }
    }

    /**
     * Each resume marks this activity as current again and registers a new status receiver for the
     * package-scoped ".updsts" action.
     */
    @Override
    protected void onResume() {
        super.onResume();
        globals.setCurrentActivity(this);
        updateReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A dialog appears only when "act" is "alert", both "judul" and "pesan" are
                // present and alerts are enabled; other broadcasts on this action are ignored
                // here.
                if (intent.getAction().equals(getPackageName()+".updsts")) {
                    if (intent.getStringExtra("act").equals("alert")) {
                        if (intent.getStringExtra("judul") != null &&
                                intent.getStringExtra("pesan") != null && alertEnabled) {

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // Cancels the posted notification with id 0 before the dialog is
                            // shown.
                            notificationManager.cancel(0);

                            // set alert
                            final AlertDialog.Builder builder;
                            String message = intent.getStringExtra("pesan");
                            builder = new AlertDialog.Builder(JadwalTrxActivity.this)
                                    .setTitle(intent.getStringExtra("judul"))
                                    .setMessage(message);

                            // A transaction notice gets a detail button when "idtrx" passes
                            // StringUtils.isNumeric and is not "0", and the lowercased message
                            // contains "sukses", "berhasil" or "success".
                            if (intent.getStringExtra("idtrx") != null &&
                                    StringUtils.isNumeric(intent.getStringExtra("idtrx")) &&
                                    !intent.getStringExtra("idtrx").equals("0") &&
                                    (message.toLowerCase().contains("sukses") ||
                                            message.toLowerCase().contains("berhasil") ||
                                            message.toLowerCase().contains("success"))) {

                                // OK only closes the dialog; the second button opens
                                // StrukTransaksi for that transaction.
                                builder.setPositiveButton("OK", (di, which) -> closeNoticeDialog(di, which)
                                ).setNegativeButton(getApplicationContext().getString(R.string.text_683), (di, which) ->
                                        openTransactionDetail(intent, di, which)
                                ).show();
                            } else if (intent.getStringExtra("gbc") != null && !intent.getStringExtra("gbc").equals("")) {
                                // A non-empty "gbc" turns the alert into a custom image dialog.
                                // Missing extras default to empty strings, except "trgbc", which
                                // defaults to "2", so links open through ACTION_VIEW.
                                String imageUrl = (intent.getStringExtra("gbc") != null) ? intent.getStringExtra("gbc") : "";
                                String targetUrl = (intent.getStringExtra("lbc") != null) ? intent.getStringExtra("lbc") : "";
                                String yesButtonText = (intent.getStringExtra("tb1") != null) ? intent.getStringExtra("tb1") : "";
                                String noButtonText = (intent.getStringExtra("tb2") != null) ? intent.getStringExtra("tb2") : "";
                                String targetType = (intent.getStringExtra("trgbc") != null) ? intent.getStringExtra("trgbc") : "2";

                                // The custom dialog has no title bar and a transparent window
                                // background, and it cannot be cancelled by back presses or
                                // outside touches; only its no button closes it.
                                final Dialog dialog = new Dialog(JadwalTrxActivity.this);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_dialog_layout);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialog.setCancelable(false);
                                Button yesButton = (Button) dialog.findViewById(R.id.button_yes);
                                Button noButton = (Button) dialog.findViewById(R.id.button_no);

                                ImageView image = (ImageView) dialog.findViewById(R.id.image);
                                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                                TextView messageView = (TextView) dialog.findViewById(R.id.txtMessage);
                                title.setText(intent.getStringExtra("judul"));
                                messageView.setText(message);
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Glide loads the "gbc" value as the image source.
                                Glide.with(JadwalTrxActivity.this).load(imageUrl).into(image);

                                // The image opens the link only when "lbc" is non-empty.
                                if (!targetUrl.equals("")) {
                                    image.setOnClickListener(v -> openNoticeLink(targetType, targetUrl, v));
                                }

                                // The yes button is shown only when both its label and the link
                                // exist. Like the image, it opens the link without closing the
                                // dialog.
                                if (!yesButtonText.equals("") && !targetUrl.equals("")) {
                                    yesButton.setText(yesButtonText);
                                    yesButton.setVisibility(View.VISIBLE);
                                    yesButton.setOnClickListener(v -> openNoticeButtonLink(targetType, targetUrl, v));
                                } else {
                                    yesButton.setVisibility(View.GONE);
                                }

                                // The no button keeps its layout label unless "tb2" supplies one,
                                // and it always closes the dialog.
                                if (!noButtonText.equals("")) {
                                    noButton.setText(noButtonText);
                                }

                                noButton.setOnClickListener(v -> dismissNoticeDialog(dialog, v));
                                dialog.show();
                            } else {
                                // Plain alerts get a single OK button.
                                builder.setPositiveButton("OK", (di, which) -> dismissAlert(di, which)
                                ).show();
                            }
                        }
                    }
                }
            }
        };
        // Registration errors are only printed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                // RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver. It is
                // honoured from API 33, so older versions take only senders holding the app's own
                // signature permission (see the manifest).
                registerReceiver(updateReceiver, new IntentFilter( getPackageName()+".updsts"),Context.RECEIVER_NOT_EXPORTED);
            } else{
                registerReceiver(updateReceiver, new IntentFilter( getPackageName()+".updsts"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second unregister point: after onPause has run, updateReceiver is already null and nothing
     * happens here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (updateReceiver != null){
            unregisterReceiver(updateReceiver);
            updateReceiver=null;
        }
    }

    /**
     * Image tap of the custom alert. Target type "1" opens the link in WebViewActivity under the
     * "target" extra; any other type hands it to ACTION_VIEW.
     */
    private void openNoticeLink(String targetType, String targetUrl, View v) {
        Intent ii;
        if (targetType.equals("1")) {
            ii = new Intent(getApplicationContext(), WebViewActivity.class);
            ii.putExtra("target", targetUrl);
        } else {
            ii = new Intent(Intent.ACTION_VIEW);
            ii.setData(Uri.parse(targetUrl));
        }
        startActivity(ii);
    }

    /**
     * Same routing as openNoticeLink, used by the yes button.
     */
    private void openNoticeButtonLink(String targetType, String targetUrl, View v) {
        Intent ii;
        if (targetType.equals("1")) {
            ii = new Intent(getApplicationContext(), WebViewActivity.class);
            ii.putExtra("target", targetUrl);
        } else {
            ii = new Intent(Intent.ACTION_VIEW);
            ii.setData(Uri.parse(targetUrl));
        }
        startActivity(ii);
    }

    private static void dismissNoticeDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    private static void dismissAlert(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Opens StrukTransaksi with the broadcast's "idtrx" as "kodedata", then closes the alert.
     */
    private void openTransactionDetail(Intent intent, DialogInterface di, int which) {
        Intent receiptIntent = new Intent(getApplicationContext(), StrukTransaksi.class);
        receiptIntent.putExtra("kodedata",intent.getStringExtra("idtrx"));
        startActivity(receiptIntent);
        di.cancel();
    }

    private static void closeNoticeDialog(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Each openService method forwards its tile's fixed code to OrderHelper.openMenu. The code
     * must match the one in the tile's MenuEntry, so that the level check hides the same service
     * the tile opens.
     */
    private void openService13034(View v) {
        orderHelper.openMenu("13034");
    }

    private void openService13044(View v) {
        orderHelper.openMenu("13044");
    }

    private void openService14398(View v) {
        orderHelper.openMenu("14398");
    }

    private void openService244528(View v) {
        orderHelper.openMenu("244528");
    }

    private void openService244530(View v) {
        orderHelper.openMenu("244530");
    }

    private void openService2391(View v) {
        orderHelper.openMenu("2391");
    }

    private void openService239236(View v) {
        orderHelper.openMenu("239236");
    }

    private void openService239241(View v) {
        orderHelper.openMenu("239241");
    }

    private void openService2400(View v) {
        orderHelper.openMenu("2400");
    }

    private void openService242251(View v) {
        orderHelper.openMenu("242251");
    }

    private void openService2389(View v) { orderHelper.openMenu("2389");}

    private void openService236384(View v) {
        orderHelper.openMenu("236384");
    }

    private void openService236037(View v) {
        orderHelper.openMenu("236037");
    }

    private void openService2390(View v) {
        orderHelper.openMenu("2390");
    }

    private void openService268465(View v) {
        orderHelper.openMenu("268465");
    }

    private void openService266723(View v) {
        orderHelper.openMenu("266723");
    }

    private void openService274062(View v) {
        orderHelper.openMenu("274062");
    }

    private void openService276312(View v) {
        orderHelper.openMenu("276312");
    }

    private void openService277091(View v) {
        orderHelper.openMenu("277091");
    }

    private void openService278948(View v) {
        orderHelper.openMenu("278948");
    }

    private void openService2392(View v) {
        orderHelper.openMenu("2392");
    }

    private void openService279249(View v) {
        orderHelper.openMenu("279249");
    }

    private void openService279250(View v) {
        orderHelper.openMenu("279250");
    }

    private void openService2393(View v) {
        orderHelper.openMenu("2393");
    }

    private void openService279282(View v) { orderHelper.openMenu("279282");}

    private void openService281882(View v) {
        orderHelper.openMenu("281882");
    }

    private void openService286821(View v) {
        orderHelper.openMenu("286821");
    }

    private void openService385153(View v) {
        orderHelper.openMenu("385153");
    }

    private void openService356116(View v) {
        orderHelper.openMenu("356116");
    }

    private void openService120087(View v) {
        orderHelper.openMenu("120087");
    }
    private void openService398863(View v) { orderHelper.openMenu("398863");}

    private void openService2394(View v) {
        orderHelper.openMenu("2394");
    }

    private void openService2395(View v) {
        orderHelper.openMenu("2395");
    }

    private void openService5729(View v) {
        orderHelper.openMenu("5729");
    }

    private void openService5778(View v) {
        orderHelper.openMenu("5778");
    }

    private void openService5776(View v) {
        orderHelper.openMenu("5776");
    }

    private void openService5779(View v) {
        orderHelper.openMenu("5779");
    }

    private void openService5780(View v) {
        orderHelper.openMenu("5780");
    }

    private void openService5919(View v) {
        orderHelper.openMenu("5919");
    }

    private void openService50581(View v) {
        orderHelper.openMenu("50581");
    }

    private void openService2396(View v) {
        orderHelper.openMenu("2396");
    }

    private void openService5720(View v) {
        orderHelper.openMenu("5720");
    }

    private void openService412954(View v) {
        orderHelper.openMenu("412954");
    }

    private void openService412955(View v) {
        orderHelper.openMenu("412955");
    }

    private void openService412956(View v) {
        orderHelper.openMenu("412956");
    }

    private void openService58162(View v) {
        orderHelper.openMenu("58162");
    }

    private void openService58164(View v) {
        orderHelper.openMenu("58164");
    }

    private void openService2399(View v) {
        orderHelper.openMenu("2399");
    }

    private void openService6366(View v) {
        orderHelper.openMenu("6366");
    }

    private void openService6369(View v) {
        orderHelper.openMenu("6369");
    }

    private void openService7884(View v) {
        orderHelper.openMenu("7884");
    }

    private void openService437588(View v) {
        orderHelper.openMenu("437588");
    }

    private void openService121260(View v) { orderHelper.openMenu("121260");}

    private void openService45910(View v) {
        orderHelper.openMenu("45910");
    }

    private void openService412127(View v) {
        orderHelper.openMenu("412127");
    }

    private void openService5722(View v) { orderHelper.openMenu("5722"); }

    /**
     * Close button of the sheet; the state callback then clears sheetExpanded.
     */
    private void collapseBottomSheet(View v) { bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED); }

    /**
     * Toolbar navigation target: sets MainActivity's reload flag and starts it.
     */
    private void goToMainMenu(View v) {
        MainActivity.reloadFlag.setValue(true);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    /**
     * Returns false, so the touch is not consumed and the view's own handling still runs.
     */
    private boolean doOnTouch(View v, MotionEvent event) {
        if(sheetExpanded) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);

        return false;
    }

    /**
     * Fills and shows the schedule form. An empty mode means a new schedule: action "B", date-time
     * mode and no item id. Any other mode means an edit of itemId with action "E", using mode as
     * scheduleMode. The product and order values go into the activity fields that
     * JadwalSubmitCallable reads at submit time.
     */
    private void showTransactionForm(String itemId, String code, String bname, String name,
                                     String destination, String quantity, String endUser, String descNote,
                                     String titleQty, String titleNoEndUser, String mode, String tab,
                                     String dateTime, String repeatDay, String weekday) {
        // Example: a row with "jenis" = "2" gives actionType "E" and scheduleMode "2" and keeps
        // its id. A call from onCreate passes "" and gets "B", "1" and an empty id.
        productCode = code;
        this.destination = destination;
        qty = quantity;
        this.endUser = endUser;
        this.descNote = descNote;
        this.titleQty = titleQty;
        this.titleNoEndUser = titleNoEndUser;

        if(mode.equals("")){
            actionType="B";
            scheduleMode = "1";
            this.itemId = "";
        }else{
            actionType="E";
            scheduleMode = mode;
            this.itemId = itemId;
        }

        // A new AlertDialog each time, stored in dialog so the result handlers can close it.
        dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View formView = inflater.inflate(R.layout.customjdwl, null);
        TextView namabrand = (TextView) formView.findViewById(R.id.textView7);
        TextView namaproduk = (TextView) formView.findViewById(R.id.textView15);
        TextView kodeproduk = (TextView) formView.findViewById(R.id.textView14);
        TextView textViewJdwlCust = (TextView) formView.findViewById(R.id.textViewJdwlCust);
        TextView infotujuan = (TextView) formView.findViewById(R.id.infotujuan);
        TextView textViewJdwl = (TextView) formView.findViewById(R.id.textViewJdwl);
        TextView qtytujuan = (TextView) formView.findViewById(R.id.qtytujuan);
        TextView infoqty = (TextView) formView.findViewById(R.id.infoqty);
        TextView enduser = (TextView) formView.findViewById(R.id.enduser);
        LinearLayout totqty = (LinearLayout) formView.findViewById(R.id.totqty);
        LinearLayout noreff = (LinearLayout) formView.findViewById(R.id.noreff);

        infotujuan.setText(descNote);
        qtytujuan.setText(destination);
        // The quantity section appears only for a quantity other than "" and "0". The view with id
        // enduser shows the quantity, and infoqty shows the end-user value.
        if (!qty.equals("") && !qty.equals("0")) {
            totqty.setVisibility(View.VISIBLE);
            textViewJdwl.setText(titleQty);
            enduser.setText(qty);
        } else {
            totqty.setVisibility(View.GONE);
        }

        // The end-user section appears only for a non-empty end-user value, with titleNoEndUser as
        // its title.
        if (!endUser.equals("")) {
            noreff.setVisibility(View.VISIBLE);
            textViewJdwlCust.setText(titleNoEndUser);
            infoqty.setText(endUser);
        } else {
            noreff.setVisibility(View.GONE);
        }


        namabrand.setText(bname);
        kodeproduk.setText(productCode);
        namaproduk.setText(name);

        LinearLayout layoutPickDate = (LinearLayout) formView.findViewById(R.id.tanggaljdwll);
        LinearLayout layoutPickTabs = (LinearLayout) formView.findViewById(R.id.tabsjdwll);

        LinearLayout layoutTabs1 = (LinearLayout) formView.findViewById(R.id.layout_tab1);
        LinearLayout layoutTabs2 = (LinearLayout) formView.findViewById(R.id.layout_tab2);
        LinearLayout layoutTabs3 = (LinearLayout) formView.findViewById(R.id.layout_tab3);

        RecyclerView optionTabsView = (RecyclerView) formView.findViewById(R.id.tabs);

        // Tab taps go to onTabSelected together with this form's three tab layouts.
        optionAdapter = new OptionAdapter(tabTitles, (position, text, view) -> onTabSelected(layoutTabs1, layoutTabs2, layoutTabs3, position, text, view));

        // Default weekday from calendar. DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday;
        // subtracting 2, turning -1 into 6 and adding 1 gives 1 for Monday through 7 for Sunday. A
        // Wednesday (4) becomes 3 and is shown at spinner position 2.
        if (weekday.equals("")) {
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            day = (day - 2);
            if (day == -1) {
                day = 6;
            }    // reset jika hari minggu
            day++;
            weekday = day + "";
        }
        selectedWeekday = weekday;

        Spinner spinnerWeekday = (Spinner) formView.findViewById(R.id.spinnerDay) ;
        Spinner spinnerMonthDate = (Spinner) formView.findViewById(R.id.spinnerDate) ;
        spinnerWeekday.setAdapter(weekdayAdapter);
        // The weekday must be a number from "1" to "7"; a non-number makes parseInt throw.
        spinnerWeekday.setSelection(Integer.parseInt(selectedWeekday) - 1); // index mulai dari 0, offset by 1
        spinnerWeekday.setOnItemSelectedListener(this);

        // Default day of month: the current day minus 1, with 28 or more changed to 0, then plus
        // 1. The 15th stays 15, and the 30th becomes 1, since only 1 to 28 are offered.
        if (repeatDay.equals("")) {
            int day = calendar.get(Calendar.DAY_OF_MONTH) - 1;
            if (day > 27) {
                day = 0;
            }    // hanya tanggal 1 sampai 28
            day++;
            repeatDay = day + "";
        }
        dayOfMonth = repeatDay;

        spinnerMonthDate.setAdapter(dayOfMonthAdapter);
        // A stored day must be "1" to "28" to match one of the 28 spinner positions.
        spinnerMonthDate.setSelection(Integer.parseInt(dayOfMonth) - 1); // index mulai dari 0, offset by 1
        spinnerMonthDate.setOnItemSelectedListener(this);

        // The tab strip scrolls horizontally.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        optionTabsView.setLayoutManager(layoutManager);
        optionTabsView.setItemAnimator(new DefaultItemAnimator());

        optionTabsView.setAdapter(optionAdapter);
        RadioGroup mode_pick = (RadioGroup) formView.findViewById(R.id.mode_selection);
        RadioButton mode_datetime = (RadioButton) formView.findViewById(R.id.mode_pick_date_time);
        RadioButton mode_tabs = (RadioButton) formView.findViewById(R.id.mode_pick_tabs);
        // Mode "1" shows the date-time picker and no tab. Any other mode shows the tab picker, so
        // an edit with mode "3" opens in tab view but fails validateAndSubmit.
        if (scheduleMode.equals("1")) {
            mode_datetime.setChecked(true);
            mode_tabs.setChecked(false);
            layoutPickDate.setVisibility(View.VISIBLE);
            layoutPickTabs.setVisibility(View.GONE);
            // Position 100 lies past the three tab titles, so no tab position matches it.
            optionAdapter.setSelectedPosition(100);
            optionAdapter.notifyDataSetChanged();
            layoutTabs1.setVisibility(View.GONE);
            layoutTabs2.setVisibility(View.GONE);
            layoutTabs3.setVisibility(View.GONE);
        } else {
            mode_tabs.setChecked(true);
            mode_datetime.setChecked(false);
            layoutPickDate.setVisibility(View.GONE);
            layoutPickTabs.setVisibility(View.VISIBLE);

            // Without a stored tab, the second tab (position 1, tabMode "2") is preselected. With
            // a stored tab, position tab - 1 is highlighted and the matching layout shown, so "3"
            // selects position 2.
            if (tab.equals("")) {
                tabMode = "2"; // 1 tapi di index = 0 2 di index 1 dst
                optionAdapter.setSelectedPosition(tabMode.equals("") ? 0 : Integer.parseInt(tabMode) - 1);
                layoutTabs1.setVisibility(View.GONE);
                layoutTabs2.setVisibility(View.VISIBLE);
                layoutTabs3.setVisibility(View.GONE);
            } else {
                tabMode = tab;
                optionAdapter.setSelectedPosition(tabMode.equals("") ? 0 : Integer.parseInt(tabMode) - 1);

                if (tabMode.equals("1")) {
                    layoutTabs1.setVisibility(View.VISIBLE);
                    layoutTabs2.setVisibility(View.GONE);
                    layoutTabs3.setVisibility(View.GONE);
                }

                if (tabMode.equals("2")) {
                    layoutTabs1.setVisibility(View.GONE);
                    layoutTabs2.setVisibility(View.VISIBLE);
                    layoutTabs3.setVisibility(View.GONE);
                }

                if (tabMode.equals("3")) {
                    layoutTabs1.setVisibility(View.GONE);
                    layoutTabs2.setVisibility(View.GONE);
                    layoutTabs3.setVisibility(View.VISIBLE);
                }
            }

            optionAdapter.notifyDataSetChanged();
        }
        mode_pick.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing the radio button updates scheduleMode immediately. Choosing tabs
                // highlights position 1, shows the second tab layout and selects that tab.
                if (checkedId == R.id.mode_pick_date_time) {
                    scheduleMode = "1";
                    layoutPickDate.setVisibility(View.VISIBLE);
                    layoutPickTabs.setVisibility(View.GONE);
                    optionAdapter.setSelectedPosition(100);
                    optionAdapter.notifyDataSetChanged();
                    layoutTabs1.setVisibility(View.GONE);
                    layoutTabs2.setVisibility(View.GONE);
                } else {
                    scheduleMode = "2";
                    tabMode = "2";
                    layoutPickDate.setVisibility(View.GONE);
                    layoutPickTabs.setVisibility(View.VISIBLE);
                    optionAdapter.setSelectedPosition(1);
                    optionAdapter.notifyDataSetChanged();
                    layoutTabs1.setVisibility(View.GONE);
                    layoutTabs2.setVisibility(View.VISIBLE);
                }
                layoutTabs3.setVisibility(View.GONE);
            }
        });

        EditText datePickerInputanTanggal
                = (EditText) formView.findViewById(R.id.datePickerInputanTanggal);

        EditText datePickerInputanJam
                = (EditText) formView.findViewById(R.id.datePickerInputanJamMulai);
        EditText datePickerInputanJam2
                = (EditText) formView.findViewById(R.id.datePickerInputanJamSelesai);
        EditText datePickerInputanJam3
                = (EditText) formView.findViewById(R.id.datePickerInputanJamPengulangan);
        EditText datePickerInputanJam4
                = (EditText) formView.findViewById(R.id.datePickerInputanJamPeringatan);

        // A new schedule defaults to five minutes after calendar's time; at 23:58 that gives 00:03
        // on the following date. The date and the time both come from the same instant.
        if (dateTime.equals("")) {
            selectedDate = dateFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5));
            selectedTime = timeFormat.format(calendar.getTimeInMillis() + TimeUnit.MINUTES.toMillis(5));
        } else {
            // An edit parses the row's "tanggal" with serverDateFormat; text in any other pattern
            // makes the ParseException leave this method as a RuntimeException.
            Date scheduleDate = null; //You will get date object relative to server/client timezone wherever it is parsed
            try {
                scheduleDate = serverDateFormat.parse(dateTime);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
            selectedDate = dateFormat.format(scheduleDate);
            selectedTime = timeFormat.format(scheduleDate);
        }

        // All four time fields start with the same time value.
        datePickerInputanTanggal.setText(selectedDate);
        datePickerInputanJam.setText(selectedTime);
        datePickerInputanJam2.setText(selectedTime);
        datePickerInputanJam3.setText(selectedTime);
        datePickerInputanJam4.setText(selectedTime);

        // Assigned before any date click can happen, because showDatePicker passes this listener
        // to its dialog.
        dateSetListener = (v, year, month, day) -> setSelectedDate(datePickerInputanTanggal, v, year, month, day);


        // Each time field opens its own picker, but all of them write the shared selectedTime.
        datePickerInputanTanggal.setOnClickListener(v -> showDatePicker(v));
        datePickerInputanJam.setOnClickListener(v -> showStartTimePicker(datePickerInputanJam, v));
        datePickerInputanJam2.setOnClickListener(v -> showEndTimePicker(datePickerInputanJam2, v));
        datePickerInputanJam3.setOnClickListener(v -> showRepeatTimePicker(datePickerInputanJam3, v));
        datePickerInputanJam4.setOnClickListener(v -> showReminderTimePicker(datePickerInputanJam4, v));

        Button batal = (Button) formView.findViewById(R.id.btnBatal);
        Button kirim = (Button) formView.findViewById(R.id.btnTransaksi);
        TextView formTitle = (TextView) formView.findViewById(R.id.text_form);
        // The title depends on the itemId parameter: an empty id shows text_155, any other shows
        // text_917.
        if (itemId.equals("")) {
            formTitle.setText(R.string.text_155);
        } else {
            formTitle.setText(R.string.text_917);
        }
        // Cancel only dismisses the form; the activity fields keep the values this form set.
        batal.setOnClickListener(v -> closeFormDialog(v));

        // Save asks for confirmation, passing this form's itemId; the form values themselves are
        // read from the activity fields when the request is built.
        kirim.setOnClickListener(v -> showConfirmSave(itemId, v));
        dialog.setView(formView);
        dialog.show();
    }

    /**
     * Highlights the tapped position and maps positions 0, 1 and 2 to tabMode "1", "2" and "3",
     * showing the matching tab layout. Any other position only changes the highlight.
     */
    private void onTabSelected(LinearLayout layoutTabs1, LinearLayout layoutTabs2, LinearLayout layoutTabs3, int position, String text, View view) {
        optionAdapter.setSelectedPosition(position);
        optionAdapter.notifyDataSetChanged();
        if (position == 0) {
            tabMode = "1";
            layoutTabs1.setVisibility(View.VISIBLE);
            layoutTabs2.setVisibility(View.GONE);
            layoutTabs3.setVisibility(View.GONE);
        } else if (position == 1) {
            tabMode = "2";
            layoutTabs1.setVisibility(View.GONE);
            layoutTabs2.setVisibility(View.VISIBLE);
            layoutTabs3.setVisibility(View.GONE);
        } else if (position == 2) {
            tabMode = "3";
            layoutTabs1.setVisibility(View.GONE);
            layoutTabs2.setVisibility(View.GONE);
            layoutTabs3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the picker from the field's current text, which must be two numbers separated by a
     * colon, and opens it in 12-hour display.
     */
    private void showRepeatTimePicker(EditText timePickerInputanJam3, View v) {
        String[] getTime = timePickerInputanJam3.getText().toString().split(":");
        int hourNow = Integer.parseInt(getTime[0]);
        int minNow = Integer.parseInt(getTime[1]);
        TimePickerDialog timePickerDialog = new TimePickerDialog(JadwalTrxActivity.this, (view, hourOfDay, minute) -> setTimeLabel(timePickerInputanJam3, view, hourOfDay, minute), hourNow, minNow, false);
        timePickerDialog.show();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same steps as showRepeatTimePicker, for the fourth time field.
     */
    private void showReminderTimePicker(EditText timePickerInputanJam4, View v) {
        String[] getTime = timePickerInputanJam4.getText().toString().split(":");
        int hourNow = Integer.parseInt(getTime[0]);
        int minNow = Integer.parseInt(getTime[1]);
        TimePickerDialog timePickerDialog = new TimePickerDialog(JadwalTrxActivity.this, (view, hourOfDay, minute) -> setTimeLabel(timePickerInputanJam4, view, hourOfDay, minute), hourNow, minNow, false);
        timePickerDialog.show();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Writes the picked time, unpadded, into the field and into selectedTime in one assignment: 9
     * and 5 give "9:5", and 14 and 30 give "14:30".
     */
    private void setTimeLabel(EditText editTextJam, TimePicker view, int hourOfDay, int minute) {
        String jam = hourOfDay + ":" + minute;
        editTextJam.setText(selectedTime = jam);
    }

    /**
     * Same steps for the second time field, with setTimeValue as the callback.
     */
    private void showEndTimePicker(EditText datePickerInputanJam2, View v) {
        String[] getTime = datePickerInputanJam2.getText().toString().split(":");
        int hourNow = Integer.parseInt(getTime[0]);
        int minNow = Integer.parseInt(getTime[1]);
        TimePickerDialog timePickerDialog = new TimePickerDialog(JadwalTrxActivity.this, (view, hourOfDay, minute) -> setTimeValue(datePickerInputanJam2, view, hourOfDay, minute), hourNow, minNow, false);
        timePickerDialog.show();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same as setTimeLabel: the field and selectedTime both get the unpadded "H:m" text.
     */
    private void setTimeValue(EditText editTextJam, TimePicker view, int hourOfDay, int minute) {
        String jam = hourOfDay + ":" + minute;
        editTextJam.setText(selectedTime = jam);
    }

    /**
     * Picker for the first time field; it parses the text set by showTransactionForm or by an
     * earlier pick.
     */
    private void showStartTimePicker(EditText editTextJam, View v) {

        String[] getTime = editTextJam.getText().toString().split(":");
        int hourNow = Integer.parseInt(getTime[0]);
        int minNow = Integer.parseInt(getTime[1]);
        TimePickerDialog timePickerDialog = new TimePickerDialog(JadwalTrxActivity.this, (view, hourOfDay, minute) -> setTimeText(editTextJam, view, hourOfDay, minute), hourNow, minNow, false);
        timePickerDialog.show();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same unpadded formatting as the other time callbacks.
     */
    private void setTimeText(EditText editTextJam, TimePicker view, int hourOfDay, int minute) {
        String jam = hourOfDay + ":" + minute;
        editTextJam.setText(selectedTime = jam);
    }

    /**
     * Cancel button of the form.
     */
    private void closeFormDialog(View v) { dialog.dismiss(); }

    /**
     * DatePicker months count from zero, as Calendar.MONTH does, so the values go straight into
     * calendar. The shared calendar keeps the picked day, and later forms use it for their
     * defaults.
     */
    private void setSelectedDate(EditText datePickerInputanTanggal, DatePicker v, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        datePickerInputanTanggal.setText(selectedDate = dateFormat.format(calendar.getTimeInMillis()));
    }

    /**
     * Opens at calendar's current date. The minimum is one second before now, so earlier days
     * cannot be picked.
     */
    private void showDatePicker(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final DatePicker dPicker = datePickerDialog.getDatePicker();
        long now = System.currentTimeMillis() - 1000;
        dPicker.setMinDate(now);
        datePickerDialog.show();
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                this.getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Confirmation before saving; the positive button runs validateAndSubmit with the form's
     * itemId.
     */
    private void showConfirmSave(String itemId, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_445);
        builder.setMessage(R.string.text_022);

        builder.setPositiveButton(R.string.text_132, (di, which) ->
                validateAndSubmit(itemId, di, which)
        );
        builder.setNegativeButton(R.string.text_92, (di, which) -> closeDialogOnCancel(di, which));
        builder.show();
    }

    /**
     * Negative button of the save confirmation: nothing is sent and the form stays open.
     */
    private static void closeDialogOnCancel(DialogInterface di, int which) {
        di.cancel();
    }

    /**
     * Checks the form state before sending. It needs a mode and either an item id or a product
     * code. Mode "1" then needs a date and a time, mode "2" needs a tab and a time, and any other
     * mode fails. Every failure shows the same text_669 toast and keeps the form open.
     */
    private void validateAndSubmit(String itemId, DialogInterface di, int which) {
        if (!scheduleMode.equals("") && (!itemId.equals("") || !productCode.equals(""))) {
            if ((scheduleMode.equals("1") && !selectedDate.equals("") && !selectedTime.equals("")) ||
                    (scheduleMode.equals("2") && !tabMode.equals("") && !selectedTime.equals(""))) {
                sendSubmitRequest();
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_669), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.text_669), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both spinners share this callback, and the view id picks which value changes. The shown
     * item's text colour is set to loading_text_color, and the stored value is position + 1, so
     * position 0 of the weekday spinner stores "1".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
        Spinner spinnerParent = (Spinner) adapterView;
        if (spinnerParent.getId() == R.id.spinnerDay) {
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.loading_text_color));
            selectedWeekday = (pos + 1) + "";
        } else if (spinnerParent.getId() == R.id.spinnerDate) {
            ((TextView) adapterView.getChildAt(0)).setTextColor(getResources().getColor(R.color.loading_text_color));
            dayOfMonth = (pos + 1) + "";
        }
    }

    /**
     * Nothing to reset: the last selected values stay in the fields.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
