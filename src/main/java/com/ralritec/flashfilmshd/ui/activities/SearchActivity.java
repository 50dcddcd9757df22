/*
 * Builds a RecyclerView in code and asks the backend for every movie in one asynchronous request.
 * The whole list goes to a SearchCustomAdapter, whose filter then narrows it to titles containing
 * the query, so the matching is done on the device. Nothing shows until the reply arrives, and a
 * failed request is only logged.
 */
package com.ralritec.flashfilmshd.ui.activities;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralritec.flashfilmshd.autosuggestionsearch.ApiClientMovie;
import com.ralritec.flashfilmshd.autosuggestionsearch.ApiInterface;
import com.ralritec.flashfilmshd.autosuggestionsearch.MovieModel;
import com.ralritec.flashfilmshd.autosuggestionsearch.SearchCustomAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the backend's movies whose title contains the "query" extra.
 */
public class SearchActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        String query = getIntent().getStringExtra("query");
        // Retrofit's enqueue runs the request off the main thread and calls back on the main
        // thread, so onResponse can set the adapter directly.
        ApiClientMovie.getClient().create(ApiInterface.class).getMovies().enqueue(new Callback<List<MovieModel>>() {
            @Override
            public void onResponse(Call<List<MovieModel>> call, Response<List<MovieModel>> response) {
                SearchCustomAdapter adapter = new SearchCustomAdapter(getApplicationContext(), response.body());
                recyclerView.setAdapter(adapter);
                // The filter publishes asynchronously after the adapter is set, so the full list
                // can show briefly before the matches replace it.
                adapter.getFilter().filter(query);
            }

            @Override
            public void onFailure(Call<List<MovieModel>> call, Throwable t) {
                Log.d("SearchActivity", "Response = " + t);
            }
        });
    }
}
