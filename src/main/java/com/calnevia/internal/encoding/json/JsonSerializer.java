package com.calnevia.internal.encoding.json;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object's fields as JSON (through Gson), printed as a JSON object. Null fields are left out.
 */
public class JsonSerializer {

    /**
     * One shared instance; Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    private final JSONObject json;

    private JsonSerializer(JSONObject json) {
        this.json = json;
    }

    public static JsonSerializer forObject(Object object) {
        try {
            // Text that is not an object, such as an array or "null" for a null object, fails here
            // and leaves json null.
            return new JsonSerializer(new JSONObject(GSON.toJson(object)));
        } catch (JSONException e) {
            return new JsonSerializer(null);
        }
    }

    public static JsonSerializer serialize(Object object) {
        return forObject(object);
    }

    public static JSONObject toJson(Object object) {
        return forObject(object).toJsonObject();
    }

    /**
     * Null when the object is not printed as a JSON object.
     */
    public JSONObject toJsonObject() {
        return json;
    }

    /**
     * Drops the key from the printed object.
     */
    public JsonSerializer exclude(String key) throws JSONException {
        if (json == null) {
            // Throws instead of ignoring, so a caller knows the key was not dropped.
            throw new JSONException("No JSON object to exclude " + key + " from");
        }
        json.remove(key);
        return this;
    }

    @Override
    public String toString() {
        return json == null ? "{}" : json.toString();
    }
}
