/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), whose server cannot
 * be had here: the members the app calls, answering from the place list net/places.json.
 *
 * A fetched place, holding the fields that were asked for.
 */
package com.google.android.libraries.places.api.model;

public final class Place {
    public enum Field {
        ADDRESS_COMPONENTS
    }

    private final AddressComponents addressComponents;

    public Place(AddressComponents addressComponents) {
        this.addressComponents = addressComponents;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}
