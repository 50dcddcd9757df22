/*
 * Sends and checks FlexPay mobile-money payments. sendPayment clears the stored order number and
 * posts a PaymentRequest to paymentService. It reports the result code to
 * PlansActivity.setPaiementStatut and, on success, stores the server's order number in
 * preferences. checkPayment asks check/{orderNumber} for the state of an order and passes its code
 * and message to PlansActivity.setCheckStatut. Each call builds its own Retrofit client from the
 * stored base URL and adds the stored token as the Authorization header. Both methods report 11
 * for HTTP errors and transport failures.
 */
package com.ralritec.flashfilmshd.flexpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;

import com.ralritec.flashfilmshd.Provider.PrefManager;
import com.ralritec.flashfilmshd.flexpay.checkmodels.CheckResponses;
import com.ralritec.flashfilmshd.flexpay.mobilemodels.PaymentRequest;
import com.ralritec.flashfilmshd.flexpay.mobilemodels.PaymentResponse;
import com.ralritec.flashfilmshd.ui.activities.PlansActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class FlexPayMobilePaymentRequest {

    /**
     * Replaced on each call; the asynchronous callbacks use it when they store or log the order
     * number.
     */
    private static PrefManager prf;
    private static ProgressDialog progressDialog;

    private static final long COUNTER_TIME = 6L;
    private static CountDownTimer countDownTimer;
    private static long timeRemaining;

    /**
     * Endpoints relative to the mobile base URL: a JSON POST that starts a payment, and a GET that
     * looks up an order by its number.
     */
    public interface FlexPayApi {
        @Headers("Content-Type: application/json")
        @POST("paymentService")
        Call<PaymentResponse> sendPaymentRequest(@Body PaymentRequest paymentRequest);

        @GET("check/{orderNumber}")
        Call<CheckResponses> checkPayment(@Path("orderNumber") String orderNumber);
    }

    /**
     * Results arrive later through PlansActivity, not as a return value. duration, pack and price
     * go into the callback URL, and price and currency also form the amount charged.
     */
    public static void sendPayment(final Activity activity, final int duration, final String pack, final double price, final String customerPhone, final String currency, final Integer user_id) {

        prf = new PrefManager(activity);
        String token = prf.getString("FlexPay_Token");
        String FLEXPAY_MOBILE_API_BASE_URL = prf.getString("FLEX_MOBILE_API_BASE_URL");
        // Cleared first so that a failed or pending request does not leave the previous order
        // number behind for a later check.
        prf.setString( "orderNumber", null);

        // Création du HttpLoggingInterceptor pour afficher les logs
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Logs full request and response bodies as well as their headers.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Création d'un OkHttpClient avec l'intercepteur de logging et d'autres configurations si nécessaire
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    // Copies each outgoing request and sets the Authorization header to the stored
                    // token, replacing any existing value. The method and body are kept unchanged.
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", token)
                            .method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FLEXPAY_MOBILE_API_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        FlexPayApi flexPayApi = retrofit.create(FlexPayApi.class);
        // For user 42 the reference is PAY-FFHD-MOBILE-42. A null user_id becomes
        // PAY-FFHD-MOBILE-null through string concatenation.
        String orderNumber = "PAY-FFHD-MOBILE-" + user_id;
        // Envoyer la requête de paiement
        PaymentRequest paymentRequest = new PaymentRequest();
        paymentRequest.setMerchant(prf.getString("FlexPay_Marchant"));
        // Sent as given.
        paymentRequest.setType(1);
        paymentRequest.setReference(orderNumber);
        paymentRequest.setPhone(customerPhone);
        paymentRequest.setAmount(price);
        paymentRequest.setCurrency(currency);
        // Built like the card approve URL: spaces in pack become underscores, so "Pack Gold" is
        // sent as pack=Pack_Gold.
        paymentRequest.setCallbackUrl(prf.getString("FlexPay_BaseUrl") + prf.getString("FlexPay_ApproveUrl_mobile") + "?user_id="+user_id+"&duration="+duration+"&pack="+pack.replace(" ", "_")+"&price="+price);

        Call<PaymentResponse> paymentResponseCall = flexPayApi.sendPaymentRequest(paymentRequest);
        paymentResponseCall.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // A 2xx reply passes the server's code to PlansActivity; any other HTTP status
                // reports 11.
                if (response.isSuccessful()) {
                    PaymentResponse paymentResponse = response.body();
                    PlansActivity.setPaiementStatut(paymentResponse.getCode());
                    // Stores the order number returned by the server, not the local reference, so
                    // that a later checkPayment can use it.
                    prf.setString("orderNumber", paymentResponse.getOrderNumber() );
                    PlansActivity.setPaiementStatut(paymentResponse.getCode());
                    System.out.println("FlexPay response.isSuccessful : Code " + paymentResponse.getCode() + " || orderNumber : " + paymentResponse.getOrderNumber());
                }else{
                    System.out.println("FlexPay response is not Successful : "+response.code());
                    PlansActivity.setPaiementStatut(11);
                }
                System.out.println("FlexPay orderNumber : " + prf.getString("orderNumber"));
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                System.out.println("FlexPay onFailure : " + t.getMessage());
                // Network and conversion failures report the same 11 as an HTTP error, so the
                // caller cannot tell the two apart by code.
                PlansActivity.setPaiementStatut(11);
            }
        });

    }


    /**
     * Queries the payment state for orderNumber, and the answer reaches
     * PlansActivity.setCheckStatut asynchronously. It uses the same token header and base URL as
     * sendPayment and rebuilds the client on every call.
     */
    public static void checkPayment(final Activity activity, final String orderNumber) {
        prf = new PrefManager(activity);
        String token = prf.getString("FlexPay_Token");
        String FLEXPAY_MOBILE_API_BASE_URL = prf.getString("FLEX_MOBILE_API_BASE_URL");

        // Création du HttpLoggingInterceptor pour afficher les logs
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        // Création d'un OkHttpClient avec l'intercepteur de logging et d'autres configurations si nécessaire
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(chain -> {
                    Request original = chain.request();
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", token)
                            .method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                })
                .build();

        // Création de l'instance Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FLEXPAY_MOBILE_API_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        // Création de l'interface Retrofit pour l'API FlexPay
        FlexPayApi flexPayApi = retrofit.create(FlexPayApi.class);

        // Envoyer la requête de check payment

        Call<CheckResponses> checkResponseCall = flexPayApi.checkPayment(orderNumber);
        checkResponseCall.enqueue(new Callback<CheckResponses>() {
            @Override
            public void onResponse(Call<CheckResponses> call, Response<CheckResponses> response) {
                // A 2xx reply forwards the server's code and message unchanged. A non-2xx reply
                // reports 11 with the text erreur.
                if (response.isSuccessful()) {
                    CheckResponses checkResponse = response.body();
                    PlansActivity.setCheckStatut(checkResponse.getCode(), checkResponse.getMessage());

                    System.out.println("FlexPay checkPayment isSuccessful : Code " + checkResponse.getCode() + " || Message : " + checkResponse.getMessage());
                } else {
                    System.out.println("FlexPay checkPayment is not Successful: "+ response.body());
                    PlansActivity.setCheckStatut(11, "erreur");
                }
            }

            @Override
            public void onFailure(Call<CheckResponses> call, Throwable t) {
                System.out.println("FlexPay checkPayment onFailure " + t.getMessage());
                // Transport failures also report 11; they differ from HTTP errors only in the
                // message text.
                PlansActivity.setCheckStatut(11, "onFaillure" );
            }
        });



    }

}
