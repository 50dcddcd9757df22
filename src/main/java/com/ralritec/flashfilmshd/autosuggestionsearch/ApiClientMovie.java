package com.ralritec.flashfilmshd.autosuggestionsearch;

import com.ralritec.flashfilmshd.ui.activities.SplashActivity;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the app's backend, whose base URL is the stored API_URL setting.
 */
public class ApiClientMovie {

    public static Retrofit getClient() {
        return new Retrofit.Builder()
                .baseUrl(SplashActivity.prf.getString("API_URL"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
