/*
 * Wraps a JSON text so single values can be read or replaced by slash-separated paths, with
 * numeric tokens indexing arrays. A parse failure is kept in error: reads then return null, writes
 * do nothing, and serialize gives back the original text unchanged.
 */
package app.hydra.core;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConfig
{

    public final String source;
    public JSONException error;
    public JSONObject json;

    public JsonConfig(final String str)
    {
        this.source = str;
        this.error = null;
        try {
            this.json = new JSONObject(str);
        } catch (JSONException e) {
            this.error = e;
            this.json = new JSONObject();
        }
    }

    public String serialize()
    {
        if (this.error != null) {
            return this.source;
        } else {
            return this.json.toString();
        }
    }

    public final Object getAt(final String key)
    {
        if (this.error == null)
        {
            // For example key "servers/0/host" reads json.servers[0].host; a non-numeric or
            // out-of-range token on an array throws and gives null.
            List<String> tokens = Arrays.asList(key.split("/"));
            Object obj = this.json;
            for (int i = 0; i < tokens.size(); ++i)
            {
                try
                {
                    if (obj instanceof JSONObject) {
                        // A missing key gives null, and a later token then returns null.
                        obj = ((JSONObject)obj).opt(tokens.get(i));
                    } else if (obj instanceof JSONArray) {
                        obj = ((JSONArray)obj).get(Integer.valueOf(tokens.get(i)));
                    } else {
                        // A plain or missing value has nothing left to read a token from.
                        return null;
                    }
                }
                catch (Exception e) {
                    return null;
                }
            }
            return obj;
        }
        return null;
    }

    public JSONArray getArray(final String key)
    {
        Object obj = this.getAt(key);
        // A value of any other type at the path, or none, gives null.
        if (obj instanceof JSONArray) {
            return (JSONArray)obj;
        }
        return null;
    }

    public final <T> void putAt(final String key, final T value)
    {
        if (this.error == null)
        {
            // All tokens but the last select the container and nothing is created on the way, so
            // writing "a/b" into {} changes nothing, while into {"a":{}} it gives
            // {"a":{"b":value}}.
            List<String> tokens = Arrays.asList(key.split("/"));
            Object last = this.json;
            try
            {
                final int size = tokens.size();
                for (int i = 0; i < size - 1; ++i)
                {
                    if (last instanceof JSONObject) {
                        last = ((JSONObject)last).opt(tokens.get(i));
                    } else if (last instanceof JSONArray) {
                        last = ((JSONArray)last).get(Integer.valueOf(tokens.get(i)));
                    }
                }
                // On an array the last token is an index; org.json pads with nulls when it is past
                // the end.
                if (last instanceof JSONObject) {
                    ((JSONObject)last).put(tokens.get(tokens.size() - 1), value);
                } else if (last instanceof JSONArray) {
                    ((JSONArray)last).put(Integer.valueOf(tokens.get(tokens.size() - 1)).intValue(), value);
                }
            }
            catch (Exception ex)
            {
                // Failures, such as a bad index or a value JSON cannot hold, are printed and leave
                // the document as it was.
                ex.printStackTrace();
            }
        }
    }
}
