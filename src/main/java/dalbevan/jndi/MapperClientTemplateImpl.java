/*
 * Gives clients add, delete, modify and search calls against named mappers held by a
 * MapperManager. The constructor loads the mapping file from the classpath, has the configurator
 * parse it and configure the manager, then starts the manager. Each operation fetches the named
 * mapper, casts it to that operation's interface, calls it with a null second argument, and hands
 * it back to the manager.
 */
package dalbevan.jndi;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import dalbevan.config.xml.XMLConfigurator;
import dalbevan.core.MapperException;
import dalbevan.manager.MapperManager;

/**
 * Use a MapperManager in a centralized way to hide implementations
 */
public class MapperClientTemplateImpl implements MapperClientTemplate {

    // Commons logger
    private static final Log log = LogFactory
            .getLog(MapperClientTemplateImpl.class);

    // MapperManager used to find distant mappers
    private MapperManager mapperManager;

    /**
     * Constructor
     */
    public MapperClientTemplateImpl(MapperManager mm,
                                    XMLConfigurator xmlConfigurator, String mapFile) {
        mapperManager = mm;

        // Parse, configure, mark configured, then start. Any failure is logged and thrown, so no
        // template is built on an unstarted manager.
        try {
            // The file is looked up on the thread's context class loader, so mapFile is a
            // classpath resource path, not a file-system path.
            xmlConfigurator.parse(Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(mapFile));
            xmlConfigurator.configure(mm);
            mapperManager.setConfigured();
            mapperManager.start();
        } catch (Exception e) {
            log.error("Error loading MapperClientTemplate:" + e);
            throw new IllegalStateException("Error loading MapperClientTemplate: " + e, e);
        }
    }

    /**
     * ADD
     */
    public void add(String mapperName, Map map) throws MapperException {
        if (log.isDebugEnabled()) {
            log.debug("add called");
            log.debug(map);
        }
        // If the named mapper is not an AddMapper, the cast throws ClassCastException before the
        // try block, so no release happens for it.
        AddMapper mapper = (AddMapper) mapperManager.getMapper(mapperName);
        try {
            mapper.add(map, null);
        } finally {
            // Releasing in finally returns the mapper to the manager even when the call throws a
            // MapperException.
            mapperManager.release(mapper);
        }
    }

    /**
     * DELETE
     */
    public void delete(String mapperName, Map map) throws MapperException {
        if (log.isDebugEnabled()) {
            log.debug("delete called");
            log.debug(map);
        }
        // As in add, a wrong mapper type fails here, outside the try block.
        DeleteMapper mapper = (DeleteMapper) mapperManager.getMapper(mapperName);
        try {
            mapper.delete(map, null);
        } finally {
            mapperManager.release(mapper);
        }
    }

    /**
     * MODIFY
     */
    public void modify(String mapperName, Map map) throws MapperException {
        if (log.isDebugEnabled()) {
            log.debug("modify called");
            log.debug(map);
        }
        ModifyMapper mapper = (ModifyMapper) mapperManager.getMapper(mapperName);
        try {
            mapper.modify(map, null);
        } finally {
            mapperManager.release(mapper);
        }
    }

    /**
     * SEARCH
     */
    public List search(String mapperName, Map map) throws MapperException {
        if (log.isDebugEnabled()) {
            log.debug("search called");
            log.debug(map);
        }
        List retVal = null;
        // The null result set above is only returned if search completes, so callers get exactly
        // what the mapper returned.
        SearchMapper mapper = (SearchMapper) mapperManager.getMapper(mapperName);
        try {
            retVal = mapper.search(map, null);
        } finally {
            mapperManager.release(mapper);
        }
        return retVal;
    }
}
