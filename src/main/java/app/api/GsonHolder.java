/*
 * Each holder object creates its own Gson instance with default settings.
 */
package app.api;

import com.google.gson.Gson;

public class GsonHolder {
    public final Gson parser = new Gson();
}
