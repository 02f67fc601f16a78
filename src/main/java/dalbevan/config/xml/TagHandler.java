package dalbevan.config.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the start and end of one kind of element
 */
public interface TagHandler {

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException;

    public void endElement(String uri, String localName, String qName) throws SAXException;
}
