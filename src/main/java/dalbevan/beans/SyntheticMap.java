package dalbevan.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * A map declared in the configuration, holding the entries of the maps it inherits, which its own
 * entries then override
 */
public class SyntheticMap extends HashMap {

    private static final long serialVersionUID = 1L;

    public void addInherits(Object inherited) {
        putAll((Map) inherited);
    }
}
