/*
 * Builds JNDI sources, their mappers, validators and named maps from SAX events by dispatching
 * each element's local name to a TagHandler in the handlers table. Handlers share one construction
 * context: push saves the current object on the contexts stack and makes a new one current, and
 * pop restores the parent, so an end handler pops its own object first and then attaches it to
 * whatever encloses it. Beans, maps and chains go into the shared maps registry and are resolved
 * by name when a later start tag refers to them, so a declaration must come earlier in the
 * document than any reference to it. Mappers are registered under their own names on the
 * configurator, added to the enclosing source, and linked to that source's name.
 */
package dalbevan.jndi;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.naming.directory.DirContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import dalbevan.beans.MapEntry;
import dalbevan.beans.SyntheticMap;
import dalbevan.config.xml.TagHandler;
import dalbevan.config.xml.XMLConfigurator;
import dalbevan.core.ChainMapper;
import dalbevan.core.Mapper;
import dalbevan.core.MapperCollector;
import dalbevan.core.MapperDefaults;
import dalbevan.jndi.mappers.AddMapperImpl;
import dalbevan.jndi.mappers.AttributeJoinMapperImpl;
import dalbevan.jndi.mappers.CompareMapperImpl;
import dalbevan.jndi.mappers.DeleteMapperImpl;
import dalbevan.jndi.mappers.JNDIMapper;
import dalbevan.jndi.mappers.ModificationsVariables;
import dalbevan.jndi.mappers.ModifyMapperImpl;
import dalbevan.jndi.mappers.RenameMapperImpl;
import dalbevan.jndi.mappers.SearchMapperImpl;
import dalbevan.jndi.mappers.StringVariable;
import dalbevan.jndi.pool.JNDIPooledSource;
import dalbevan.utils.StrictMap;
import dalbevan.utils.TypeHelper;
import dalbevan.utils.VariableString;
import dalbevan.valid.CompositeValidator;
import dalbevan.valid.MapMandatoryValidator;
import dalbevan.valid.RegexValidator;
import dalbevan.valid.Validator;

/**
 * Constructs a map of JNDI sources from an XML source ({@link XMLConfigurator XMLConfigurator}).
 * 
 * <p>
 * Accepts XML files structured like the following:
 * </p>
 * 
 * <pre>
 * &lt;?xml version=&quot;1.0&quot;?&gt;
 * &lt;!DOCTYPE dalbevan SYSTEM &quot;http://dalbevan.example/framework-ldap/jndiconfiguration.dtd&quot;&gt;
 * &lt;dalbevan&gt;
 * 	&lt;config name=&quot;default&quot;&gt;
 * 		&lt;property key=&quot;java.naming.factory.initial&quot; val=&quot;com.sun.jndi.ldap.LdapCtxFactory&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.provider.url&quot; val=&quot;ldap://localhost:10389&quot; /&gt;
 * 		&lt;property key=&quot;java.naming.security.authentication&quot; val=&quot;simple&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.security.principal&quot; val=&quot;cn=manager,ou=People,dc=example,dc=com&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.security.credentials&quot; val=&quot;PASSWORD&quot;/&gt;
 * 	&lt;/config&gt;
 * 
 * 	&lt;bean name=&quot;Agent&quot; type=&quot;dalbevan.test.Agent2&quot;/&gt;
 * 
 * 	&lt;config name=&quot;default&quot;&gt;
 * 		&lt;property key=&quot;java.naming.factory.initial&quot; val=&quot;com.sun.jndi.ldap.LdapCtxFactory&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.provider.url&quot; val=&quot;ldap://localhost:10389&quot; /&gt;
 * 		&lt;property key=&quot;java.naming.security.authentication&quot; val=&quot;simple&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.security.principal&quot; val=&quot;cn=manager,ou=People,dc=example,dc=com&quot;/&gt;
 * 		&lt;property key=&quot;java.naming.security.credentials&quot; val=&quot;PASSWORD&quot;/&gt;
 * 	&lt;/config&gt;
 * 
 * 	&lt;jndi-mapper name=&quot;jndi:default&quot;&gt;
 * 		&lt;source name=&quot;agents&quot;&gt;
 * 			&lt;map name=&quot;toJndi&quot; type=&quot;jndi&quot;&gt;
 * 				&lt;attr key=&quot;givenName&quot; val=&quot;name&quot;/&gt;
 * 				&lt;attr key=&quot;sn&quot; val=&quot;firstName&quot;/&gt;
 * 			&lt;/map&gt;
 * 
 * 			&lt;search name=&quot;localjndi&quot; input=&quot;Agent&quot; output=&quot;toJndi&quot;&gt;
 * 				&lt;filter&gt;(&amp;amp;(objectClass=inetOrgPerson)(givenName=$name))&lt;/filter&gt;
 * 			&lt;/search&gt;
 * 		&lt;/source&gt;
 * 	&lt;/jndi-mapper&gt;
 * &lt;/dalbevan&gt;
 * </pre>
 * 
 * <p>
 * Beans must be declared with a <code>&lt;bean&gt;</code> element.
 * </p>
 * <p>
 * Maps must be declared with a <code>&lt;map&gt;</code> element.
 * </p>
 * <p>
 * In mapper elements, input beans and output maps are referenced by their name attribute.
 * </p>
 * 
 * @see dalbevan.config.xml.XMLConfigurator
 */

