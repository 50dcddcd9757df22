/*
 * GET of the movies path under the base URL, read as a movie list.
 */
package com.ralritec.flashfilmshd.autosuggestionsearch;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiInterface {

    @GET("movies")
    Call<List<MovieModel>> getMovies();
}
