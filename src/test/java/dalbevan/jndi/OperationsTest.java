/*
 * Runs add, search, modify and delete through the template over example.xml, then checks the
 * stored entries directly on the server. Each test works on its own cn values, because the server
 * and its entries live for the whole JVM and are shared with the other test classes.
 */
package dalbevan.jndi;

import static dalbevan.jndi.Example.person;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NameAlreadyBoundException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import dalbevan.core.MapperException;
import dalbevan.manager.MapperManager;

public class OperationsTest {

    private static InMemoryDirectoryServer directory;

    private static MapperClientTemplate template;

    /**
     * One template and one directory serve every test in the class. Directory.start returns the
     * running server if another class already started it.
     */
    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
        template = new MapperClientTemplateImpl(new MapperManager(), new JNDIXMLConfigurator(), "example.xml");
    }

    private static String dn(String cn) {
        return "cn=" + cn + ",ou=People,dc=example,dc=com";
    }

    private static Map vars(String key, Object value) {
        Map vars = new HashMap();
        vars.put(key, value);
        return vars;
    }

    @Test
    public void addWritesTheMappedAttributes() throws Exception {
        Map input = person("add1", "Adder", "Alan", Arrays.asList("a1@example.com", "a2@example.com"));
        // note is not one of the person keys, yet it ends up in description, so the add mapper
        // writes it as an attribute of its own.
        input.put("note", "first");
        template.add("addPerson", input);
        directory.assertValueExists(dn("add1"), "mail", "a1@example.com", "a2@example.com");
        directory.assertValueExists(dn("add1"), "sn", "Adder");
        directory.assertValueExists(dn("add1"), "givenName", "Alan");
        directory.assertValueExists(dn("add1"), "description", "first");
    }

    @Test
    public void searchReturnsEntriesByFilterTextOrFilterMap() throws Exception {
        template.add("addPerson", person("search1", "Seeker", "Sam", "s1@example.com"));
        template.add("addPerson", person("search2", "Seeker", "Sue", Arrays.asList("s2@example.com", "s3@example.com")));
        // A null mails value is accepted by the add.
        template.add("addPerson", person("search3", "Seeker", "Sid", null));

        List found = template.search("findByName", vars("name", "Sue"));
        assertEquals(1, found.size());
        Map sue = (Map) found.get(0);
        assertEquals("search2", sue.get("cn"));
        assertEquals("Seeker", sue.get("surname"));
        // A multi-valued mail attribute comes back as a List under the mails key.
        assertEquals(Arrays.asList("s2@example.com", "s3@example.com"), sue.get("mails"));

        // Built filter over the surname, cut by countLimit
        assertEquals(2, template.search("findPeople", vars("surname", "Seeker")).size());
        assertEquals(0, template.search("findPeople", vars("surname", "Nobody")).size());

        // Results as beans of the input class
        Agent agent = (Agent) template.search("findAgents", vars("name", "search1")).get(0);
        assertEquals(Arrays.asList("s1@example.com"), agent.getMails());
    }

    @Test
    public void modifyRunsTheOutputMapAndTheOperations() throws Exception {
        // The same map is reused after the add: surname changes, mails is dropped, and oldMail
        // names the value to remove while the other one stays.
        Map input = person("modify1", "Before", "Mia", Arrays.asList("m1@example.com", "m2@example.com"));
        template.add("addPerson", input);
        input.put("surname", "After");
        input.remove("mails");
        input.put("oldMail", "m2@example.com");
        template.modify("modifyPerson", input);
        directory.assertValueExists(dn("modify1"), "sn", "After");
        // No note is given, yet description holds a text built around the given name.
        directory.assertValueExists(dn("modify1"), "description", "note on Mia");
        directory.assertValueExists(dn("modify1"), "mail", "m1@example.com");
        directory.assertValueMissing(dn("modify1"), "mail", "m2@example.com");

        Map note = vars("cn", "modify1");
        note.put("note", "replaced");
        template.modify("setNote", note);
        // The array comparison proves setNote replaced every description value rather than adding
        // one.
        assertArrayEquals(new String[] { "replaced" },
                directory.getEntry(dn("modify1")).getAttributeValues("description"));
    }

    @Test
    public void deleteRemovesTheEntry() throws Exception {
        template.add("addPerson", person("delete1", "Gone", null, null));
        template.delete("deletePerson", vars("cn", "delete1"));
        directory.assertEntryMissing(dn("delete1"));
    }

    @Test
    public void pooledSourceServesOnOneConnection() throws Exception {
        // The count is read before the pooled calls and must be unchanged after them, so the two
        // adds and the search open no new connection.
        int connections = Directory.connections.get();
        template.add("pooledAdd", person("pool1", "Pooled", null, null));
        template.add("pooledAdd", person("pool2", "Pooled", null, null));
        assertEquals(2, template.search("pooledFind", vars("surname", "Pooled")).size());
        assertEquals(connections, Directory.connections.get());
    }

    @Test
    public void missingVariablesAndDirectoryFailuresAreMapperExceptions() throws Exception {
        template.add("addPerson", person("fail1", "Failing", null, null));
        try {
            // Without cn, deletePerson has a missing variable in its entry name, which must fail
            // as a MapperException.
            template.delete("deletePerson", new HashMap());
            fail("root variable");
        } catch (MapperException e) {
        }
        try {
            // Only cn is given, so a variable that the modify operations refer to is missing.
            template.modify("modifyPerson", vars("cn", "fail1"));
            fail("operation ref");
        } catch (MapperException e) {
        }
        try {
            template.add("addPerson", person("fail1", "Failing", null, null));
            fail("entry exists");
        } catch (MapperException e) {
            // The directory's refusal of a duplicate entry reaches the caller as the cause of the
            // MapperException.
            assertTrue(e.getCause() instanceof NameAlreadyBoundException);
        }
    }
}
