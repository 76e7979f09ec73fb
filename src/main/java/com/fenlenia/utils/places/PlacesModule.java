/*
 * Makes the places helper callable from JavaScript. initializePlaces forwards the API key,
 * fetchAutocompleteSuggestions turns SDK predictions into an array of maps with placeId and
 * fullText, and fetchPlaceDetails reduces a place to its city, province and postal code. Each
 * lookup takes a success and an error callback. Errors arrive as a message string made of a prefix
 * constant plus the exception message.
 */
package com.fenlenia.utils.places;

import static com.fenlenia.utils.places.PlacesConstants.*;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.List;

public class PlacesModule extends ReactContextBaseJavaModule {

    public PlacesModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "PlacesModule";
    }

    @ReactMethod
    public void initializePlaces(String apiKey) {

        // The helper's client is created here, so the lookup methods fail until this has run.
        PlacesHelper.initializePlaces(getReactApplicationContext(), apiKey);
    }

    @ReactMethod
    public void fetchAutocompleteSuggestions(String query, ReadableArray countries, Callback onSuccess, Callback onError) {
        PlacesHelper.fetchAutocompleteSuggestions(
                query,
                PlacesHelper.convertCountriesReadableArrayToList(countries),
                predictions -> {

                    try {

                        WritableArray results = new WritableNativeArray();

                        for (AutocompletePrediction prediction : predictions) {
                            WritableMap result = new WritableNativeMap();
                            result.putString(FIELD_PLACE_ID, prediction.getPlaceId());
                            // The full text is turned into a String with toString, so JS receives
                            // plain text.
                            result.putString(FIELD_FULL_TEXT, prediction.getFullText(null).toString());
                            results.pushMap(result);
                        }

                        // An empty prediction list is passed to onSuccess as an empty array, not
                        // as an error.
                        onSuccess.invoke(results);

                    } catch (Exception e) {
                        // Conversion errors and SDK failures both reach onError and can be told
                        // apart only by their message prefix.
                        onError.invoke(ERROR_CONVERTING_PREDICTIONS + e.getMessage());
                    }

                },
                e -> onError.invoke(ERROR_FETCH_PREDICTIONS + e.getMessage())
        );
    }

    @ReactMethod
    public void fetchPlaceDetails(String placeId, Callback onSuccess, Callback onError) {
        PlacesHelper.fetchPlaceDetails(
                placeId,
                place -> {
                    try {

                        WritableMap result = new WritableNativeMap();

                        // A place with no address components still succeeds, with an empty map.
                        if (place.getAddressComponents() != null) {

                            for (AddressComponent component : place.getAddressComponents().asList()) {
                                List<String> types = component.getTypes();
                                String name = component.getName();
                                // Checks run in priority order, so a component whose types include
                                // locality is stored as city even if it also has other types. A
                                // later component of the same kind overwrites an earlier one.
                                // Example: locality Toronto, administrative_area_level_1 Ontario
                                // and postal_code M5V give {city: Toronto, province: Ontario,
                                // postalCode: M5V}, and a missing kind leaves its key absent.
                                if (types.contains(CITY_TYPE)) {
                                    result.putString(CITY_ID, name);
                                } else if (types.contains(PROVINCE_TYPE)) {
                                    result.putString(PROVINCE_ID, name);
                                } else if (types.contains(POSTAL_CODE_TYPE)) {
                                    result.putString(POSTAL_CODE_ID, name);
                                }
                            }
                        }
                        onSuccess.invoke(result);
                    } catch (Exception e) {
                        onError.invoke(ERROR_PARSING_ADDRESS_COMPONENTS + e.getMessage());
                    }
                },
                e -> onError.invoke(ERROR_FETCH_ADDRESS_COMPONENTS + e.getMessage())
        );
    }

}
