package dalbevan.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dalbevan.core.MapperException;

/**
 * Resolves type names, and turns beans into Maps and back
 */
public class TypeHelper {

    public Class getClass(String name) throws ClassNotFoundException {
        return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
    }

    /**
     * The input as a new Map: the entries of a Map, or the readable properties of a bean
     */
    public Map toMap(Object input) throws MapperException {
        if (input instanceof Map) {
            return new HashMap((Map) input);
        }
        Map map = new HashMap();
        try {
            PropertyDescriptor[] pds = properties(input.getClass());
            for (int i = 0; i < pds.length; i++) {
                if (pds[i].getReadMethod() != null) {
                    map.put(pds[i].getName(), pds[i].getReadMethod().invoke(input));
                }
            }
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new MapperException("Cannot read bean " + input, e);
        }
        return map;
    }

    /**
     * A new instance of cls holding the values of the map: its entries for a Map class, its
     * properties for a bean
     */
    public Object toBean(Map map, Class cls) throws MapperException {
        try {
            Object bean = cls.newInstance();
            if (bean instanceof Map) {
                ((Map) bean).putAll(map);
                return bean;
            }
            PropertyDescriptor[] pds = properties(cls);
            for (int i = 0; i < pds.length; i++) {
                Object value = map.get(pds[i].getName());
                if (value != null && pds[i].getWriteMethod() != null) {
                    pds[i].getWriteMethod().invoke(bean, convert(value, pds[i].getPropertyType()));
                }
            }
            return bean;
        } catch (IntrospectionException | ReflectiveOperationException | IllegalArgumentException e) {
            throw new MapperException("Cannot fill a " + cls.getName() + " from " + map, e);
        }
    }

    private PropertyDescriptor[] properties(Class cls) throws IntrospectionException {
        return Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
    }

    // A single value becomes a list for a collection; text is parsed for numbers and flags
    private Object convert(Object value, Class type) {
        if (Collection.class.isAssignableFrom(type)) {
            return value instanceof Collection ? value : new ArrayList(Collections.singleton(value));
        }
        PropertyEditor editor = PropertyEditorManager.findEditor(type);
        if (type.isInstance(value) || editor == null) {
            return value;
        }
        editor.setAsText(value.toString());
        return editor.getValue();
    }
}
