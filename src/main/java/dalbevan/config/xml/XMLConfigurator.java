package dalbevan.config.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import dalbevan.core.Mapper;
import dalbevan.manager.MapperManager;
import dalbevan.spi.Source;

/**
 * Builds sources and mappers from an XML file, then hands them to a MapperManager
 */
public abstract class XMLConfigurator extends DefaultHandler {

    // Element text gathered since the last getBuffer
    private StringBuffer buffer = new StringBuffer();

    private Map mappers = new HashMap();

    private Map sources = new HashMap();

    // Mapper name -> source name
    private Map links = new HashMap();

    /**
     * Parses the file with a namespace-aware parser that loads no external DTD
     */
    public void parse(InputStream in) throws SAXException, IOException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.newSAXParser().parse(in, this);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    public void characters(char[] ch, int start, int length) {
        buffer.append(ch, start, length);
    }

    /**
     * @return the text gathered since the last call, trimmed
     */
    protected String getBuffer() {
        String text = buffer.toString().trim();
        buffer.setLength(0);
        return text;
    }

    public void add(String name, Mapper mapper) {
        mappers.put(name, mapper);
    }

    public void add(String name, Source source) {
        sources.put(name, source);
    }

    /**
     * Links a mapper to the source that serves it
     */
    public void link(String mapper, String source) {
        links.put(mapper, source);
    }

    public Mapper getMapper(String name) {
        return (Mapper) mappers.get(name);
    }

    /**
     * @return the mappers by name
     */
    public Map getMappers() {
        return mappers;
    }

    /**
     * Hands the sources and links to the manager
     */
    public void configure(MapperManager mm) {
        for (Iterator it = sources.values().iterator(); it.hasNext();) {
            mm.addSource((Source) it.next());
        }
        for (Iterator it = links.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            mm.link((String) e.getKey(), (String) e.getValue());
        }
    }
}
