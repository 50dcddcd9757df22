/*
 * One movie as read from the backend's JSON: title and description, with getters only.
 */
package com.ralritec.flashfilmshd.autosuggestionsearch;

public class MovieModel {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
