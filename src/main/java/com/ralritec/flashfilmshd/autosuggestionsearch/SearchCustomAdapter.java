/*
 * Shows movies in a RecyclerView, one text row per title, and narrows them through an Android
 * Filter. performFiltering builds a new list from the full movieList, and publishResults swaps
 * that list in through filterList, which redraws every row. movieList is final and never edited
 * here, so each filter starts again from all movies. movieListFiltered is what the rows and the
 * count read.
 */
package com.ralritec.flashfilmshd.autosuggestionsearch;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row a movie title. The filter keeps the movies whose title contains the typed text,
 * whatever its case; the rows shown are those of movieListFiltered.
 */
public class SearchCustomAdapter extends RecyclerView.Adapter<SearchCustomAdapter.MovieViewHolder> implements Filterable {

    private final Context context;
    private final List<MovieModel> movieList;
    public List<MovieModel> movieListFiltered;

    public SearchCustomAdapter(Context context, List<MovieModel> movieList) {
        this.context = context;
        this.movieList = movieList;
        // Until a filter publishes, the shown list is the very same object as the full list, so
        // every movie shows.
        this.movieListFiltered = movieList;
    }

    @NonNull
    @Override
    public MovieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are built in code, each a TextView with 24 pixels of padding spanning the list's
        // width, so no layout resource is needed.
        TextView title = new TextView(context);
        title.setPadding(24, 24, 24, 24);
        title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MovieViewHolder(title);
    }

    @Override
    public void onBindViewHolder(@NonNull MovieViewHolder holder, int position) {
        holder.title.setText(movieListFiltered.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return movieListFiltered.size();
    }

    /**
     * Replaces the shown list as a whole and redraws every row. Any list can be passed, not only a
     * filter result.
     */
    public void filterList(List<MovieModel> filterList) {
        movieListFiltered = filterList;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread. It only reads movieList and builds a fresh
                // list, so the shown rows do not change until publishResults.
                List<MovieModel> filtered = new ArrayList<>();
                for (MovieModel movie : movieList) {
                    // Both sides are lower-cased, so typing "train" matches "Le Dernier Train"; an
                    // empty text matches every title.
                    if (movie.getTitle().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filtered.add(movie);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the list built in performFiltering, which filterList
                // then makes the shown list.
                filterList((List<MovieModel>) results.values);
            }
        };
    }

    static class MovieViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        MovieViewHolder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
