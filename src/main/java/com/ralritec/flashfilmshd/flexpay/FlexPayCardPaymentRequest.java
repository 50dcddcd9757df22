/*
 * Starts a FlexPay card payment. sendCardPayment waits five seconds on a CountDownTimer, then
 * builds a CardRequest from stored preferences and posts it to the pay endpoint through a shared
 * Retrofit client. A reply with code 0 hands its URL to PlansActivity.flexpayGoUrl. Any other
 * reply, an empty body or a transport failure shows an error toast instead. showDialog is a
 * separate entry point that shows a dialog whose button opens a given URL in the browser. All
 * state lives in static fields, so consecutive calls share the preferences handle, the progress
 * dialog and the timer.
 */
package com.ralritec.flashfilmshd.flexpay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.R;
import com.ralritec.flashfilmshd.flexpay.cardmodels.CardRequest;
import com.ralritec.flashfilmshd.flexpay.cardmodels.CardResponse;
import com.ralritec.flashfilmshd.ui.activities.PlansActivity;

import es.dmoral.toasty.Toasty;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class FlexPayCardPaymentRequest {

    /**
     * Built by getClient on its first call and reused after that; it stays null until then.
     */
    private static Retrofit retrofit = null;

    /**
     * sendCardPayment overwrites this from preferences, but getClient reads it only when it first
     * builds retrofit, so later values do not reach an existing client.
     */
    public static String API_BASE_URL = "https://cardpayment.flexpay.cd/v1.1/";

    private static PrefManager prf;
    private static ProgressDialog progressDialog;

    private static final long COUNTER_TIME = 5L;
    private static CountDownTimer countDownTimer;
    private static long timeRemaining;
    private static Dialog dialog;

    /**
     * Returns the cached Retrofit instance. On first use it builds it with the current
     * API_BASE_URL, Gson conversion and a header-logging OkHttp client. The interceptor and
     * builder are created on every call but are used only on the first.
     */
    public static Retrofit getClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The request body carries the API token, so bodies are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);

        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build();
        }
        return retrofit;
    }


    /**
     * Starts the card flow for one user and plan and returns at once. The network call happens
     * later, when the timer finishes. duration and pack travel only in the approve URL, and price
     * is both the amount charged in USD and a query value.
     */
    public static void sendCardPayment(final Activity activity, final int duration, final String pack, final double price, final int user_id) {
        prf = new PrefManager(activity);
        // This has to happen before the timer fires, because getClient reads API_BASE_URL when it
        // first builds the client.
        API_BASE_URL = prf.getString("FLEX_CARD_API_BASE_URL");

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Préparation du portail de paiement");
        progressDialog.setCancelable(false);

        // Cancelling the pending timer means that repeated calls within five seconds send only the
        // last request.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs for five seconds in total (5 × 1000 ms) with a 50 ms tick; only onFinish does real
        // work.
        countDownTimer = new CountDownTimer(COUNTER_TIME * 1000L, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds. For example, 4970 ms left gives 4 + 1 = 5, and 950
                // ms gives 0 + 1 = 1.
                timeRemaining = (millisUntilFinished / 1000L) + 1;
            }

            @Override
            public void onFinish() {
                CardRequest cardRequest = new CardRequest();
                cardRequest.setAuthorization(prf.getString("FlexPay_Token"));
                cardRequest.setMerchant(prf.getString("FlexPay_Marchant"));
                // The reference depends only on user_id, so user 42 always gets PAY-FFHD-CARD-42,
                // whatever plan is bought.
                cardRequest.setReference(String.valueOf("PAY-FFHD-CARD-" + user_id));
                cardRequest.setAmount(price);
                cardRequest.setCurrency("USD");
                cardRequest.setDescription("Flash Films HD Souscription");
                cardRequest.setCallback_url(prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_CallbackUrl") + "?user_id=" + user_id);
                System.out.println("FlexPay Callback : " + prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_CallbackUrl") + "?user_id=" + user_id);
                // Spaces in pack become underscores so the name fits the query string. For user
                // 42, duration 30, pack "Pack Gold" and price 9.99, the appended query is
                // ?user_id=42&duration=30&pack=Pack_Gold&price=9.99.
                cardRequest.setApprove_url(prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_ApproveUrl") + "?user_id=" + user_id + "&duration=" + duration + "&pack=" + pack.replace(" ", "_") + "&price=" + price);
                System.out.println("FlexPay Approve : " + prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_ApproveUrl") + "?user_id=" + user_id);

                cardRequest.setCancel_url(prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_CancelUrl") + "?user_id=" + user_id);
                System.out.println("FlexPay Cancel : " + prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_CancelUrl") + "?user_id=" + user_id);
                cardRequest.setDecline_url(prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_DeclineUrl") + "?user_id=" + user_id);
                System.out.println("FlexPay Decline : " + prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_DeclineUrl") + "?user_id=" + user_id);

                FlexPayApiInterface apiService = FlexPayCardPaymentRequest.getClient().create(FlexPayApiInterface.class);
                Call<CardResponse> call = apiService.sendCardPaymentRequest(cardRequest);
                call.enqueue(new Callback<CardResponse>() {
                    @Override
                    public void onResponse(Call<CardResponse> call, Response<CardResponse> response) {
                        // Retrofit gives a null body for non-2xx replies as well as for empty
                        // ones, so both reach the first error toast.
                        CardResponse responseBody = response.body();
                        // The dialog is dismissed before any branch, so every reply closes it.
                        progressDialog.dismiss();
                        if (responseBody == null) {
                            Toasty.error(activity, "onResponse : Une erreur interne s'est produite, veuillez contacter l'administrateur").show();
                            return;
                        }
                        System.out.println("FlexPay Requête de paiement envoyée avec succès : " + responseBody.getMessage() + " | Url : " + responseBody.getUrl());
                        // Only code 0 counts as success. Any other code shows the error toast, and
                        // the returned URL is ignored.
                        if (responseBody.getCode() == 0) {
                            PlansActivity.flexpayGoUrl(responseBody.getUrl());
                        } else {
                            Toasty.error(activity, "onResponse : Une erreur interne s'est produite, veuillez contacter l'administrateur").show();
                        }
                    }

                    @Override
                    public void onFailure(Call<CardResponse> call, Throwable t) {
                        System.out.println("FlexPay onFailure: " + t.getMessage());
                        Toasty.error(activity, "onFailure : Une erreur interne s'est produite, veuillez contacter l'administrateur").show();
                        progressDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    /**
     * Posts the CardRequest as JSON to pay, relative to the base URL, and expects a CardResponse.
     */
    public interface FlexPayApiInterface {
        @Headers("Content-Type: application/json")
        @POST("pay")
        Call<CardResponse> sendCardPaymentRequest(@Body CardRequest cardRequest);
    }


    /**
     * Shows an untitled dialog on a transparent background with a button that opens url in the
     * device's browser. It does not depend on any state set by sendCardPayment.
     */
    public static void showDialog(Activity activity, String url) {

        dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        android.view.Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        activity.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        windowLayoutParams.gravity = android.view.Gravity.CENTER;
        windowLayoutParams.flags &= ~android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND; // the activity behind the dialog is not dimmed

        window.setAttributes(windowLayoutParams);
        PrefManager prf = new PrefManager(activity);

        // This overrides the earlier setCancelable(true), so a touch outside no longer closes the
        // dialog. Only the back key, handled below, does.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_flexurlcard);
        RelativeLayout relativeLayoutSuivre = dialog.findViewById(R.id.relative_layout_suivre);
        relativeLayoutSuivre.setOnClickListener(v -> {
            // Use an intent to launch an activity in the device's web browser to view a site
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        });
        // Returning true consumes every key event. Back dismisses the dialog, and every other key
        // is ignored.
        dialog.setOnKeyListener(
                (dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                });
        dialog.show();
    }
}
