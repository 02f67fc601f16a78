package dalbevan.jndi;

import java.util.List;
import java.util.Map;

import dalbevan.core.MapperException;

/**
 * Interface used by client
 */
public interface MapperClientTemplate {

    /**
     * SEARCH
     */
    public List search(String mapper, Map map) throws MapperException;

    /**
     * ADD
     */
    public void add(String mapper, Map map) throws MapperException;

    /**
     * MODIFY
     */
    public void modify(String mapper, Map map) throws MapperException;

    /**
     * DELETE
     */
    public void delete(String mapper, Map map) throws MapperException;

}
