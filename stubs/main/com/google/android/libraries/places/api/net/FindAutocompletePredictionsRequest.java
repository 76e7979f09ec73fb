/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), whose server cannot
 * be had here: the members the app calls, answering from the place list net/places.json.
 *
 * A query, the countries it is limited to (none: all) and its session token.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.ArrayList;
import java.util.List;

public final class FindAutocompletePredictionsRequest {
    final String query;
    final List<String> countries;
    final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        countries = builder.countries;
        sessionToken = builder.sessionToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "FindAutocompletePredictionsRequest{query=" + query + ", countries=" + countries + ", sessionToken=" + sessionToken + "}";
    }

    public static final class Builder {
        private String query;
        private List<String> countries = new ArrayList<>();
        private AutocompleteSessionToken sessionToken;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setCountries(List<String> countries) {
            this.countries = countries;
            return this;
        }

        public Builder setSessionToken(AutocompleteSessionToken sessionToken) {
            this.sessionToken = sessionToken;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
