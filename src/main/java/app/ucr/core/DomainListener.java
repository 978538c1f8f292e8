/*
 * Callback that receives a domain together with the config items that came with it.
 */
package app.ucr.core;

import app.ucr.core.config.ConfigItem;

import java.util.List;

public interface DomainListener {

    void onDomainsReceived(String domain, List<ConfigItem> configs);
}
