package dalbevan.utils;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map over another that refuses to redefine a key it holds
 */
public class StrictMap extends AbstractMap {

    private Map map;

    public StrictMap(Map map) {
        this.map = map;
    }

    public Set entrySet() {
        return map.entrySet();
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        if (map.containsKey(key)) {
            throw new IllegalArgumentException(key + " is already defined");
        }
        return map.put(key, value);
    }
}
