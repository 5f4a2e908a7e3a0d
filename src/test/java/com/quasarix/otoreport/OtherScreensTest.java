/*
 * Each test signs a member in on the server where one is needed, builds the activity with the
 * extras it reads, and checks the text or state it leaves behind. The waits cover answers that
 * arrive from background threads.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.quasarix.otoreport.library.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity, StrukTransaksi and WebViewActivity as the schedule screen uses them. */
public class OtherScreensTest extends ScreenTest {

    @Test
    public void mainShowsTheMemberOpensSchedulesAndReloadsTheNewBalance() {
        server.signIn(app, "M0001");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals("Budi Santoso", text(main.getWindow().getDecorView(), R.id.textNama));
        assertEquals("Saldo: 150000", text(main.getWindow().getDecorView(), R.id.textSaldo));

        main.findViewById(R.id.buttonJadwal).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("main", opened.getStringExtra("back"));
        server.members.get("M0001").saldo = "125000";
        JadwalTrxActivity screen = Robolectric.buildActivity(JadwalTrxActivity.class, opened).setup().get();
        awaitAnswers();
        tapToolbarIcon(screen);
        // main was not rebuilt, and the new balance was changed only on the server. So this text
        // can change only through the reloadFlag observer calling showMember again.
        assertEquals("Saldo: 125000", text(main.getWindow().getDecorView(), R.id.textSaldo));
    }

    @Test
    public void logoutForgetsTheMember() {
        server.signIn(app, "M0001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("logout", true)).setup().get();
        // finishAffinity in onCreate marks the activity as finishing. The delete leaves no row, so
        // getUserDetails returns an empty map.
        assertTrue(main.isFinishing());
        assertTrue(DatabaseHelper.getInstance(app).getUserDetails().isEmpty());
    }

    private String receipt(String id) {
        server.signIn(app, "M0001");
        StrukTransaksi receipt = Robolectric.buildActivity(StrukTransaksi.class,
                new Intent(app, StrukTransaksi.class).putExtra("kodedata", id)).setup().get();
        // The request runs on a background thread, so the text stays empty until its answer is
        // shown.
        await(() -> text(receipt.getWindow().getDecorView(), R.id.textStruk).length() > 0);
        return text(receipt.getWindow().getDecorView(), R.id.textStruk);
    }

    @Test
    public void receiptShowsTheServersReceipt() {
        assertTrue(receipt("7001").contains("SN 0412 8871 5520"));
    }

    @Test
    public void receiptOfAnUnknownTransactionShowsTheError() {
        // The whole text is the server's error message, unsealed from "0101" in the same way as a
        // receipt.
        assertEquals("Transaksi tidak ditemukan.", receipt("7999"));
    }

    @Test
    public void webViewLoadsTheTarget() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("target", "https://promo.example/jadwal")).setup().get();
        assertEquals("https://promo.example/jadwal", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
