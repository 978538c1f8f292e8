package com.anchorfree.hydrasdk.dns;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes rules with their domain lists moved to files, so that a session config stays small
 * however many domains its rules hold; reads them back as they are.
 */
public class RuleAdapterFactory<R extends RuleAdapterFactory.FileRule> implements TypeAdapterFactory {
    private final Class<R> ruleClass;

    public RuleAdapterFactory(Class<R> ruleClass) {
        this.ruleClass = ruleClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Only an exact class match is handled; subclasses of the rule class go to other adapters.
        if (type.getRawType() != ruleClass) {
            return null;
        }
        // The delegate is the adapter Gson would use without this factory, so writing through it
        // does not recurse into this adapter.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T rule) throws IOException {
                // Only the written form holds the file path; the rule in memory keeps its domains.
                // An IOException from withFile propagates out of write.
                delegate.write(out, rule == null ? null : (T) ((FileRule) rule).withFile());
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // A rule read back holds only the file path, not a domain list.
                return delegate.read(in);
            }
        };
    }

    /**
     * A rule that can stand for itself with its domain list moved to a file.
     */
    public interface FileRule {
        Object withFile() throws IOException;
    }
}
