package dalbevan.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;
import dalbevan.spi.Source;

/**
 * Hands out mappers from the sources they are linked to
 */
public class MapperManager {

    private Map sources = new HashMap();

    // Mapper name -> source name
    private Map links = new HashMap();

    // Lent mapper -> its source
    private Map lent = Collections.synchronizedMap(new IdentityHashMap());

    private boolean configured;

    private volatile boolean started;

    public void addSource(Source source) {
        sources.put(source.getName(), source);
    }

    public void link(String mapper, String source) {
        links.put(mapper, source);
    }

    public void setConfigured() {
        configured = true;
    }

    /**
     * Starts every source
     */
    public void start() throws MapperException {
        if (!configured) {
            throw new MapperException("MapperManager is not configured");
        }
        for (Iterator it = sources.values().iterator(); it.hasNext();) {
            ((Source) it.next()).start();
        }
        started = true;
    }

    /**
     * Lends the mapper of that name from its source
     */
    public Mapper getMapper(String name) throws MapperException {
        if (!started) {
            throw new MapperException("MapperManager is not started");
        }
        Source source = (Source) sources.get(links.get(name));
        if (source == null) {
            throw new MapperException("Unknown mapper " + name);
        }
        Mapper mapper = source.getMapper(name);
        lent.put(mapper, source);
        return mapper;
    }

    /**
     * Gives a lent mapper back to its source
     */
    public void release(Mapper mapper) {
        Source source = (Source) lent.remove(mapper);
        if (source != null) {
            source.release(mapper);
        }
    }
}
