/*
 * Drives JadwalTrxActivity through ScreenTest's helpers against the in-process MemberServer. That
 * server seeds member M0001 with 23 schedules (ids 5001 to 5023) and gives M0002 none. Each test
 * opens the screen for a member, then taps rows, popup items, dialog buttons, bottom-sheet entries
 * or broadcasts, and checks both the views and the rows the server holds in memory. Requests are
 * answered over HTTP on another thread, so every step that may send one is followed by
 * awaitAnswers or await before anything is asserted. Tests also clear or edit server.schedules
 * directly to steer what the next answer contains.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.quasarix.otoreport.library.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the schedule screen, against the member's server stand-in. */
public class ScheduleScreenTest extends ScreenTest {

    /**
     * Robolectric shows no real popup, so this calls the listener of the latest popup with the
     * item a member would pick. It then waits, because pause, resume, delete and change items
     * start a server request whose answer the caller asserts on.
     */
    private static void choose(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        awaitAnswers();
    }

    /**
     * Reads the row the server keeps in memory, not what the screen shows, so tests can check that
     * an action reached the server. Gives null when no row has the id, for example after
     * server.schedules was cleared.
     */
    private JSONObject scheduleOnServer(String id) throws Exception {
        for (JSONObject row : server.schedules) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listShowsTheMembersSchedulesAndHelp() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // The server pages by 20, so 21 is the first 20 of M0001's 23 rows plus the trailing
        // show-more row.
        assertEquals(21, list(screen).getCount());
        View first = row(screen, 0);
        // Seed row 5001 (i = 1) has tab 1 + 1 % 3 = 2, which gives the weekly type, weekday 1 + 1
        // % 7 = 2 (Selasa) and time 08:01. Its product is products[1] = S25, Pulsa 25.000
        // Telkomsel.
        assertEquals("5001", text(first, R.id.textViewHistoriTitle));
        assertEquals("Mingguan", text(first, R.id.textViewHistoriRef));
        assertEquals("Pulsa 25.000 Telkomsel ke 081234560001", text(first, R.id.textView6));
        assertEquals("Setiap Selasa 08:01", text(first, R.id.textViewHistoriWaktu));
        // The help line comes from the list answer and is shown because the member has rows.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.textViewBantuan).startsWith("Ketuk jadwal"));
        // Row 20 is the show-more row the adapter appends while the server reports more rows than
        // were loaded.
        assertEquals("showmore", text(row(screen, 20), R.id.textViewHistoriTitle));
    }

    @Test
    public void memberWithoutSchedulesSeesText547() {
        // All seeded schedules belong to M0001, so M0002's list answer is empty and text_547
        // replaces the help line.
        JadwalTrxActivity screen = open("M0002", schedules());
        assertEquals(0, list(screen).getCount());
        assertEquals(screen.getString(R.string.text_547), text(screen.getWindow().getDecorView(), R.id.textViewBantuan));
    }

    @Test
    public void showMoreAppendsTheNextPage() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // Tapping the show-more row asks for offset 20; the 3 remaining rows replace it, giving 20
        // + 3 = 23 rows and no show-more row.
        tap(screen, 20);
        assertEquals(23, list(screen).getCount());
        assertEquals("5021", text(row(screen, 20), R.id.textViewHistoriTitle));
        assertEquals("5023", text(row(screen, 22), R.id.textViewHistoriTitle));

