/*
 * Tests PlacesModule's autocomplete and place-details calls, which answer through JS-style
 * onSuccess and onError callbacks on the main looper. The answer helper captures whichever
 * callback fired after idling the looper. The tests also show that details need a session begun by
 * an earlier autocomplete, and that a details call uses it up.
 */
package com.fenlenia.utils.places;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlacesModuleTest {
    /**
     * The first suggestion's id for "main st" in CA, reused for the details lookups.
     */
    private static final String TORONTO = "stand-in-toronto-main-st";
    private PlacesModule module;

    @Before
    public void setUp() {
        module = new PlacesModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // Every test needs an initialised client before fetching, so setUp does it once.
        module.initializePlaces("places-api-key");
    }

    /** What JS's onSuccess or onError callback received: the value, or "error: <message>". */
    private static Object answer(BiConsumer<Callback, Callback> call) {
        Object[] outcome = new Object[1];
        // Whichever callback fires last sets outcome; errors get the "error: " prefix so they can
        // be told apart from values.
        call.accept(args -> outcome[0] = args[0], args -> outcome[0] = "error: " + args[0]);
        // Results are posted to the main looper, so it must be idled before outcome is read.
        shadowOf(Looper.getMainLooper()).idle();
        return outcome[0];
    }

    private Object suggestions(String query, String... countries) {
        WritableArray countryArray = Arguments.createArray();
        for (String country : countries) {
            countryArray.pushString(country);
        }
        Object outcome = answer((onSuccess, onError) -> module.fetchAutocompleteSuggestions(query, countryArray, onSuccess, onError));
        // Success values are converted to plain lists or maps for comparison, and error strings
        // pass through unchanged.
        return outcome instanceof WritableArray ? ((WritableArray) outcome).toArrayList() : outcome;
    }

    private Object details(String placeId) {
        Object outcome = answer((onSuccess, onError) -> module.fetchPlaceDetails(placeId, onSuccess, onError));
        return outcome instanceof WritableMap ? ((WritableMap) outcome).toHashMap() : outcome;
    }

    @Test
    public void autocompleteThenDetailsGiveTheAddressParts() {
        assertEquals(List.of(
                Map.of("placeId", TORONTO, "fullText", "100 Main St, Toronto, ON M4E 2V8, Canada"),
                Map.of("placeId", "stand-in-vancouver-main-st", "fullText", "2500 Main St, Vancouver, BC V5T 3E1, Canada")),
                suggestions("main st", "CA"));
        assertEquals(Map.of("city", "Toronto", "province", "Ontario", "postalCode", "M4E 2V8"), details(TORONTO));
    }

    @Test
    public void emptyQueryAndMissingSessionFail() {
        // A whitespace-only query counts as empty and fails before any lookup.
        assertEquals("error: Failed to fetch predictions: Query cannot be null or empty", suggestions("  ", "CA"));
        // An autocomplete with no country filter begins a session, the first details call uses it,
        // and the second fails because no session token is left.
        suggestions("main st");
        details(TORONTO);
        assertEquals("error: Failed to fetch address components: " + PlacesConstants.ERROR_SESSION_TOKEN_NULL, details(TORONTO));
    }

    @Test
    public void unknownPlaceFails() {
        suggestions("peel", "CA");
        // Even after a successful autocomplete, an unknown id fails with NOT_FOUND carried in the
        // error message.
        assertEquals("error: Failed to fetch address components: NOT_FOUND: no place with id nowhere", details("nowhere"));
    }
}
