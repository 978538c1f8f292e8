/*
 * Gson factory that maps a Bundle to a JSON object and back. create handles only Bundle and its
 * subclasses; for any other type it returns null, so Gson moves on to its next factory. write
 * walks the keys, recursing into nested Bundles and turning any value that is not a number or
 * boolean into its toString text. read rebuilds a Bundle, recursing on nested objects and choosing
 * long or double from each number's text. Types don't survive exactly: an int comes back as a
 * long, a float as a double, and a list as a string.
 */
package com.anchorfree.hydrasdk.gson;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a Bundle as a JSON object of its strings, numbers, booleans and nested Bundles, and reads
 * one back.
 */
public class BundleTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // isAssignableFrom lets Bundle subclasses match too, and read always builds a plain
        // Bundle.
        if (!Bundle.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        // The cast is unchecked, which is why the method carries @SuppressWarnings; it holds
        // because the raw type was just checked to be a Bundle.
        return (TypeAdapter<T>) new TypeAdapter<Bundle>() {
            @Override
            public void write(JsonWriter out, Bundle bundle) throws IOException {
                if (bundle == null) {
                    out.nullValue();
                    return;
                }
                out.beginObject();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    out.name(key);
                    if (value instanceof Bundle) {
                        // Writes the nested Bundle as a nested object under the same key. The
                        // recursive null check is never reached here, because instanceof is false
                        // for null.
                        write(out, (Bundle) value);
                    } else if (value instanceof Number) {
                        out.value((Number) value);
                    } else if (value instanceof Boolean) {
                        out.value((Boolean) value);
                    } else {
                        // Any other value, such as a String, a char or an array, is written as its
                        // toString text; a null value is written as JSON null.
                        out.value(value == null ? null : value.toString());
                    }
                }
                out.endObject();
            }

            @Override
            public Bundle read(JsonReader in) throws IOException {
                // A JSON null, at the top level or under a key for a nested Bundle, reads back as
                // null.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                Bundle bundle = new Bundle();
                in.beginObject();
                while (in.hasNext()) {
                    String key = in.nextName();
                    JsonToken token = in.peek();
                    if (token == JsonToken.BEGIN_OBJECT) {
                        bundle.putBundle(key, read(in));
                    } else if (token == JsonToken.NUMBER) {
                        // The number is read as text so that its form decides the type. For
                        // example, "42" becomes putLong 42, while "1.5" or "1e3" becomes
                        // putDouble. Whole-number text outside long range makes Long.parseLong
                        // throw NumberFormatException.
                        String number = in.nextString();
                        if (number.contains(".") || number.contains("e") || number.contains("E")) {
                            bundle.putDouble(key, Double.parseDouble(number));
                        } else {
                            bundle.putLong(key, Long.parseLong(number));
                        }
                    } else if (token == JsonToken.BOOLEAN) {
                        bundle.putBoolean(key, in.nextBoolean());
                    } else if (token == JsonToken.NULL) {
                        in.nextNull();
                        // The key is kept and holds a null string, so containsKey is still true
                        // after a round trip.
                        bundle.putString(key, null);
                    } else {
                        bundle.putString(key, in.nextString());
                    }
                }
                in.endObject();
                return bundle;
            }
        };
    }
}
