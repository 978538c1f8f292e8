package app.hydra.core;

import app.api.ResponseTag;
import app.hydra.core.storage.LocalStorage;

/**
 * Response tag that carries the local storage along with a request.
 */
public class StorageHolder implements ResponseTag {

    public final LocalStorage storage;

    public StorageHolder(LocalStorage storage) {
        this.storage = storage;
    }
}
