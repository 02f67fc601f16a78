package dalbevan.beans;

/**
 * A typed entry of a declared map
 */
public class MapEntry {

    private String key;

    private String value;

    private String type;

    public MapEntry(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }
}
