/*
 * Answers request bodies on a loopback port with JSON. Most fields are decrypted through
 * CryptoHelper with the member's key or the empty key, the sender is the member named by the
 * decrypted 1001 field, and D0001 selects list, act, save, menu or receipt handling over the
 * in-memory maps. The constructor seeds two members, two menus, one transaction and 23 schedules
 * of M0001 with ids from 5001. start points setting.serverUrl at the chosen port, so it must run
 * before a screen sends anything. Answers are built under the instance lock, and any exception
 * becomes a fixed fallback body.
 */
package com.quasarix.otoreport.stub;

import android.content.ContentValues;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.quasarix.otoreport.library.CryptoHelper;
import com.quasarix.otoreport.library.DatabaseHelper;
import com.quasarix.otoreport.library.setting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Stand-in for the member's server, which can't be had here: an HTTP server on 127.0.0.1 that the
 * start and the tests run in-process. It decrypts each request with CryptoHelper's scheme, keeps
 * its members, menus, transactions and schedules in memory and computes every answer from them.
 * signIn stands in for the app's sign-in and push registration, which are not rebuilt.
 */
public class MemberServer {
    private static final int PAGE = 20;
    private static final String[] WEEKDAYS = {"Senin", "Selasa", "Rabu", "Kamis", "Jumat", "Sabtu", "Minggu"};
    private static final String[] TYPES = {"Harian", "Mingguan", "Bulanan"};

    /** A member: id, key, sender and the fields every answer to them carries. */
    public static class Member {
        public final String id;
        public final String key;
        public final String sender;
        public final String name;
        public String level;
        public String saldo;

        Member(String id, String key, String sender, String name, String level, String saldo) {
            this.id = id;
            this.key = key;
            this.sender = sender;
            this.name = name;
            this.level = level;
            this.saldo = saldo;
        }
    }

    public final Map<String, Member> members = new LinkedHashMap<>();
    /** Menu code to its products {kode, nama, bnama}. */
    public final Map<String, JSONArray> menus = new HashMap<>();
    /** Transaction id to {member id, receipt}. */
    public final Map<String, String[]> transactions = new HashMap<>();
    /** Every member's schedules, as the list answers them. */
    public final List<JSONObject> schedules = new ArrayList<>();
    /** Clients below this version (V1002) get the update prompt. */
    public int minimumVersion = 900;
    private int nextId = 5001;
    private final CryptoHelper crypt = new CryptoHelper();
    private final HttpServer http;

