package com.quavatro.ingkee.atom;

import org.json.JSONObject;

import java.util.Map;

/**
 * A copy of the atom values taken by {@link AtomModel#getParams()}.
 */
public class AtomParams {

    private final Map<String, String> values;

    AtomParams(Map<String, String> values) {
        this.values = values;
    }

    /** The values as one JSON object of strings, e.g. {"uid":"1","lc":"abc"}. */
    public String toJson() {
        return new JSONObject(values).toString();
    }
}
