package online.calvinix.app.helper;

/**
 * One name/value pair, e.g. an extra HTTP header queued in Navigator.
 */
public class Parameter {

    public final String key;
    public final String value;

    public Parameter(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
