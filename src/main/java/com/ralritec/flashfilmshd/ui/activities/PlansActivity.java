package com.ralritec.flashfilmshd.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralritec.flashfilmshd.flexpay.FlexPayCardPaymentRequest;

import es.dmoral.toasty.Toasty;

/**
 * Subscription screen. The FlexPay requests report to the running instance through the static
 * calls below.
 */
public class PlansActivity extends AppCompatActivity {

    private static PlansActivity running;
    private TextView textViewStatut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        textViewStatut = new TextView(this);
        setContentView(textViewStatut);
        running = this;
    }

    @Override
    protected void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the card payment link in FlexPay's dialog.
     */
    public static void flexpayGoUrl(String url) {
        FlexPayCardPaymentRequest.showDialog(running, url);
    }

    /**
     * Outcome of a mobile-money payment request: code 0 is sent, anything else an error.
     */
    public static void setPaiementStatut(int code) {
        if (code == 0) {
            showStatut(true, "Demande de paiement envoyée, validez-la sur votre téléphone");
        } else {
            showStatut(false, "Le paiement n'a pas pu être envoyé (code " + code + ")");
        }
    }

    /**
     * Outcome of a payment check: code 0 is paid, anything else not paid, with FlexPay's message.
     */
    public static void setCheckStatut(int code, String message) {
        if (code == 0) {
            showStatut(true, "Paiement confirmé : " + message);
        } else {
            showStatut(false, "Paiement non confirmé : " + message);
        }
    }

    private static void showStatut(boolean success, String text) {
        running.textViewStatut.setText(text);
        if (success) {
            Toasty.success(running, text).show();
        } else {
            Toasty.error(running, text).show();
        }
    }
}
