package com.ralritec.flashfilmshd.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralritec.flashfilmshd.Provider.PrefManager;

/**
 * Launcher: keeps the settings in the static prf that the torrent dialogs read, then opens the
 * redirection screen, the home screen or the entry screen.
 */
public class SplashActivity extends AppCompatActivity {

    public static PrefManager prf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prf = new PrefManager(getApplicationContext());

        Class<?> next;
        if (prf.getBoolean("REDIRECTION_SPLASH") || prf.getBoolean("MAINTENANCE_MODE")) {
            next = RedirectionSplashActivity.class;
        } else if (prf.getString("first_37").equals("true")) {
            next = HomeActivity.class;
        } else {
            next = GoogleByPasseActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
