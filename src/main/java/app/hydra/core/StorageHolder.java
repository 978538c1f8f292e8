package app.hydra.core;

import app.api.DeviceInfoSettings;
import app.hydra.core.storage.LocalStorage;

/**
 * DeviceInfo settings that carry the local storage along with a request.
 */
public class StorageHolder implements DeviceInfoSettings {

    public final LocalStorage storage;

    public StorageHolder(LocalStorage storage) {
        this.storage = storage;
    }
}
