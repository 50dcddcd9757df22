package com.ralritec.flashfilmshd.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralritec.flashfilmshd.Provider.PrefManager;

/**
 * Home screen: shows the user's points (TOTAL_POINT).
 */
public class HomeActivity extends AppCompatActivity {

    private static HomeActivity running;
    private TextView textViewPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewPoints = new TextView(this);
        setContentView(textViewPoints);
        running = this;
        chargepoint();
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Refreshes the points shown on the running home screen, if there is one.
     */
    public static void chargepoint() {
        if (running != null) {
            running.textViewPoints.setText(new PrefManager(running).getString("TOTAL_POINT") + " points");
        }
    }
}
