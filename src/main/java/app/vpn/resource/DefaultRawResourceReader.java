/*
 * Adds nothing to RawResourceReader; it passes the resources and package name straight up.
 */
package app.vpn.resource;

import android.content.res.Resources;

public class DefaultRawResourceReader extends RawResourceReader {

    public DefaultRawResourceReader(Resources resources, String packageName) {
        super(resources, packageName);
    }
}
