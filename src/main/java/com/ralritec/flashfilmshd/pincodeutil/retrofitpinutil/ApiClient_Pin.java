package com.ralritec.flashfilmshd.pincodeutil.retrofitpinutil;

import com.ralritec.flashfilmshd.autosuggestionsearch.ApiClientMovie;

import retrofit2.Retrofit;

/**
 * The download PIN comes from the same backend as the movie list.
 */
public class ApiClient_Pin {

    public static Retrofit getApiClient_Pin() {
        return ApiClientMovie.getClient();
    }
}
