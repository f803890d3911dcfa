/*
 * Gson serializer that writes a non-empty collection as a JSON array and returns null for a null
 * or empty one.
 */
package com.selvimex.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Gson serializer for collections that leaves empty ones out of the JSON.
 */
public class CollectionAdapter implements JsonSerializer<Collection<?>> {

    @Override
    public JsonElement serialize(Collection<?> src, Type typeOfSrc, JsonSerializationContext context) {
        // Gson turns a null from a serializer into JSON null, which it drops from object fields
        // unless serializeNulls is on.
        if (src == null || src.isEmpty()) {
            return null;
        }
        JsonArray array = new JsonArray();
        for (Object child : src) {
            // Each element goes through the context so that any adapters registered for its type
            // still apply.
            array.add(context.serialize(child));
        }
        return array;
    }
}
