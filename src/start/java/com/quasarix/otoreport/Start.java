/*
 * The screen's answers come from background threads that post back to the main looper, and
 * Robolectric runs that looper only when it is idled. So the run builds each screen from the
 * intent the previous one started, then idles in a loop until the latest dialog closes, and only
 * then reads the help text, the list rows and the drawn window.
 */
package com.quasarix.otoreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasarix.otoreport.stub.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The app's start on its host here, Robolectric, doing only the host's part: it runs the member's
 * server stand-in, signs the member in as sign-in and push registration would, launches
 * MainActivity as the launcher does and opens the schedule screen from it, then prints what the
 * screen shows and writes target/jadwaltrx.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        MemberServer server = MemberServer.start();
        server.signIn(RuntimeEnvironment.getApplication(), "M0001");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        main.findViewById(R.id.buttonJadwal).performClick();
        // The click only records the intent. The schedule screen is built from that recorded
        // intent, so it gets the extras MainActivity put on it.
        JadwalTrxActivity screen = Robolectric.buildActivity(JadwalTrxActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        // At most 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper so
        // posted results run and the dialog can close.
        for (int i = 0; i < 500 && pending.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs whatever was posted in the round that closed the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((TextView) screen.findViewById(R.id.textViewBantuan)).getText());
        ListView list = screen.findViewById(R.id.listViewLog);
        for (int i = 0; i < list.getCount(); i++) {
            Map row = (Map) list.getItemAtPosition(i);
            System.out.println(row.get("iddata") + " | " + row.get("jenisjadwal") + " | " + row.get("keterangan")
                    + " | " + row.get("waktujadwal"));
        }
        View window = screen.getWindow().getDecorView();
        // The configured 360×640 dp at xhdpi, a factor of 2, is 720×1280 pixels. The bitmap takes
        // the decor view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/jadwaltrx.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/jadwaltrx.png");
        server.stop();
    }
}
