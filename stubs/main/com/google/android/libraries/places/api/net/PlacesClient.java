/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), whose server cannot
 * be had here: the members the app calls, answering from the place list net/places.json.
 *
 * Answers autocomplete by matching the query in a place's full text and its country against the
 * request's countries, and fetches a place by id, failing on an unknown one. Results arrive as
 * play-services Tasks.
 */
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlacesClient {
    private final JSONArray places;

    public PlacesClient() {
        try (InputStream in = PlacesClient.class.getResourceAsStream("places.json")) {
            places = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("place list unreadable", e);
        }
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        // Matching is a plain case-insensitive substring test on the full text, unlike the SDK,
        // whose predictions come from Google's server.
        String query = request.query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            String fullText = place.optString("fullText");
            boolean inCountries = request.countries.isEmpty() || request.countries.contains(place.optString("country"));
            if (inCountries && fullText.toLowerCase(Locale.ROOT).contains(query)) {
                predictions.add(new AutocompletePrediction(place.optString("placeId"), fullText));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            if (place.optString("placeId").equals(request.placeId)) {
                // The place always carries its address components, whatever fields were asked for,
                // while the SDK fills in only the requested fields.
                return Tasks.forResult(new FetchPlaceResponse(new Place(addressComponents(place))));
            }
        }
        // An unknown id fails with IllegalArgumentException here, where the SDK fails with an
        // ApiException.
        return Tasks.forException(new IllegalArgumentException("NOT_FOUND: no place with id " + request.placeId));
    }

    private static AddressComponents addressComponents(JSONObject place) {
        JSONArray components = place.optJSONArray("addressComponents");
        List<AddressComponent> list = new ArrayList<>();
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.optJSONObject(i);
            JSONArray types = component.optJSONArray("types");
            List<String> typeList = new ArrayList<>();
            for (int t = 0; t < types.length(); t++) {
                typeList.add(types.optString(t));
            }
            list.add(new AddressComponent(component.optString("name"), typeList));
        }
        return new AddressComponents(list);
    }
}
