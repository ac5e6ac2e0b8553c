/*
 * Holds a name, a string value and a long timestamp, set once in the constructor and exposed
 * through getters; there are no setters.
 */
package torsatia;

public class TorsaTia {

    private String value;
    private long timestamp;
    private String name;

    public TorsaTia(String name, String value, long timestamp) {
        this.name = name;
        this.value = value;
        this.timestamp = timestamp;
    }

    public String getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

}
