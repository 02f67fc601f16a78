package dalbevan.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs its mappers in order, each on the result of the one before
 */
public class ChainMapper implements Mapper, MapperCollector {

    private String name;

    private List mappers = new ArrayList();

    public void addMapper(Mapper mapper) {
        mappers.add(mapper);
    }

    public Object map(Object input) throws MapperException {
        Object result = input;
        for (Iterator it = mappers.iterator(); it.hasNext();) {
            result = ((Mapper) it.next()).map(result);
        }
        return result;
    }

    public void setName(String name) {
        this.name = name;
    }
}
