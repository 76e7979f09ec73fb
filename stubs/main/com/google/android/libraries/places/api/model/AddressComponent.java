/*
 * Stand-in for the Google Places SDK (com.google.android.libraries.places), whose server cannot
 * be had here: the members the app calls, answering from the place list net/places.json.
 *
 * One part of a place's address and its types.
 */
package com.google.android.libraries.places.api.model;

import java.util.List;

public final class AddressComponent {
    private final String name;
    private final List<String> types;

    public AddressComponent(String name, List<String> types) {
        this.name = name;
        this.types = types;
    }

    public String getName() {
        return name;
    }

    public List<String> getTypes() {
        return types;
    }
}
