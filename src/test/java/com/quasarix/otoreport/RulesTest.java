/*
 * Checks the library's rules directly: the sealing round trip and its key check, the JSON test,
 * the menu level table, paging of the schedule list, the update helper, and the null from a failed
 * post.
 */
package com.quasarix.otoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;

import com.quasarix.otoreport.library.ApiClient;
import com.quasarix.otoreport.library.ApiHelper;
import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.setting;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

/** The rules the jobs rest on. */
public class RulesTest extends ScreenTest {

    @Test
    public void cryptoRoundTripsAndRefusesAnotherKey() throws Exception {
        CryptoHelper crypt = new CryptoHelper();
        // Each encrypt draws a fresh random IV, so the check is the round trip, not a fixed field.
        assertEquals("0812 34", new String(crypt.decrypt(CryptoHelper.encode(crypt.encrypt("0812 34", "")), "")));
        String field = CryptoHelper.encode(crypt.encrypt("M0001", "k-budi-2291"));
        assertEquals("M0001", new String(crypt.decrypt(field, "k-budi-2291")));
        try {
            // The empty key selects setting.clientKey, which gives a different AES key, so the GCM
            // tag check fails and decrypt throws.
            crypt.decrypt(field, "");
            fail("decrypted under another key");
        } catch (Exception expected) {
            // the app's key is not the member's
        }
    }

    @Test
    public void isValidTakesJsonObjectsAndArraysOnly() {
        ApiHelper api = new ApiHelper();
        assertTrue(api.isValid("[{\"id\":\"1\"}]"));
        assertTrue(api.isValid("{}"));
        assertFalse(api.isValid("Jadwal tidak ditemukan"));
        // An empty string parses as neither an object nor an array.
        assertFalse(api.isValid(""));
    }

    @Test
    public void matchesLevelHidesMenusOnlyFromTheirLevels() {
        // "2391" is hidden from "|3|4|", which contains "|3|". "2389" has no entry, so no level
        // has it hidden.
        assertTrue(ApiHelper.matchesLevel("2391", "|3|"));
        assertFalse(ApiHelper.matchesLevel("2391", "|2|"));
        assertFalse(ApiHelper.matchesLevel("2389", "|3|"));
    }

    @Test
    public void pagingFollowsTheServersNextOffset() throws Exception {
        for (int i = 0; i < 22; i++) {
            // Appends 22 copies of the first 22 schedules, with ids "60" to "621", enough to reach
            // a third page.
            server.schedules.add(new JSONObject(server.schedules.get(i).toString()).put("id", "6" + i));
        }
        JadwalTrxActivity screen = open("M0001", schedules());
        tap(screen, 20);
        assertEquals(41, list(screen).getCount());
        assertEquals("showmore", text(row(screen, 40), R.id.textViewHistoriTitle));

        // After a refresh the first page's showmore row gives way to the next page again.
        shadowOf(screen).clickMenuItem(R.id.mainmenu_refresh);
        awaitAnswers();
        tap(screen, 20);
        assertEquals(41, list(screen).getCount());
        assertEquals("5021", text(row(screen, 20), R.id.textViewHistoriTitle));
        tap(screen, 40);
        // 40 rows plus five from the third page. Row 44 is the last copy, "621", and no showmore
        // row follows it.
        assertEquals(45, list(screen).getCount());
        assertEquals("621", text(row(screen, 44), R.id.textViewHistoriTitle));
    }

    @Test
    public void updateTableChangesTheStoredRow() {
        server.signIn(app, "M0001");
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // sqlEscapeString quotes the name and doubles its apostrophe. The where clause "1" is true
        // for every row.
        db.updateTable("user", "nama=" + DatabaseUtils.sqlEscapeString("Budi O'Neil") + ", saldo='5'", "1");
        HashMap row = db.getUserDetails();
        assertEquals("Budi O'Neil", row.get("nama"));
        assertEquals("5", row.get("saldo"));
        assertEquals("M0001", row.get("idmem"));
    }

    @Test
    public void postGivesNullWhenTheServerIsGone() {
        server.stop();
        // With the server stopped the connection fails, and post returns null.
        assertNull(new ApiClient().post(setting.serverUrl, new HashMap()));
    }
}