    private MemberServer() throws Exception {
        members.put("M0001", new Member("M0001", "k-budi-2291", "081311112222", "Budi Santoso", "2", "150000"));
        members.put("M0002", new Member("M0002", "k-sari-7730", "081355556666", "Sari Dewi", "4", "20000"));
        menus.put("244530", new JSONArray("[{kode:'S10',nama:'Pulsa 10.000',bnama:'Telkomsel'},"
                + "{kode:'S25',nama:'Pulsa 25.000',bnama:'Telkomsel'},{kode:'X10',nama:'Pulsa 10.000',bnama:'XL'}]"));
        menus.put("277091", new JSONArray("[{kode:'PLN20',nama:'Token 20.000',bnama:'PLN'},"
                + "{kode:'PLN50',nama:'Token 50.000',bnama:'PLN'}]"));
        transactions.put("7001", new String[]{"M0001", "STRUK PEMBELIAN\nPulsa 10.000 ke 081234560001\nSN 0412 8871 5520\nSUKSES"});
        String[] products = {"S10", "S25", "X10", "PLN20"};
        for (int i = 1; i <= 23; i++) {
            String day = String.valueOf(1 + i % 28);
            String weekday = String.valueOf(1 + i % 7);
            String tab = String.valueOf(1 + i % 3);
            schedule(null, members.get("M0001"), products[i % 4], String.format("0812345600%02d", i),
                    "0", "", i % 2 == 0 ? "1" : "2", tab, String.format("2027-01-%02d 08:%02d:00", i % 28 + 1, i),
                    day, weekday, "Nomor HP", "", "");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of this machine and points setting.serverUrl at it. */
    public static MemberServer start() throws Exception {
        MemberServer server = new MemberServer();
        setting.serverUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** Stores the member's row and the push id as the app's sign-in and push registration would. */
    public void signIn(Context context, String memberId) {
        Member member = members.get(memberId);
        ContentValues row = new ContentValues();
        row.put("idmem", memberId);
        row.put("pengirim", member == null ? "" : member.sender);
        row.put("kunci", member == null ? "unknown" : member.key);
        row.put("level", member == null ? "1" : member.level);
        row.put("saldo", member == null ? "0" : member.saldo);
        row.put("nama", member == null ? "" : member.name);
        DatabaseHelper.getInstance(context).getWritableDatabase().insert("user", null, row);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("regID", "push-" + memberId).commit();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        byte[] body;
        try {
            synchronized (this) {
                body = answer(form).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"0001\":\"99\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Map<String, String> form) throws Exception {
        JSONObject answer = new JSONObject();
        Member member = signedIn(form);
        if (member == null) {
            return answer.put("0001", "04").put("0101", seal("Sesi berakhir"))
                    .put("0102", seal("Akun atau kunci Anda tidak dikenal, silakan masuk kembali."));
        }
        if (Integer.parseInt(form.getOrDefault("V1002", "0")) < minimumVersion) {
            return answer.put("0001", "05").put("0101", seal("Versi baru tersedia"))
                    .put("0102", seal("Perbarui aplikasi untuk melanjutkan.")).put("0103", seal("Perbarui"));
        }
        answer.put("0001", "00").put("saldo", member.saldo).put("level", member.level).put("komisi", "2500")
                .put("poin", "12").put("nama", member.name).put("flashnews", "Jadwal aktif setiap hari");
        switch (form.getOrDefault("D0001", "")) {
            case "1001l":
                return list(answer, member, open(form, "0110", ""), open(form, "0111", ""));
            case "1001s":
                return act(answer, member, open(form, "k001", member.key), open(form, "0101", member.key));
            case "1001j":
                return save(answer, member, form);
            case "1001m":
                JSONArray products = menus.get(open(form, "m001", ""));
                return products == null ? fail(answer, "Menu ini belum punya produk terjadwal.") : answer.put("0101", products);
            case "1001r":
                String[] trx = transactions.get(open(form, "k001", member.key));
                return trx == null || !trx[0].equals(member.id) ? fail(answer, "Transaksi tidak ditemukan.") : answer.put("0101", seal(trx[1]));
            default:
                return fail(answer, "Permintaan tidak dikenal.");
        }
    }

    /** The member of the request, or null where its id or its member key is unknown. */
    private Member signedIn(Map<String, String> form) {
        try {
            Member member = members.get(open(form, "1001", ""));
            String underKey = form.get("1011");
            if (member != null && underKey != null && !open(form, "1011", member.key).equals(member.id)) {
                return null;
            }
            return member;
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject list(JSONObject answer, Member member, String offset, String action) throws Exception {
        String destination = action.startsWith("tujuan=") ? action.substring(7) : "";
        JSONArray rows = new JSONArray();
        int total = 0;
        int from = offset.equals("") ? 0 : Integer.parseInt(offset);
        for (JSONObject row : schedules) {
            if (row.getString("kode_reseller").equals(member.id) && row.getString("tujuan").contains(destination)) {
                if (total >= from && total < from + PAGE) {
                    rows.put(row);
                }
                total++;
            }
        }
        return answer.put("0101", rows).put("1001", total).put("0110", from + rows.length())
                .put("0111", "Ketuk jadwal untuk mengubah, menjeda atau menghapus; tekan lama untuk menyalin tujuan.");
    }

    private JSONObject act(JSONObject answer, Member member, String id, String action) throws Exception {
        JSONObject row = find(member, id);
        String[][] actions = {{"A", "1", "dijeda"}, {"N", "0", "dilanjutkan"}, {"D", "9", "dihapus"}};
        for (String[] known : actions) {
            if (row != null && known[0].equals(action)) {
                row.put("status", known[1]);
                return answer.put("0101", seal("Jadwal " + id + " " + known[2] + ".")).put("1001", seal("Berhasil"));
            }
        }
        return fail(answer, row == null ? "Jadwal tidak ditemukan." : "Aksi tidak dikenal.");
    }

    private JSONObject save(JSONObject answer, Member member, Map<String, String> form) throws Exception {
        String key = member.key;
        String product = open(form, "1101", key);
        String mode = form.getOrDefault("3010", "");
        String tab = open(form, "3101", key);
        String time = open(form, "3011", key);
        String weekday = open(form, "3001", key);
        String day = open(form, "3111", key);
        JSONObject edited = form.get("j101").equals("E") ? find(member, open(form, "k001", key)) : null;
        if (productOf(product) == null) {
            return fail(answer, "Produk tidak dikenal.");
        }
        if (form.get("j101").equals("E") && edited == null) {
            return fail(answer, "Jadwal tidak ditemukan.");
        }
        boolean repeat = mode.equals("2");
        if (time.equals("") || !(mode.equals("1") || repeat) || (repeat && (tab.equals("")
                || tab.equals("2") && weekday.equals("") || tab.equals("3") && day.equals("")))) {
            return fail(answer, "Data jadwal belum lengkap.");
        }
        SimpleDateFormat sent = new SimpleDateFormat("d MMM yyyy H:m", Locale.US);
        String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(sent.parse(open(form, "3110", key) + " " + time));
        schedule(edited, member, product, open(form, "0101", key), open(form, "0100", key), open(form, "1010", key),
                mode, tab, dateTime, day, weekday, open(form, "4001", key), open(form, "4010", key), open(form, "4110", key));
        return answer.put("0101", seal(edited == null ? "Jadwal baru disimpan." : "Jadwal diubah.")).put("1001", seal("Berhasil"));
    }

    /** Writes a schedule into row, or into a new row of the member where row is null. */
    private void schedule(JSONObject row, Member member, String product, String destination, String qty,
                         String endUser, String mode, String tab, String dateTime, String day,
                         String weekday, String note, String endUserTitle, String qtyTitle) throws Exception {
        if (row == null) {
            row = new JSONObject().put("id", String.valueOf(nextId++)).put("kode_reseller", member.id).put("status", "0");
            schedules.add(row);
        }
        JSONObject item = productOf(product);
        String time = dateTime.substring(11, 16);
        int tabIndex = Integer.parseInt(tab.equals("") ? "1" : tab) - 1;
        String when = mode.equals("1") ? "Pada " + dateTime.substring(0, 16)
                : tabIndex == 0 ? "Setiap hari " + time
                : tabIndex == 1 ? "Setiap " + WEEKDAYS[Integer.parseInt(weekday) - 1] + " " + time
                : "Setiap tanggal " + day + " " + time;
        row.put("infotujuan", item.getString("nama") + " " + item.getString("bnama") + " ke " + destination)
                .put("jenistxt", mode.equals("1") ? "Sekali" : TYPES[tabIndex]).put("infowaktu", when)
                .put("jenis", mode).put("frekuensi", tab).put("tanggal", dateTime).put("tgl", day).put("hari", weekday)
                .put("kodeproduk", product).put("tujuan", destination).put("qty", qty).put("enduser", endUser)
                .put("namaproduk", item.getString("nama")).put("namaprovider", item.getString("bnama"))
                .put("descnotujuan", note).put("textnoenduser", endUserTitle).put("textqty", qtyTitle);
    }

    private JSONObject find(Member member, String id) throws Exception {
        for (JSONObject row : schedules) {
            if (row.getString("id").equals(id) && row.getString("kode_reseller").equals(member.id)) {
                return row;
            }
        }
        return null;
    }

    private JSONObject productOf(String code) throws Exception {
        for (JSONArray products : menus.values()) {
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("kode").equals(code)) {
                    return products.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private JSONObject fail(JSONObject answer, String message) throws Exception {
        return answer.put("0001", "01").put("0101", seal(message));
    }

    /** The field decrypted with the key ("" the app's), or "" where it was sent empty. */
    private String open(Map<String, String> form, String field, String key) throws Exception {
        String value = form.getOrDefault(field, "");
        return value.equals("") ? "" : new String(crypt.decrypt(value, key), StandardCharsets.UTF_8);
    }

    private String seal(String text) throws Exception {
        return CryptoHelper.encode(crypt.encrypt(text, ""));
    }
}
