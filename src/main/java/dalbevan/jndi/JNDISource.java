package dalbevan.jndi;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;
import dalbevan.jndi.mappers.JNDIMapper;
import dalbevan.spi.Source;

/**
 * A directory reached through JNDI, lending its mappers each with a context of its own
 */
public class JNDISource implements Source {

    // Commons logger
    private static final Log log = LogFactory.getLog(JNDISource.class);

    private String name;

    // JNDI environment, from the config properties
    private Hashtable environment = new Hashtable();

    private Map mappers = new HashMap();

    public JNDISource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameters(Map parameters) {
        environment.putAll(parameters);
    }

    public void add(String name, Mapper mapper) {
        mappers.put(name, mapper);
    }

    public void addMappers(Map mappers) {
        this.mappers.putAll(mappers);
    }

    /**
     * Opens and closes one context, so that a wrong URL or password fails here
     */
    public void start() throws MapperException {
        try {
            open().close();
        } catch (NamingException e) {
            throw new MapperException("Cannot start source " + name + ": " + e.getMessage(), e);
        }
    }

    /**
     * Lends a copy of the mapper holding a context of its own
     */
    public Mapper getMapper(String name) throws MapperException {
        JNDIMapper mapper = (JNDIMapper) mappers.get(name);
        if (mapper == null) {
            throw new MapperException("Unknown mapper " + name + " in source " + this.name);
        }
        try {
            return mapper.lend(open());
        } catch (NamingException e) {
            throw new MapperException("Cannot open source " + this.name + ": " + e.getMessage(), e);
        }
    }

    /**
     * Closes the context lent with the mapper
     */
    public void release(Mapper mapper) {
        try {
            ((JNDIMapper) mapper).getContext().close();
        } catch (NamingException e) {
            log.warn("Cannot close a context of source " + name, e);
        }
    }

    private DirContext open() throws NamingException {
        return new InitialDirContext(environment);
    }
}
