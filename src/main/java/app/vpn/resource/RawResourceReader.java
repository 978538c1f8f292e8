package app.vpn.resource;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a raw resource as one string in the platform default charset.
 */
public class RawResourceReader {

    public final Resources resources;
    public final String packageName;

    public RawResourceReader(Resources resources, String packageName) {
        this.resources = resources;
        this.packageName = packageName;
    }

    public String read(int resId) throws IOException {
        InputStream inputStream = resources.openRawResource(resId);
        StringBuilder result = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            // readLine drops line terminators, so the lines are concatenated with no separators,
            // e.g. "a\nb" becomes "ab". Closing the reader closes the resource stream.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
        }

        return result.toString();
    }
}
