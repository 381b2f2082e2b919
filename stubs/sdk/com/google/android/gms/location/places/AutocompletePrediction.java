// Stand-in for Google Play services places (not served here): one place search suggestion.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

import org.json.JSONObject;

public final class AutocompletePrediction {
    private final String placeId, fullText, primaryText, secondaryText;

    /** From one entry of the autocomplete answer's "predictions". */
    AutocompletePrediction(JSONObject json) {
        JSONObject parts = json.optJSONObject("structured_formatting");
        placeId = json.optString("place_id");
        fullText = json.optString("description");
        primaryText = parts == null ? fullText : parts.optString("main_text", fullText);
        secondaryText = parts == null ? "" : parts.optString("secondary_text");
    }

    /** A lasting copy, for use after its buffer is released; this one holds no buffer, so it is already one. */
    public AutocompletePrediction freeze() {
        return this;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The style marks matched words in the real service; here the text comes plain. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }

    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return primaryText;
    }

    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return secondaryText;
    }

    @Override
    public String toString() {
        return fullText;
    }
}