public class JNDIXMLConfigurator extends XMLConfigurator {

  /**
   * Configuration parameters handler
   */
  class ConfigHandler implements TagHandler {

    /**
     * Runs after the nested property elements have filled the pushed map, so the map is complete
     * when it is handed over.
     */
    public void endElement(String uri, String localName, String qName) {
      // Popping first makes the enclosing object current again; that object is the one the
      // parameters are added to.
      Map m = (Map) pop();

      ((JNDISource) current).addParameters(m);
    }

    /**
     * The empty map becomes current, so each nested property element puts its key and val into it
     * through PropertyHandler.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      push(new HashMap());
    }
  }

  /**
   * Serves several search control elements; the element's local name tells them apart, so one
   * instance can be registered under many tags.
   */
  class ControlHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      // For example, countLimit with text 10 yields a StringVariable named countLimit that wraps
      // the text 10; unlike a filter, empty text is not skipped.
      String f = getBuffer();
      StringVariable control = new StringVariable(localName, new VariableString(f));
      ((JNDIMapper) current).getInputChain().addMapper(control);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    }

  }

  class EntryHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // Builds a MapEntry from the key, val and type attributes and stores it in the current
      // SyntheticMap under that key; absent attributes pass null.
      String k = attributes.getValue("key");
      MapEntry e = new MapEntry(k);
      e.setValue(attributes.getValue("val"));
      e.setType(attributes.getValue("type"));
      ((SyntheticMap) current).put(k, e);
    }
  }

  /**
   * Builds a filter
   * 
   * 
   */

  class FilterHandler implements TagHandler {

    /**
     * Neither handler of this element pushes, so current is still the enclosing mapper here and no
     * pop is needed.
     */
    public void endElement(String uri, String localName, String qName) {
      String f = getBuffer();
      // Whitespace-only text is not empty, so only a filter element with no text at all adds
      // nothing to the input chain.
      if (!"".equals(f)) {
        StringVariable flt = new StringVariable(localName, new VariableString(f));
        ((JNDIMapper) current).getInputChain().addMapper(flt);
      }
    }

    /**
     * The input and output are looked up again on the filter element itself, and setFilter is
     * called only when both names resolve.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      Object input = maps.get(attributes.getValue("input"));
      Object output = maps.get(attributes.getValue("output"));

      if (input != null && output != null) {
        // We are all set !
        SearchMapperImpl smi = (SearchMapperImpl) current;

        try {
          // The casts expect a bean class for input and a map for output; a mismatch becomes a
          // SAXException naming the search instead of escaping as a ClassCastException.
          smi.setFilter((Class) input, (Map) output);
        }
        catch (ClassCastException e) {
          throw new SAXException("Incorrect types for input/output attributes " + "in search '" + attributes.getValue("name") + "'. " + "Output should be a map and input a bean.");
        }
      }
    }
  }

  /**
   * Builds a search mapper
   */
  class SearchHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) throws SAXException {
      // Popping the mapper restores the enclosing source as current, which the next three
      // statements depend on.
      SearchMapperImpl smi = (SearchMapperImpl) pop();
      // The mapper is registered under its name both on the configurator and in the source, so a
      // later join can find it through getMapper, and link ties the mapper's name to the source's
      // name.
      JNDIXMLConfigurator.this.add(smi.getName(), smi);
      ((JNDISource) current).add(smi.getName(), smi);
      link(smi.getName(), ((JNDISource) current).getName());
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      SearchMapperImpl smi = new SearchMapperImpl(attributes.getValue("name"));
      smi.setTypeHelper(typeHelper);

      // Both names must resolve for setOutput to be called; if either is absent the search is
      // still pushed, just without an output mapping.
      Object output = maps.get(attributes.getValue("output"));
      Object input = maps.get(attributes.getValue("input"));

      if (output != null && input != null) {
        try {
          smi.setOutput((Class) input, (Map) output);
        }
        catch (ClassCastException e) {
          throw new SAXException("Incorrect types for input/output attributes " + "in search '" + attributes.getValue("name") + "'. " + "Output should be a map and input a bean.");
        }
      }
      // Pushed even without input or output so nested root, filter and control elements see the
      // search as current.
      push(smi);
    }
  }

  /**
   * Map definition handler, with optional inheritance from other maps
   */
  class MapHandler implements TagHandler {

    /**
     * The map stays in the maps registry after the pop; only the construction context is dropped.
     */
    public void endElement(String uri, String localName, String qName) {
      pop();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      SyntheticMap m = new SyntheticMap();
      String mn = attributes.getValue("name");
      String inh = attributes.getValue("inherits");

      // The inherits attribute lists parent map names separated by whitespace, for example
      // inherits with value base extra links both maps in that order.
      if (inh != null) {
        // Each name must already be in the registry, so a parent map has to be declared before the
        // map that inherits from it.
        String[] refs = inh.split("\\s+");

        for (int i = 0; i < refs.length; i++) {
          Object rm = maps.get(refs[i]);

          if (rm == null) {
            throw new SAXException("Undefined map reference " + refs[i] + " in definition for map " + mn);
          }
          else {
            m.addInherits(rm);
          }
        }
      }

      // Registered at start, before its attr children are read, so the name can be resolved as
      // soon as the start tag is seen.
      maps.put(mn, m);
      // Made current so nested attr elements, handled by PropertyHandler, put their key and val
      // pairs into this map.
      push(m);
    }
  }

  /**
   * Chain structure handler
   * 
   * 
   */

  public class ChainHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) throws SAXException {
      pop();
    }

    /**
     * A chain is stored in the same registry as maps and beans, so it can be named wherever a map
     * name is looked up, and it is pushed so nested elements see it as current.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      String mn = attributes.getValue("name");
      ChainMapper cm = new ChainMapper();
      cm.setName(mn);
      maps.put(mn, cm);
      push(cm);
    }

  }

  public class CompareHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      CompareMapperImpl cmi = (CompareMapperImpl) pop();
      JNDIXMLConfigurator.this.add(cmi.getName(), cmi);
      ((JNDISource) current).add(cmi.getName(), cmi);
      link(cmi.getName(), ((JNDISource) current).getName());
    }

    /**
     * Only the output name is required; if input does not resolve, null is cast to Class, which
     * Java allows, so setFilter receives a null bean class.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      CompareMapperImpl cmi = new CompareMapperImpl(attributes.getValue("name"));
      cmi.setTypeHelper(typeHelper);

      Object input = maps.get(attributes.getValue("input"));
      Object output = maps.get(attributes.getValue("output"));

      if (output != null) {
        try {
          cmi.setFilter((Class) input, (Map) output);
        }
        catch (ClassCastException e) {
          throw new SAXException("Incorrect types for input/output attributes " + "in search map. " + "Output should be a map and input a bean.");
        }
      }
      push(cmi);
    }

  }

  /**
   * A delete mapper takes no input or output attributes; its settings come only from nested
   * elements while it is current.
   */
  public class DeleteHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      DeleteMapperImpl dmi = (DeleteMapperImpl) pop();
      JNDIXMLConfigurator.this.add(dmi.getName(), dmi);
      ((JNDISource) current).add(dmi.getName(), dmi);
      link(dmi.getName(), ((JNDISource) current).getName());
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      DeleteMapperImpl dmi = new DeleteMapperImpl(attributes.getValue("name"));
      dmi.setTypeHelper(typeHelper);

      push(dmi);
    }

  }

  /**
   * Follows the same register, add and link sequence on end as the other mappers; at start only
   * output must resolve, as in compare.
   */
  public class AddHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      AddMapperImpl ami = (AddMapperImpl) pop();
      JNDIXMLConfigurator.this.add(ami.getName(), ami);
      ((JNDISource) current).add(ami.getName(), ami);
      link(ami.getName(), ((JNDISource) current).getName());
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      AddMapperImpl ami = new AddMapperImpl(attributes.getValue("name"));
      ami.setTypeHelper(typeHelper);

      Object input = maps.get(attributes.getValue("input"));
      Object output = maps.get(attributes.getValue("output"));

      if (output != null) {
        try {
          ami.setOutput((Class) input, (Map) output);
        }
        catch (ClassCastException e) {
          throw new SAXException("Incorrect types for input/output attributes " + "in search map. " + "Output should be a map and input a bean.");
        }
      }
      push(ami);
    }

  }

  public class JoinHandler implements TagHandler {

    /**
     * Only the join element pushes, so only its end pops; left and right ends must not touch the
     * stack.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
      if ("join".equals(localName)) {
        AttributeJoinMapperImpl join = (AttributeJoinMapperImpl) pop();
        JNDIXMLConfigurator.this.add(join.getName(), join);
        ((JNDISource) current).add(join.getName(), join);
        link(join.getName(), ((JNDISource) current).getName());
      }
    }

    /**
     * The join mapper stays current while its left and right children are read, which is how those
     * children reach it through current.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if ("join".equals(localName)) {
        String name = attributes.getValue("name");
        AttributeJoinMapperImpl join = new AttributeJoinMapperImpl(name);
        join.setTypeHelper(typeHelper);
        push(join);
      }
      else if ("right".equals(localName)) {
        String name = attributes.getValue("mapper");
        try {
          // getMapper only sees mappers whose elements have already ended, so referenced searches
          // must be closed before the join refers to them.
          SearchMapper sm = (SearchMapper) getMapper(name);

          // A name that resolves to nothing gives a SAXException here, while a mapper of another
          // kind fails the SearchMapper cast and is reported below.
          if (sm == null) {
            throw new SAXException("Reference to undefined mapper " + name);
          }
          else {
            // On the right side the attribute goes to setJoinedAttribute; on the left it goes to
            // setJoinAttribute.
            String aj = attributes.getValue("join");

            ((AttributeJoinMapperImpl) current).setJoinedAttribute(aj);
            ((AttributeJoinMapperImpl) current).setRight(sm);
          }
        }
        catch (ClassCastException e) {
          throw new SAXException("Invalid reference " + name + " to something not a mapper");
        }
      }
      else if ("left".equals(localName)) {
        String name = attributes.getValue("mapper");
        try {
          SearchMapper sm = (SearchMapper) getMapper(name);

          if (sm == null) {
            throw new SAXException("Reference to undefined mapper " + name);
          }
          else {
            String aj = attributes.getValue("join");
            ((AttributeJoinMapperImpl) current).setJoinAttribute(aj);
            ((AttributeJoinMapperImpl) current).setLeft(sm);
          }
        }
        catch (ClassCastException e) {
          throw new SAXException("Invalid reference " + name + " to something not a mapper");
        }
      }
    }

  }

  /**
   * Nested validators attach to this composite while it is current; at end it is popped and added
   * to the enclosing collector.
   */
  public class AndValidHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      CompositeValidator cv = (CompositeValidator) pop();
      ((MapperCollector) current).addMapper(cv);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // 0: conjunction
      push(new CompositeValidator(0));
    }
  };

  /**
   * Bean type definition.
   * 
   */
  public class BeanHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {

    }

    /**
     * Resolves the type attribute to a Class and stores it in the maps registry, so beans and maps
     * share one namespace and input attributes elsewhere must name a bean to pass the Class cast.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      String name = attributes.getValue("name");
      String type = attributes.getValue("type");
      Class cls = null;

      try {
        // An unknown class name is wrapped in a SAXException that names both the type and the
        // bean, keeping the cause.
        cls = typeHelper.getClass(type);
      }
      catch (ClassNotFoundException e) {
        throw new SAXException("The type " + type + " is unknown for bean map " + name, e);
      }

      maps.put(name, cls);
    }

  }

  public class DefaultsValidHandler implements TagHandler {

    /**
     * Pops the defaults mapper and adds it to the enclosing object, which must implement
     * MapperCollector.
     */
    public void endElement(String uri, String localName, String qName) {
      Mapper v = (Mapper) pop();
      ((MapperCollector) current).addMapper(v);
    }

    /**
     * The id attribute is used only in error messages; the map attribute names a map already
     * declared.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      MapperDefaults v = new MapperDefaults();

      String name = attributes.getValue("id");
      String mapName = attributes.getValue("map");

      try {
        // A name that points at a bean makes the Map cast fail, which is reported as a
        // SAXException saying the reference is not a map.
        Map def = (Map) maps.get(mapName);

        if (def == null) {
          throw new SAXException("Reference to undeclared map " + mapName + " in validator " + name);
        }
        else {
          v.setDefaults(def);
          v.setTypeHelper(typeHelper);
        }
      }
      catch (ClassCastException e) {
        throw new SAXException("Reference to " + mapName + " is not a map");
      }
      push(v);
    }

  }

  public class MandatoryValidHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      Validator v = (Validator) pop();
      ((MapperCollector) current).addMapper(v);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      MapMandatoryValidator v = new MapMandatoryValidator();

      String name = attributes.getValue("id");
      String mapName = attributes.getValue("map");

      // As with defaults, the map must be declared earlier; a missing name gives a SAXException
      // naming the validator id.
      Map def = (Map) maps.get(mapName);

      if (def == null) {
        throw new SAXException("Reference to undeclared map " + mapName + " in validator " + name);
      }
      else {
        v.setMandatory(def);
        v.setTypeHelper(typeHelper);
      }

      push(v);
    }
  }

  public class ModifyHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      ModifyMapperImpl mmi = (ModifyMapperImpl) pop();
      JNDIXMLConfigurator.this.add(mmi.getName(), mmi);
      ((JNDISource) current).add(mmi.getName(), mmi);
      link(mmi.getName(), ((JNDISource) current).getName());
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      ModifyMapperImpl mmi = new ModifyMapperImpl(attributes.getValue("name"));
      mmi.setTypeHelper(typeHelper);

      Object input = maps.get(attributes.getValue("input"));
      Object output = maps.get(attributes.getValue("output"));

      // With both names, setOutput receives the bean class and map; with output alone, the map is
      // wrapped in ModificationsVariables and set as the operations; with no output neither is
      // called.
      if (output != null) {
        try {
          if (input != null) {
            mmi.setOutput((Class) input, (Map) output);
          }
          else {
            mmi.setOperations(new ModificationsVariables((Map) output));
          }
        }
        catch (ClassCastException e) {
          throw new SAXException("Incorrect types for input/output attributes " + "in search map. " + "Output should be a map and input a bean.");
        }
      }

      push(mmi);
    }
  }

  public class NotValidHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      CompositeValidator cv = (CompositeValidator) pop();
      ((MapperCollector) current).addMapper(cv);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // 2: negation
      push(new CompositeValidator(2));
    }
  }

  public class OperationHandler implements TagHandler {

    /**
     * Runs after the element text is collected, so the text is available to become the value when
     * no ref was given.
     */
    public void endElement(String uri, String localName, String qName) {
      String val = getBuffer();

      // The array comes from startElement of this handler in the order operation, ref, lenient
      // flag; the indexes here must stay in step with that order.
      Object[] popped = (Object[]) pop();
      ModificationsVariables.AttributeAndOperation ao = (ModificationsVariables.AttributeAndOperation) popped[0];
      String ref = (String) popped[1];

      // Without ref the element text becomes a VariableString whose ignore-missing setting comes
      // from lenient; with ref the text is ignored and the reference name is passed instead.
      if (ref == null) {
        VariableString vs = new VariableString(val);
        vs.setIgnoreMissing((Boolean) popped[2]);
        ((ModifyMapperImpl) current).operation(ao, vs);
      }
      else {
        ((ModifyMapperImpl) current).operation(ao, ref);
      }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

      String an = attributes.getValue("name");
      String op = attributes.getValue("op");
      String ref = attributes.getValue("ref");

      // Boolean.valueOf gives true only for true in any letter case, so an absent or other value
      // such as yes leaves lenient false.
      String lenient = attributes.getValue("lenient");

      // Holds the replace code until the op value is checked below.
      int opcode = DirContext.REPLACE_ATTRIBUTE;

      // An absent op means replace, and any value other than modify, add or delete is rejected.
      if ((op == null) || "modify".equals(op)) {
        opcode = DirContext.REPLACE_ATTRIBUTE;
      }
      else if ("add".equals(op)) {
        opcode = DirContext.ADD_ATTRIBUTE;
      }
      else if ("delete".equals(op)) {
        opcode = DirContext.REMOVE_ATTRIBUTE;
      }
      else {
        throw new SAXException("Invalid value for 'op' attribute " + "in tag 'operation'");
      }

      ModificationsVariables.AttributeAndOperation ao = new ModificationsVariables.AttributeAndOperation(an, opcode);

      // The attributes are kept on the context stack rather than applied now because the value
      // text is only known at end; current itself is not changed.
      push(new Object[] { ao, ref, Boolean.valueOf(lenient) });
    }

  }

  public class OrValidHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      CompositeValidator cv = (CompositeValidator) pop();
      ((MapperCollector) current).addMapper(cv);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      // 1: disjunction
      push(new CompositeValidator(1));
    }
  };

  /**
   * Property handler
   * 
   */

  public class PropertyHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {

    }

    /**
     * Writes into whatever map is current: the map being defined under map, or the parameter map
     * under config. Duplicate keys keep the last value.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      ((Map) current).put(attributes.getValue("key"), attributes.getValue("val"));
    }

  };

  public class RegexValidHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      Validator v = (Validator) pop();
      ((MapperCollector) current).addMapper(v);
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

      RegexValidator rv = new RegexValidator();

      // ignoreNull is set only when the attribute is present, so otherwise the validator keeps its
      // own default.
      String inull = attributes.getValue("ignoreNull");
      if (inull != null) {
        rv.setIgnoreNull(Boolean.valueOf(inull));
      }

      // The value attribute is the pattern and key is the property it is applied to.
      rv.setPattern(attributes.getValue("value"));
      rv.setProperty(attributes.getValue("key"));
      rv.setTypeHelper(typeHelper);
      push(rv);
    }

  }

  public class RenameHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      // The rename element pushes and pops its mapper; newRDN does neither, so it works on the
      // rename mapper while that is current.
      if ("rename".equals(localName)) {
        RenameMapperImpl rmi = (RenameMapperImpl) pop();
        JNDIXMLConfigurator.this.add(rmi.getName(), rmi);
        ((JNDISource) current).add(rmi.getName(), rmi);
        link(rmi.getName(), ((JNDISource) current).getName());
      }
      else if ("newRDN".equals(localName)) {
        // The text of newRDN becomes a StringVariable named newRDN added to the rename mapper's
        // input chain.
        StringVariable newRDN = new StringVariable(localName, new VariableString(getBuffer()));
        ((JNDIMapper) current).getInputChain().addMapper(newRDN);
      }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      if ("rename".equals(localName)) {
        RenameMapperImpl rmi = new RenameMapperImpl(attributes.getValue("name"));
        rmi.setTypeHelper(typeHelper);

        push(rmi);
      }
    }

  }

  /**
   * Root Handler
   * 
   */

  public class RootHandler implements TagHandler {
    /**
     * The element text becomes the mapper's root as a VariableString; an empty element yields a
     * root built from empty text.
     */
    public void endElement(String uri, String localName, String qName) {
      String root = getBuffer();
      ((JNDIMapper) current).setRoot(new VariableString(root));
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

    }
  }

  /**
   * Global source handler
   * 
   */
  public class SourceHandler implements TagHandler {

    public void endElement(String uri, String localName, String qName) {
      pop();
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      JNDISource source;
      String name = attributes.getValue("name");

      String pooled = attributes.getValue("pooled");
      // Only the exact value true selects a pooled source; True, yes or an absent attribute give a
      // plain JNDISource.
      if ((pooled != null) && pooled.equals("true")) {
        source = new JNDIPooledSource(name);
      }
      else {
        source = new JNDISource(name);
      }

      // Registered under its name at start, before any nested mapper ends, so those mappers can be
      // linked to it.
      add(source.getName(), source);

      // Hands the source the result of getMappers() at this point, so mappers registered by
      // earlier sources are included.
      source.addMappers(getMappers());
      // Pushed so mapper, config and other nested handlers see this source as current until the
      // source ends.
      push(source);
    }
  }

  /**
   * One TypeHelper instance is given to every mapper and validator built, and also resolves bean
   * classes.
   */
  private TypeHelper typeHelper = new TypeHelper();

  /**
   * Keyed by local name only, so prefixes and namespaces do not affect which handler runs.
   */
  private Map handlers = new HashMap();

  /**
   * Holds the objects that were current before each push; together with current it forms the
   * construction context.
   */
  private Stack contexts = new Stack();

  /**
   * The object the innermost open element is building; handlers read and cast it to attach their
   * results.
   */
  private Object current;

  /**
   * Registry of named beans (Class), maps and chains shared by all handlers; lookups happen when a
   * referencing start tag is read.
   */
  private Map maps = new StrictMap(new HashMap());

  private String defaultNamespace = "http://dalbevan.example/framework-ldap/jndiconfiguration.dtd";

  /**
   * Default constructor
   */
  public JNDIXMLConfigurator() {
    // A single PropertyHandler serves both attr and property, since both just put key and val into
    // the current map.
    PropertyHandler ph = new PropertyHandler();

    // Default root tag
    handlers.put("jndi-mapper", new TagHandler() {
      public void endElement(String uri, String localName, String qName) throws SAXException {

      }

      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
      }
    });

    // Map and chain register names in the maps registry, while the mapper handlers register on the
    // configurator itself.
    handlers.put("map", new MapHandler());
    handlers.put("attr", ph);
    handlers.put("bean", new BeanHandler());

    // Source tag handler
    handlers.put("source", new SourceHandler());

    // Configuration data
    handlers.put("config", new ConfigHandler());
    handlers.put("property", ph);

    // Validation specific stuff
    // Predicate handling.
    handlers.put("and", new AndValidHandler());
    handlers.put("or", new OrValidHandler());
    handlers.put("not", new NotValidHandler());
    handlers.put("regex", new RegexValidHandler());
    handlers.put("defaults", new DefaultsValidHandler());
    handlers.put("mandatory", new MandatoryValidHandler());

    // Chain
    handlers.put("chain", new ChainHandler());

    // Search specific stuff
    handlers.put("root", new RootHandler());

    // Modify/Add/Delete specific stuff
    // Modify
    handlers.put("modify", new ModifyHandler());
    // Pushes a ModificationsVariables built from the map named by output, and on end pops it and
    // adds it to the enclosing mapper's input chain.
    handlers.put("operations", new TagHandler() {
      public void endElement(String uri, String localName, String qName) throws SAXException {
        ModificationsVariables mods = (ModificationsVariables) pop();
        ((JNDIMapper) current).getInputChain().addMapper(mods);
      }

      public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        push(new ModificationsVariables((Map) maps.get(attributes.getValue("output"))));
      }
    });

    // Operation handling relies on the enclosing object being a ModifyMapperImpl when the element
    // ends.
    handlers.put("operation", new OperationHandler());

    // Search
    handlers.put("filter", new FilterHandler());
    // One ControlHandler covers the five search control tags because it names its result after the
    // element.
    ControlHandler coh = new ControlHandler();
    handlers.put("search", new SearchHandler());
    handlers.put("countLimit", coh);
    handlers.put("searchScope", coh);
    handlers.put("timeLimit", coh);
    handlers.put("derefLinkFlag", coh);
    handlers.put("returningObjFlag", coh);

    // Add
    handlers.put("add", new AddHandler());

    // Delete
    handlers.put("delete", new DeleteHandler());

    // Rename
    RenameHandler rn = new RenameHandler();
    // Both tags share one RenameHandler, which tells them apart by local name.
    handlers.put("rename", rn);
    handlers.put("newRDN", rn);

    // Compare
    handlers.put("compare", new CompareHandler());

    // Join
    JoinHandler jh = new JoinHandler();
    // Join, left and right share one JoinHandler; left and right only work while the join mapper
    // is current.
    handlers.put("join", jh);
    handlers.put("left", jh);
    handlers.put("right", jh);

    // Makes the configurator the base context, so a top-level element that pops restores it; the
    // null that was current before is kept at the bottom of the stack.
    push(this);
  }

  /**
   * Saves the previous current on the stack before replacing it, so a matching pop restores the
   * parent exactly.
   */
  private void push(Object object) {
    contexts.push(current);
    current = object;
  }

  /**
   * Every pop must pair with an earlier push by the same element, or current ends up on the wrong
   * object for the elements that follow.
   */
  private Object pop() {
    Object cur = current;
    current = contexts.pop();
    return cur;
  }

  /**
   * Ends an element
   * 
   * @see dalbevan.config.xml.XMLConfigurator#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    // No null check is needed for tags whose start was accepted, because an unknown tag already
    // failed in startElement and stopped the parse.
    TagHandler th = (TagHandler) handlers.get(localName);
    th.endElement(uri, localName, qName);
  }

  /**
   * Starts an element
   * 
   * @see dalbevan.config.xml.XMLConfigurator#startElement(java.lang.String, java.lang.String, java.lang.String,
   *      org.xml.sax.Attributes)
   */

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    TagHandler th = (TagHandler) handlers.get(localName);

    // Any element without a registered handler, including ones a DTD might allow, fails the parse
    // with its local name in the message.
    if (th == null) {
      throw new SAXException("Don't know how to handle tag " + localName);
    }

    th.startElement(uri, localName, qName, attributes);
  }

  /**
   * @return the defaultNamespace
   */
  public String getDefaultNamespace() {
    return defaultNamespace;
  }

  /**
   * @param defaultNamespace the defaultNamespace to set
   */
  public void setDefaultNamespace(String defaultNamespace) {
    this.defaultNamespace = defaultNamespace;
  }
}
