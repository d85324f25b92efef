/*
 * Keeps properties in insertion order; a repeated key replaces its value.
 */
package com.braze.models.outgoing;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Braze's event properties: an ordered key/value set.
 */
public class BrazeProperties {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public BrazeProperties addProperty(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public int getSize() {
        return properties.size();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
