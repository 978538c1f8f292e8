package app.common.json;

import com.google.gson.Gson;

/**
 * Turns objects into JSON and back with Gson.
 */
public class GsonHelper {

    public final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        // Gson returns null for null or empty json rather than throwing.
        return gson.fromJson(json, type);
    }
}
