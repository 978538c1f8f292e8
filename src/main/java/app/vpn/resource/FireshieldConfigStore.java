/*
 * Holds the context, its cache directory and a raw-resource reader, and offers helpers for
 * appending one file to another and writing category lists into a JsonConfig array.
 */
package app.vpn.resource;

import android.content.Context;

import com.anchorfree.hydrasdk.fireshield.FireshieldCategory;

import app.hydra.core.JsonConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FireshieldConfigStore {


    public final Context context;
    public final File cacheDir;
    public DefaultRawResourceReader reader;

    /**
     * Opens the destination in append mode, writes a newline separator, then copies the source in
     * 10 KB chunks until read stops returning data. Any failure, such as a missing source, is
     * swallowed.
     */
    public final void appendFile(File source, File destination) {
        try (FileOutputStream fos = new FileOutputStream(destination, true);
             FileInputStream fis = new FileInputStream(source)) {
            byte[] buff = new byte[10 * 1024];
            int read;


            fos.write("\n".getBytes());
            while ((read = fis.read(buff)) > 0) {
                fos.write(buff, 0, read);
            }
        } catch (Throwable ignored) {
        }
    }

    public final void writeCategories(JsonConfig fireshieldConfig, List<FireshieldCategory> categories, String key) throws JSONException {

        boolean shouldCommit = false;
        // Without an array under key, a new one is filled and stored with putAt at the end;
        // otherwise entries are added to the array getArray returned and putAt is skipped.
        JSONArray jsonCategories = fireshieldConfig.getArray(key);
        if (jsonCategories == null) {
            jsonCategories = new JSONArray();
            shouldCommit = true;
        }


        for (FireshieldCategory aCategory : categories) {

            JSONObject category = new JSONObject();
            // Each entry holds category and type, then every option. An option named category or
            // type replaces that value, because JSONObject.put overwrites keys.
            category.put("category", aCategory.getCategory());
            category.put("type", aCategory.getType());
            Map<String, Object> opts = aCategory.getOpts();

            for (String optionKey : opts.keySet()) {
                category.put(optionKey, opts.get(optionKey));
            }

            jsonCategories.put(category);
        }

        if (shouldCommit) {
            fireshieldConfig.putAt(key, jsonCategories);

        }

    }

    public FireshieldConfigStore(Context context) {

        this.cacheDir = context.getCacheDir();
        this.context = context;
        reader = new DefaultRawResourceReader(context.getResources(), context.getPackageName());
    }
}
