/*
 * Holds the string and exception constants that the places helper and module import statically.
 * These are log and error texts, the address component types to match, the keys of the maps
 * returned to JavaScript, and a switch for debug logging.
 */
package com.fenlenia.utils.places;

public class PlacesConstants {

    // Log messages
    public static final String SDK_INITIALIZED_SUCCESS = "Places SDK Initialized Successfully";
    /**
     * Messages ending in a colon and a space are prefixes; callers append a token, a request or an
     * exception message to them.
     */
    public static final String NEW_SESSION_TOKEN_GENERATED = "New session token generated for autocomplete: ";
    public static final String USING_EXISTING_SESSION_TOKEN = "Using existing session token for autocomplete: ";
    public static final String AUTOCOMPLETE_REQUEST_READY = "Autocomplete request ready: ";
    public static final String AUTOCOMPLETE_PREDICTIONS_SUCCESS = "Autocomplete predictions fetched successfully";
    public static final String FETCH_PLACE_REQUEST_READY = "FetchPlace request with token: ";
    public static final String FETCH_PLACE_DETAILS_SUCCESS = "Place details fetched successfully";
    public static final String SESSION_TOKEN_RESET = "Session token reset after fetchPlaceDetails";
    public static final String ERROR_CONVERTING_PREDICTIONS = "Error in converting predictions: ";
    public static final String ERROR_FETCH_ADDRESS_COMPONENTS = "Failed to fetch address components: ";
    public static final String ERROR_PARSING_ADDRESS_COMPONENTS = "Error parsing address components: ";
    public static final String ERROR_QUERY_EMPTY = "Query cannot be null or empty";
    public static final String ERROR_PLACE_ID_EMPTY = "Place ID cannot be null or empty";
    public static final String ERROR_SESSION_TOKEN_NULL = "Session token is not available. Ensure autocomplete request was successful first.";
    public static final String ERROR_FETCH_PREDICTIONS = "Failed to fetch predictions: ";
    public static final String ERROR_FETCH_PLACE_FAILED = "Error fetching place details: ";

    // Keys for WritableMap and address type
    public static final String POSTAL_CODE_TYPE = "postal_code";

    // Logging
    public static final boolean ENABLE_LOGS = true;

    /**
     * Address component type strings from the Places API. PlacesModule stores a component when its
     * type list contains one of these.
     */
    public static final String CITY_TYPE = "locality";
    public static final String PROVINCE_TYPE = "administrative_area_level_1";

    /**
     * JS-facing keys of the place details map. A key appears only when a matching component was
     * found.
     */
    public static final String CITY_ID = "city";
    public static final String PROVINCE_ID = "province";
    public static final String POSTAL_CODE_ID = "postalCode";

    public static final String FIELD_PLACE_ID = "placeId";
    public static final String FIELD_FULL_TEXT = "fullText";

    /**
     * Each exception is one instance, created when the class loads and passed as is to every
     * failure listener that reports that case.
     */
    public static final IllegalArgumentException EXCEPTION_QUERY_EMPTY = new IllegalArgumentException(
            ERROR_QUERY_EMPTY);

    public static final IllegalArgumentException EXCEPTION_PLACE_ID_EMPTY = new IllegalArgumentException(
            ERROR_PLACE_ID_EMPTY);

    public static final IllegalStateException EXCEPTION_SESSION_TOKEN_NULL = new IllegalStateException(
            ERROR_SESSION_TOKEN_NULL);

}