        // A refresh after paging that finds no rows empties the shown list.
        server.schedules.clear();
        // The refresh must start again from offset 0 and drop the 23 loaded rows, not keep them
        // when the answer is empty.
        shadowOf(screen).clickMenuItem(R.id.mainmenu_refresh);
        awaitAnswers();
        assertEquals(0, list(screen).getCount());
        assertEquals(screen.getString(R.string.text_547), text(screen.getWindow().getDecorView(), R.id.textViewBantuan));
    }

    @Test
    public void searchListsMatchingDestinationsAndRefreshDropsTheFilter() {
        // The server keeps rows whose destination contains the query; among 081234560001 to
        // 081234560023, only ...0007 contains "0007".
        Intent search = schedules().setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "0007");
        JadwalTrxActivity screen = open("M0001", search);
        assertEquals(1, list(screen).getCount());
        assertEquals("5007", text(row(screen, 0), R.id.textViewHistoriTitle));

        // Refresh lists without the query, so all of M0001's first page comes back (20 rows plus
        // show-more).
        shadowOf(screen).clickMenuItem(R.id.mainmenu_refresh);
        awaitAnswers();
        assertEquals(21, list(screen).getCount());
    }

    @Test
    public void longPressAndCopyItemCopyTheDestination() {
        JadwalTrxActivity screen = open("M0001", schedules());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Position 1 is seed row 5002 (i = 2), product X10 and destination ...0002.
        list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), row(screen, 1), 1, 1);
        assertEquals("Pulsa 10.000 XL ke 081234560002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Pulsa 10.000 XL ke 081234560002 disalin", ShadowToast.getTextOfLatestToast());

        // Position 2 is seed row 5003 (i = 3), product PLN20.
        tap(screen, 2);
        choose(R.id.menu_copy_item);
        assertEquals("Token 20.000 PLN ke 081234560003", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void pauseResumeAndDeleteReachTheServerAndReload() throws Exception {
        JadwalTrxActivity screen = open("M0001", schedules());
        tap(screen, 0);
        // The pause action is answered only after the server set status 1, so the row can be
        // checked right after choose returns.
        choose(R.id.menu_pause_item);
        assertEquals("1", scheduleOnServer("5001").getString("status"));
        assertEquals("Jadwal 5001 dijeda.", message(latestAlert()));
        // Closing the result dialog lets the screen reload; the next tap then sees the paused row,
        // whose menu offers resume.
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        tap(screen, 0);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_resume_item));
        choose(R.id.menu_resume_item);
        assertEquals("0", scheduleOnServer("5001").getString("status"));
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        tap(screen, 0);
        // Delete first asks for confirmation (text_022); only the positive button sends the
        // request.
        choose(R.id.menu_delete_item);
        assertEquals(screen.getString(R.string.text_022), message(latestAlert()));
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jadwal 5001 dihapus.", message(latestAlert()));
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("9", scheduleOnServer("5001").getString("status"));

        tap(screen, 0);
        // After reload the deleted row (status 9) offers a single menu item.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
    }

    @Test
    public void editOpensTheFilledFormAndSendsTheChange() throws Exception {
        // Row 5003 is daily (tab 1 + 3 % 3 = 1) with weekday 4; a fixed date gives the form a
        // known time of 12:03.
        scheduleOnServer("5003").put("tanggal", "2027-01-04 12:03:00");
        JadwalTrxActivity screen = open("M0001", schedules());
        tap(screen, 2);
        choose(R.id.menu_change_item);
        AlertDialog form = latestAlert();
        View window = form.getWindow().getDecorView();
        assertEquals(screen.getString(R.string.text_917), text(window, R.id.text_form));
        assertEquals("PLN20", text(window, R.id.textView14));
        assertEquals("081234560003", text(window, R.id.qtytujuan));
        // Mode 2 rows open in tabs mode on the tab matching their frequency, here the daily tab 1.
        assertTrue(((RadioButton) form.findViewById(R.id.mode_pick_tabs)).isChecked());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_tab1).getVisibility());
        // The stored weekday "4" selects spinner position 3, so positions count weekdays from
        // zero.
        assertEquals(3, ((Spinner) form.findViewById(R.id.spinnerDay)).getSelectedItemPosition());
        assertEquals("12:03", text(window, R.id.datePickerInputanJamMulai));

        // Monthly, then back through the date mode: the tabs mode opens on the weekly tab.
        ((RecyclerView) form.findViewById(R.id.tabs)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_tab3).getVisibility());
        ((RadioButton) form.findViewById(R.id.mode_pick_date_time)).setChecked(true);
        ((RadioButton) form.findViewById(R.id.mode_pick_tabs)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_tab2).getVisibility());
        // Submitting shows a confirmation; the change is sent only after its positive button.
        form.findViewById(R.id.btnTransaksi).performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jadwal diubah.", message(latestAlert()));
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);

        assertFalse(form.isShowing());
        assertEquals("Mingguan", scheduleOnServer("5003").getString("jenistxt"));
        // Row 2 is read again after the reload that follows closing the result dialog.
        assertEquals("Mingguan", text(row(screen, 2), R.id.textViewHistoriRef));
    }

    @Test
    public void bottomSheetMenuLeadsToANewSchedule() throws Exception {
        JadwalTrxActivity screen = open("M0001", schedules());
        // Opens the bottom sheet; its entries then load the product lists of their menus from the
        // server.
        shadowOf(screen).clickMenuItem(R.id.menu_transactionOrder);
        screen.findViewById(R.id.menu7).performClick();
        // The product dialog appears only after the menu answer arrives, so the wait also requires
        // its items to be set.
        await(() -> latestAlert() != null && latestAlert().isShowing() && shadowOf(latestAlert()).getItems() != null);
        AlertDialog products = latestAlert();
        assertEquals("Telkomsel Pulsa 25.000", shadowOf(products).getItems()[1].toString());
        ((EditText) shadowOf(products).getView()).setText("081299998888");
        shadowOf(products).clickOnItem(1);

        // Picking a product starts a new JadwalTrxActivity. It is built here with the same member,
        // and it opens the new-schedule form (title text_155) at once.
        JadwalTrxActivity form = open("M0001", shadowOf(screen).getNextStartedActivity());
        AlertDialog dialog = latestAlert();
        assertEquals(form.getString(R.string.text_155), text(dialog.getWindow().getDecorView(), R.id.text_form));
        assertEquals("Pulsa 25.000", text(dialog.getWindow().getDecorView(), R.id.textView15));
        dialog.findViewById(R.id.btnTransaksi).performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Jadwal baru disimpan.", message(latestAlert()));

        // The seed used ids 5001 to 5023, so the next id the server hands out is 5024.
        JSONObject created = scheduleOnServer("5024");
        assertEquals("S25", created.getString("kodeproduk"));
        assertEquals("081299998888", created.getString("tujuan"));
        // A new form starts in date mode, which sends mode 1, a one-time schedule.
        assertEquals("1", created.getString("jenis"));
    }

    @Test
    public void orderWithoutDestinationIsRefused() {
        JadwalTrxActivity screen = open("M0001", schedules());
        screen.findViewById(R.id.menu13).performClick();
        await(() -> latestAlert() != null && latestAlert().isShowing());
        // Picking a product while the destination field is empty gives a toast and starts no
        // screen.
        shadowOf(latestAlert()).clickOnItem(0);
        assertEquals(screen.getString(R.string.order_destination_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void menuWithoutProductsShowsTheServersMessage() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // The server has no products for this entry's menu code, so it answers a failure whose
        // message the screen shows.
        screen.findViewById(R.id.menu2).performClick();
        await(() -> latestAlert() != null && latestAlert().isShowing());
        assertEquals("Menu ini belum punya produk terjadwal.", message(latestAlert()));
    }

    @Test
    public void formPickersTabsAndCancel() {
        // An intent carrying a product id opens the form at once in date mode.
        Intent order = schedules().putExtra("id", "X10").putExtra("tujuan", "0877").putExtra("namaproduk", "Pulsa 10.000");
        JadwalTrxActivity screen = open("M0001", order);
        AlertDialog form = latestAlert();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tanggaljdwll).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tabsjdwll).getVisibility());

        form.findViewById(R.id.datePickerInputanTanggal).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 2 is March, shown as "9 Mar 2027".
        datePicker.updateDate(2027, 2, 9);
        press(datePicker, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("9 Mar 2027", text(form.getWindow().getDecorView(), R.id.datePickerInputanTanggal));

        form.findViewById(R.id.datePickerInputanJamMulai).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        press(timePicker, TimePickerDialog.BUTTON_POSITIVE);
        // Hour and minute are shown without zero padding, the "H:m" form that the server's save
        // parses back.
        assertEquals("9:5", text(form.getWindow().getDecorView(), R.id.datePickerInputanJamMulai));

        ((RadioButton) form.findViewById(R.id.mode_pick_tabs)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.tabsjdwll).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_tab2).getVisibility());
        // The tab RecyclerView has no view holders until the looper has run its layout, so
        // findViewHolderForAdapterPosition would give null without this.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) form.findViewById(R.id.tabs)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_tab1).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.layout_tab2).getVisibility());

        form.findViewById(R.id.btnBatal).performClick();
        assertFalse(form.isShowing());
    }

    @Test
    public void productWithoutCodeIsRefusedWithText669() {
        // The output extra gives a product list whose only entry has an empty code.
        Intent order = schedules().putExtra("id", "").putExtra("tujuan", "0877")
                .putExtra("output", "{\"0101\":[{\"kode\":\"\",\"nama\":\"Pulsa 5.000\",\"bnama\":\"XL\"}]}");
        JadwalTrxActivity screen = open("M0001", order);
        latestAlert().findViewById(R.id.btnTransaksi).performClick();
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.text_669), ShadowToast.getTextOfLatestToast());
        // Still only the 23 seeded rows: nothing was added.
        assertEquals(23, server.schedules.size());
    }

    @Test
    public void errorAnswerShowsItsMessage() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // The screen keeps showing the loaded rows, but the server can no longer find row 5001 and
        // answers a failure.
        server.schedules.clear();
        tap(screen, 0);
        choose(R.id.menu_pause_item);
        assertEquals(screen.getString(R.string.text_30), shadowOf(latestAlert()).getTitle().toString());
        assertEquals("Jadwal tidak ditemukan.", message(latestAlert()));
    }

    @Test
    public void oldClientIsPromptedToUpdateFromTheStore() {
        // The app's version field is below 1000, so every request is answered with the update
        // prompt, whose button opens the store page.
        server.minimumVersion = 1000;
        JadwalTrxActivity screen = open("M0001", schedules());
        assertEquals("Perbarui aplikasi untuk melanjutkan.", message(latestAlert()));
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.quasarix.otoreport",
                shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    @Test
    public void unknownMemberIsLoggedOutThroughMain() {
        // M0404 is not a server member; signIn stores it with key "unknown", so every request gets
        // the session-ended answer.
        JadwalTrxActivity screen = open("M0404", schedules());
        assertEquals("Sesi berakhir", shadowOf(latestAlert()).getTitle().toString());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("logout", false));
    }

    @Test
    public void noAnswerShowsTheSessionDialogBackToMain() {
        // With the server stopped before opening, the first list request gets no answer.
        server.stop();
        JadwalTrxActivity screen = open("M0001", schedules());
        assertEquals(screen.getString(R.string.text_304), shadowOf(latestAlert()).getTitle().toString());
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.reloadFlag.getValue());
    }

    @Test
    public void noAnswerToAnActionShowsText506() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // Stopping after the list has loaded makes only the later action request fail, which shows
        // text_506 instead of the session dialog.
        server.stop();
        tap(screen, 0);
        choose(R.id.menu_pause_item);
        assertEquals(screen.getString(R.string.text_506), message(latestAlert()));
    }

    @Test
    public void answersRefreshTheStoredMemberRow() {
        // The server copies the member's saldo into every answer; the test checks the saldo the
        // app stores in its user row.
        server.members.get("M0001").saldo = "99000";
        open("M0001", schedules());
        assertEquals("99000", DatabaseHelper.getInstance(app).getUserDetails().get("saldo"));
    }

    @Test
    public void bottomSheetExpandsCollapsesAndHidesEntriesByLevel() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // M0001 has level 2 and sees menu32, unlike M0002 in higherLevelDoesNotSeeHiddenEntries.
        BottomSheetBehavior sheet = BottomSheetBehavior.from(screen.findViewById(R.id.bottom_sheet));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu32).getVisibility());
        shadowOf(screen).clickMenuItem(R.id.menu_transactionOrder);
        // The sheet animates, so the test waits for the screen's own expanded flag before closing
        // it.
        await(() -> screen.sheetExpanded);
        screen.findViewById(R.id.bCloseSheet).performClick();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        await(() -> screen.sheetExpanded);
        // Back while the sheet is expanded only collapses it and leaves the screen open.
        screen.onBackPressed();
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        assertFalse(screen.isFinishing());

        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        await(() -> screen.sheetExpanded);
        long now = SystemClock.uptimeMillis();
        // A touch down on this view while the sheet is expanded collapses the sheet.
        screen.findViewById(R.id.bswidget).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        await(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Test
    public void higherLevelDoesNotSeeHiddenEntries() {
        JadwalTrxActivity screen = open("M0002", schedules());
        // M0002 has level 4; these entries are hidden for it while menu21 stays.
        assertEquals(View.GONE, screen.findViewById(R.id.menu32).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.menu17).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menu21).getVisibility());
    }

    /**
     * Builds the broadcast that the screen turns into an in-app alert; the extras judul and pesan
     * give its title and message.
     */
    private static Intent alert(String title, String message) {
        return new Intent("com.quasarix.otoreport.updsts").putExtra("act", "alert")
                .putExtra("judul", title).putExtra("pesan", message);
    }

    @Test
    public void plainAndTransactionAlertsShowInApp() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // A plain alert hides its negative button.
        app.sendBroadcast(alert("Info", "Server dalam perawatan"));
        await(() -> latestAlert().isShowing() && message(latestAlert()).equals("Server dalam perawatan"));
        assertEquals(View.GONE, latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        // With idtrx set, the negative button opens the receipt of that transaction in
        // StrukTransaksi.
        app.sendBroadcast(alert("Transaksi", "Pulsa ke 0812 SUKSES").putExtra("idtrx", "7001"));
        await(() -> message(latestAlert()).equals("Pulsa ke 0812 SUKSES"));
        press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
        Intent receipt = shadowOf(screen).getNextStartedActivity();
        assertEquals(StrukTransaksi.class.getName(), receipt.getComponent().getClassName());
        assertEquals("7001", receipt.getStringExtra("kodedata"));
    }

    @Test
    public void imageNoticeOpensItsLink() {
        JadwalTrxActivity screen = open("M0001", schedules());
        // A notice with an image (gbc) and a link (lbc). With trgbc "1", tapping the image opens
        // the link in WebViewActivity.
        app.sendBroadcast(alert("Promo", "Diskon jadwal").putExtra("gbc", "file:///promo.png")
                .putExtra("lbc", "https://promo.example/jadwal").putExtra("tb1", "Lihat").putExtra("trgbc", "1"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Diskon jadwal", text(notice.getWindow().getDecorView(), R.id.txtMessage));
        notice.findViewById(R.id.image).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://promo.example/jadwal", web.getStringExtra("target"));

        notice.findViewById(R.id.button_no).performClick();
        assertFalse(notice.isShowing());
        app.sendBroadcast(alert("Promo", "Diskon").putExtra("gbc", "file:///promo.png")
                .putExtra("lbc", "https://promo.example/b").putExtra("tb1", "Lihat"));
        // Waits until the second notice has replaced the first, so the yes button below belongs to
        // the new one.
        await(() -> ShadowDialog.getLatestDialog() != notice);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        // Without trgbc, the yes button opens the link through an ACTION_VIEW intent rather than
        // WebViewActivity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void toolbarIconAndBackReturnToMain() {
        // The back extra "main" makes both the toolbar icon and the back key go to MainActivity.
        JadwalTrxActivity screen = open("M0001", schedules().putExtra("back", "main"));
        tapToolbarIcon(screen);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(MainActivity.reloadFlag.getValue());

        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }
}
