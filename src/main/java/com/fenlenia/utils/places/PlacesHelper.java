/*
 * Wraps the Google Places SDK in static methods that share one client and one autocomplete session
 * token across all callers. initializePlaces must run first to create the client.
 * fetchAutocompleteSuggestions starts a token if none exists and reuses it for later queries, and
 * fetchPlaceDetails requires that token and clears it after a successful lookup, so a run of
 * queries and the detail fetch that ends it share one session. Results and errors come back
 * through the listener interfaces, and input and setup errors go to the same failure listener as
 * SDK failures.
 */
package com.fenlenia.utils.places;

import static com.fenlenia.utils.places.PlacesConstants.*;

import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;

public class PlacesHelper {
    /**
     * Null until initializePlaces succeeds. The fetch methods use it without a check, so calling
     * them earlier throws inside their try blocks and the error reaches the failure listener.
     */
    private static PlacesClient placesClient;
    /**
     * Created by the first autocomplete query, reused by later ones, required by fetchPlaceDetails
     * and cleared only when a details fetch succeeds. A failed details fetch leaves it in place.
     */
    private static AutocompleteSessionToken sessionToken;

    public static void initializePlaces(Context context, String apiKey) {
        try {
            // The SDK is set up only once. On a second call the apiKey is not applied, but a new
            // client is still created and replaces the old one.
            if (!Places.isInitialized()) {
                Places.initialize(context, apiKey);
            }
            placesClient = Places.createClient(context);
            logDebug(SDK_INITIALIZED_SUCCESS);
        } catch (Exception e) {            
            // A failure is only logged, and placesClient keeps its previous value.
            logError(e);
        }
    }

    public static void fetchAutocompleteSuggestions(String query, List<String> countries,
                                                    OnAutocompleteSuccessListener successListener,
                                                    OnAutocompleteFailureListener failureListener) {
        try {

             // A blank query such as "   " is rejected before any token is created, so it never
             // starts a session.
             if (query == null || query.trim().isEmpty()) {
                failureListener.onFailure(EXCEPTION_QUERY_EMPTY);
                logError(EXCEPTION_QUERY_EMPTY);
                return;
            }
           
            if (sessionToken == null) {
                sessionToken = AutocompleteSessionToken.newInstance();
                logDebug(NEW_SESSION_TOKEN_GENERATED + sessionToken.toString());
            } else {
                logDebug(USING_EXISTING_SESSION_TOKEN + sessionToken.toString());
            }

            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setQuery(query)
                    .setSessionToken(sessionToken)
                    .setCountries(countries)
                    .build();

            logDebug(AUTOCOMPLETE_REQUEST_READY + request.toString());

            // This call returns at once; the listeners run when the task completes, and the
            // success listener gets the raw SDK prediction list.
            placesClient.findAutocompletePredictions(request)
                    .addOnSuccessListener(response -> {
                        successListener.onSuccess(response.getAutocompletePredictions());
                        logDebug(AUTOCOMPLETE_PREDICTIONS_SUCCESS);
                    })
                    .addOnFailureListener(exception -> {
                        failureListener.onFailure(exception);
                        logError(exception);
                    });

        } catch (Exception e) {            
           // Errors thrown while building or sending the request, such as a missing client, are
           // reported here.
           failureListener.onFailure(e);
            logError(e);
        }
    }

    public static void fetchPlaceDetails(String placeId,
                                         OnPlaceDetailsSuccessListener successListener,
                                         OnPlaceDetailsFailureListener failureListener) {

       try{

         if (placeId == null || placeId.trim().isEmpty()) {
                failureListener.onFailure(EXCEPTION_PLACE_ID_EMPTY);
                logError(EXCEPTION_PLACE_ID_EMPTY);
                return;
            }
       
        // Details can be fetched only inside a session begun by an autocomplete query. A call made
        // first, or again after a successful fetch, fails with EXCEPTION_SESSION_TOKEN_NULL.
        if (sessionToken == null) {
            failureListener.onFailure(EXCEPTION_SESSION_TOKEN_NULL);
            logError(EXCEPTION_SESSION_TOKEN_NULL);
            return;
        }        

        // Only ADDRESS_COMPONENTS is requested, so that is the only field the returned Place is
        // asked to carry.
        FetchPlaceRequest request = FetchPlaceRequest.builder(
                placeId, List.of(Place.Field.ADDRESS_COMPONENTS))
                .setSessionToken(sessionToken)
                .build();

        logDebug(FETCH_PLACE_REQUEST_READY + request.toString());

        placesClient.fetchPlace(request)
                .addOnSuccessListener(response -> {
                    successListener.onSuccess(response.getPlace());
                    logDebug(FETCH_PLACE_DETAILS_SUCCESS);

                    // Reset session to start a new one
                    sessionToken = null;
                    logDebug(SESSION_TOKEN_RESET);
                })
                .addOnFailureListener(exception -> {
                    failureListener.onFailure(exception);
                    logError(exception);
                });

       }
       catch(Exception e){
          failureListener.onFailure(e);
            logError(e);
       } 

        
    }

    // ---------- Utility Methods ----------

    public static List<String> convertCountriesReadableArrayToList(ReadableArray countries) {
        // A null array gives an empty list, not null.
        List<String> list = new ArrayList<>();
        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                list.add(countries.getString(i));
            }
        }
        return list;
    }

    /**
     * Debug messages depend on ENABLE_LOGS, while logError logs in every case.
     */
    private static void logDebug(String message) {
        if (ENABLE_LOGS)
            Log.d("PlacesHelper", message);
    }

    public static void logError(Exception e) {
      // Only the exception message is logged, without the stack trace.
      Log.e("PlacesHelper", e.getMessage());
    }

    // ---------- Listener Interfaces ----------

    public interface OnAutocompleteSuccessListener {
        void onSuccess(List<AutocompletePrediction> predictions);
    }

    public interface OnAutocompleteFailureListener {
        void onFailure(Exception exception);
    }

    public interface OnPlaceDetailsSuccessListener {
        void onSuccess(Place place);
    }

    public interface OnPlaceDetailsFailureListener {
        void onFailure(Exception exception);
    }
}
