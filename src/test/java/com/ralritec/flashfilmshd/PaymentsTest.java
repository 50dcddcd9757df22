package com.ralritec.flashfilmshd;

import static com.ralritec.flashfilmshd.AppTestSupport.prefs;
import static com.ralritec.flashfilmshd.AppTestSupport.runFor;
import static com.ralritec.flashfilmshd.AppTestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.flexpay.FlexPayCardPaymentRequest;
import com.ralritec.flashfilmshd.flexpay.FlexPayMobilePaymentRequest;
import com.ralritec.flashfilmshd.ui.activities.PlansActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubserver.FlexPayServer;

/**
 * Card and mobile-money payments from a running PlansActivity, on the FlexPay stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    // The card client keeps its first base URL, as in the app: one server for the class.
    private static FlexPayServer flexPay;
    private PrefManager prefs;
    private PlansActivity plans;

    @BeforeClass
    public static void startFlexPay() throws Exception {
        // "token-123" is the token the server accepts. FlexPay_Token below must match it, or
        // mobile payments fail with code 11.
        flexPay = new FlexPayServer(0, "token-123");
    }

    @AfterClass
    public static void stopFlexPay() {
        flexPay.stop();
    }

    @Before
    public void openPlans() {
        prefs = prefs();
        // Card and mobile requests each get their own base URL from the same server.
        prefs.setString("FLEX_CARD_API_BASE_URL", flexPay.getCardBaseUrl());
        prefs.setString("FLEX_MOBILE_API_BASE_URL", flexPay.getMobileBaseUrl());
        prefs.setString("FlexPay_Token", "token-123");
        prefs.setString("FlexPay_Marchant", "FLASHFILMS");
        prefs.setString("FlexPay_BaseUrl", "https://api.flashfilms.example/");
        prefs.setString("FlexPay_ApproveUrl", "approve");
        prefs.setString("FlexPay_CancelUrl", "cancel");
        plans = Robolectric.buildActivity(PlansActivity.class).setup().get();
    }

    /**
     * The status is the text of the first child of the content root, which is a TextView.
     */
    private String statut() {
        return ((TextView) ((ViewGroup) plans.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void cardPaymentShowsTheLinkDialogFiveSecondsLater() throws Exception {
        // The arguments are duration 30, pack "Pack Mensuel", price 5.0 and user id 7. The page
        // shows the reference "PAY-FFHD-CARD-7", and the space in the pack name becomes "_" in the
        // approve link.
        FlexPayCardPaymentRequest.sendCardPayment(plans, 30, "Pack Mensuel", 5.0, 7);
        // No dialog has appeared after 4.9 s of looper time. runUntil then moves the clock on in
        // 50 ms steps, so the dialog appears close to the 5 s mark.
        runFor(Duration.ofMillis(4900));
        assertNull(ShadowDialog.getLatestDialog());
        runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.relative_layout_suivre).performClick();
        Intent link = shadowOf(plans).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());

        String page = fetch(link.getDataString());
        // Merchant, reference, price and currency, traced from the arguments: "FLASHFILMS -
        // PAY-FFHD-CARD-7 - 5.0 USD".
        assertTrue(page, page.contains("FLASHFILMS - PAY-FFHD-CARD-7 - 5.0 USD"));
        assertTrue(page, page.contains("https://api.flashfilms.example/approve?user_id=7&duration=30&pack=Pack_Mensuel&price=5.0"));
    }

    @Test
    public void aRefusedCardPaymentGivesTheErrorToast() {
        prefs.setString("FlexPay_Marchant", "");
        FlexPayCardPaymentRequest.sendCardPayment(plans, 30, "Pack Mensuel", 5.0, 7);
        runFor(Duration.ofSeconds(5));
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("onResponse : Une erreur interne s'est produite, veuillez contacter l'administrateur", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mobilePaymentThenItsCheck() {
        // The arguments are the phone "243810000000", the currency "CDF" and user id 7. A
        // non-empty orderNumber in the preferences shows that the reply has arrived.
        FlexPayMobilePaymentRequest.sendPayment(plans, 30, "Pack Mensuel", 5.0, "243810000000", "CDF", 7);
        runUntil(() -> !prefs.getString("orderNumber").isEmpty());
        assertEquals("Demande de paiement envoyée, validez-la sur votre téléphone", statut());
        String orderNumber = prefs.getString("orderNumber");

        FlexPayMobilePaymentRequest.checkPayment(plans, orderNumber);
        runUntil(() -> statut().startsWith("Paiement non confirmé"));
        // The reference is built from the user id, and the amount carries the currency that was
        // passed in.
        assertEquals("Paiement non confirmé : Transaction PAY-FFHD-MOBILE-7 (5.0 CDF) non payée", statut());

        // markPaid changes the server's state, so the next check of the same order is confirmed.
        flexPay.markPaid(orderNumber);
        FlexPayMobilePaymentRequest.checkPayment(plans, orderNumber);
        runUntil(() -> statut().startsWith("Paiement confirmé"));

        // An order number the server does not know gives the bare "erreur" status.
        FlexPayMobilePaymentRequest.checkPayment(plans, "FP999");
        runUntil(() -> statut().equals("Paiement non confirmé : erreur"));
    }

    @Test
    public void mobilePaymentFailures() {
        // An empty phone number gives code 1. With the wrong token below, the result is code 11
        // and no orderNumber is stored.
        FlexPayMobilePaymentRequest.sendPayment(plans, 30, "Pack Mensuel", 5.0, "", "CDF", 7);
        runUntil(() -> statut().equals("Le paiement n'a pas pu être envoyé (code 1)"));

        prefs.setString("FlexPay_Token", "wrong");
        FlexPayMobilePaymentRequest.sendPayment(plans, 30, "Pack Mensuel", 5.0, "243810000000", "CDF", 7);
        runUntil(() -> statut().equals("Le paiement n'a pas pu être envoyé (code 11)"));
        assertEquals("", prefs.getString("orderNumber"));
    }
}
