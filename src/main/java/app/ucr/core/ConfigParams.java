/*
 * Holds the settings of one tracking setup as plain fields, filled by the constructor and later
 * turned into JSON as a whole. SendSettingsAction puts that JSON in a Bundle. Class references are
 * kept only as their names, so the object serializes as strings.
 */
package app.ucr.core;

import com.northghost.ucr.UCRTracker;

import app.ucr.core.plugin.UcrPlugin;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ConfigParams {
    public final Set<String> primaryDomains;
    public final String token;
    public String trackingId;
    public String deviceId;
    public String region;
    public String partnerId;
    public String campaign;
    public String tag;
    public String userAgent;
    public String handlerName;
    public int retryCount;
    public long startTime;
    public long endTime;
    /**
     * use string name for serialization
     */
    public List<String> extraClassNames;

    public ConfigParams(String region, String clientId, String partnerId, String userAgent,
                        int retryCount, UCRTracker.User user, long startTimestamp, long endTimestamp, String trackingId,
                        String campaign, String deviceId, Class<? extends TrackingStore> storeClass, Set<String> primaryDomains,
                        List<Class<? extends UcrPlugin>> extraClasses, String tag, String token) {
        this.region = region;
        this.partnerId = partnerId;
        this.userAgent = userAgent;
        this.retryCount = retryCount;
        this.startTime = startTimestamp;
        this.endTime = endTimestamp;
        this.trackingId = trackingId;
        this.campaign = campaign;
        this.deviceId = deviceId;
        // The set is held by reference, so later changes the caller makes to it show here.
        this.primaryDomains = primaryDomains;
        this.token = token;
        // With no store class given, the SharedPrefsStore name is used, so handlerName is never
        // null.
        this.handlerName = (storeClass != null) ?
            storeClass.getName() : SharedPrefsStore.class.getName();
        // extraClasses must not be null. Each plugin class is kept by its fully qualified name, in
        // the given order.
        this.extraClassNames = new LinkedList<>();
        for (Class<? extends UcrPlugin> p : extraClasses) {
            extraClassNames.add(p.getName());
        }
        this.tag = tag;
    }
}
