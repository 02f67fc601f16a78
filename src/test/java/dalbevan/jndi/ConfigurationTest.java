/*
 * Checks configuration end to end. A template built over example.xml must leave the manager
 * lending each declared mapper as its expected class. A file that cannot start must stop the
 * template's constructor, and faulty XML must be refused by the parser with a SAXException naming
 * the fault.
 */
package dalbevan.jndi;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.xml.sax.SAXException;

import dalbevan.core.Mapper;
import dalbevan.core.MapperException;
import dalbevan.manager.MapperManager;

public class ConfigurationTest {

    @Test
    public void theTemplateStartsTheManagerThatLendsEachMapper() throws Exception {
        Directory.start();
        MapperManager manager = new MapperManager();
        new MapperClientTemplateImpl(manager, new JNDIXMLConfigurator(), "example.xml");
        String[] names = { "addPerson", "findPeople", "modifyPerson", "deletePerson", "renamePerson",
            "comparePerson", "groupMembers", "pooledFind" };
        Class[] kinds = { AddMapper.class, SearchMapper.class, ModifyMapper.class, DeleteMapper.class,
            RenameMapper.class, CompareMapper.class, SearchMapper.class, SearchMapper.class };
        // Each mapper is released right after its check, so every lend is given back to its
        // source.
        for (int i = 0; i < names.length; i++) {
            Mapper mapper = manager.getMapper(names[i]);
            assertTrue(names[i], kinds[i].isInstance(mapper));
            manager.release(mapper);
        }
        try {
            // No link exists for this name, so the manager finds no source and throws
            // MapperException.
            manager.getMapper("undeclared");
            fail();
        } catch (MapperException e) {
        }
    }

    @Test
    public void aTemplateThatCannotStartIsNotBuilt() throws Exception {
        String[] files = { "bad.xml", "missing.xml" };
        for (int i = 0; i < files.length; i++) {
            try {
                new MapperClientTemplateImpl(new MapperManager(), new JNDIXMLConfigurator(), files[i]);
                fail(files[i]);
            } catch (IllegalStateException e) {
                // The constructor must wrap the failure as the cause of the IllegalStateException,
                // not throw it without one.
                assertTrue(files[i], e.getCause() != null);
            }
        }
    }

    @Test
    public void errorsInTheFileAreSAXExceptionsNamingThem() throws Exception {
        String[][] files = {
            { "<frob/>", "frob" },
            { "<map name='child' inherits='parent'/>", "parent" },
            { "<source name='s'><add name='a'><mandatory map='nomap'/></add></source>", "nomap" },
            { "<source name='s'><add name='a'><defaults map='nomap'/></add></source>", "nomap" },
            { "<source name='s'><modify name='m'><operation name='sn' op='frob'/></modify></source>", "'op'" },
            { "<source name='s'><join name='j'><right mapper='nomapper' join='x'/></join></source>", "nomapper" },
            { "<source name='s'><add name='adder'/><join name='j'><left mapper='adder' join='x'/></join></source>", "adder" },
        };
        // Each fragment is wrapped in the root element and parsed from bytes. The second string of
        // its row must appear in the message, such as the undeclared map nomap or the quoted
        // attribute name op.
        for (int i = 0; i < files.length; i++) {
            String xml = "<jndi-mapper>" + files[i][0] + "</jndi-mapper>";
            try {
                new JNDIXMLConfigurator().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
                fail(xml);
            } catch (SAXException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(files[i][1]));
            }
        }
    }
}
