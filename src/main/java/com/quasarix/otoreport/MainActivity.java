package com.quasarix.otoreport;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import com.quasarix.otoreport.library.DatabaseHelper;

import java.util.HashMap;

/** The launcher: the signed-in member's name and balance, and the way to the schedules. */
public class MainActivity extends AppCompatActivity {
    /** Set to true by a screen that returns here after its answers refreshed the member row. */
    public static MutableLiveData<Boolean> reloadFlag = new MutableLiveData<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("logout", false)) {
            // Signing out forgets the member; signing in again is not part of this app.
            DatabaseHelper.getInstance(this).getWritableDatabase().delete("user", null, null);
            finishAffinity();
            return;
        }
        setContentView(R.layout.activity_main);
        showMember();
        reloadFlag.observe(this, reload -> {
            if (reload) {
                showMember();
            }
        });
        findViewById(R.id.buttonJadwal).setOnClickListener(v ->
                startActivity(new Intent(this, JadwalTrxActivity.class).putExtra("back", "main")));
    }

    private void showMember() {
        HashMap member = DatabaseHelper.getInstance(this).getUserDetails();
        ((TextView) findViewById(R.id.textNama)).setText((String) member.get("nama"));
        ((TextView) findViewById(R.id.textSaldo)).setText(getString(R.string.main_balance, member.get("saldo")));
    }
}
