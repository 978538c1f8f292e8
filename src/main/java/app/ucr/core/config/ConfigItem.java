package app.ucr.core.config;

/**
 * One configuration item received for a domain (see DomainListener); nothing reads its content.
 */
public class ConfigItem {
}
