package com.quasarix.otoreport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quasarix.otoreport.stub.MemberServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Runs the member's server stand-in for each test and drives the screens as a member would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected MemberServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = MemberServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Intent schedules() {
        return new Intent(app, JadwalTrxActivity.class);
    }

    /** Signs the member in, opens the schedule screen with the intent and waits for its list. */
    protected JadwalTrxActivity open(String memberId, Intent intent) {
        server.signIn(app, memberId);
        JadwalTrxActivity screen = Robolectric.buildActivity(JadwalTrxActivity.class, intent).setup().get();
        awaitAnswers();
        return screen;
    }

    /** Runs the main looper until no request's progress dialog (the one not cancelable) shows. */
    protected static void awaitAnswers() {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d ->
                d instanceof AlertDialog && d.isShowing() && !shadowOf(d).isCancelable()));
    }

    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no answer in time");
    }

    protected static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Presses the dialog's button and waits for any request it starts. */
    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        awaitAnswers();
    }

    protected static ListView list(JadwalTrxActivity screen) {
        return screen.findViewById(R.id.listViewLog);
    }

    /** The row view that the list shows at the position. */
    protected static View row(JadwalTrxActivity screen, int position) {
        ListView list = list(screen);
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the toolbar's navigation icon. */
    protected static void tapToolbarIcon(JadwalTrxActivity screen) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the row as a member would, its view handed to the click listener. */
    protected static void tap(JadwalTrxActivity screen, int position) {
        list(screen).performItemClick(row(screen, position), position, position);
        awaitAnswers();
    }
}
