package app.ucr.gpr;

import java.util.List;

/**
 * The report configuration the config URL serves: its version, the report name, the country and
 * the report domains.
 */
public class GprConfiguration {

    public String configVersion;
    public String reportName;
    public String country;
    public List<String> domains;

    @Override
    public String toString() {
        return "GPRConfiguration{configVersion='" + configVersion + "', reportName='" + reportName + "', country='" + country + "', domains=" + domains + "}";
    }
}
