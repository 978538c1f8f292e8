package app.api;

/**
 * A marker type; it declares no methods of its own.
 */
public interface DeviceInfoSettings { }
