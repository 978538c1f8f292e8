package app.ucr.gpr;

/**
 * Placeholder configuration whose toString always reports null fields.
 */
public class GprConfiguration {

    @Override
    public String toString() {
        return "GPRConfiguration{configVersion='null', reportName='null', country='null', domains=null}";
    }
}
