/*
 * Exercises rename, compare and join by lending mappers from the manager directly instead of going
 * through the template. Their effects are then checked on the shared in-memory directory.
 */
package dalbevan.jndi;

import static dalbevan.jndi.Example.person;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import dalbevan.manager.MapperManager;

public class RenameCompareJoinTest {

    private static InMemoryDirectoryServer directory;

    /**
     * The manager is kept in a field so the tests can lend mappers from it once the template has
     * started it.
     */
    private static MapperManager manager = new MapperManager();

    private static MapperClientTemplate template;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
        template = new MapperClientTemplateImpl(manager, new JNDIXMLConfigurator(), "example.xml");
    }

    @Test
    public void renameGivesTheEntryItsNewRDN() throws Exception {
        template.add("addPerson", person("rename1", "Renamed", null, null));
        Map input = person("rename1", null, null, null);
        // newCn carries the new relative name; the entry keeps its other attributes, such as sn.
        input.put("newCn", "rename2");
        RenameMapper mapper = (RenameMapper) manager.getMapper("renamePerson");
        // Releasing in finally gives the mapper back to its source even when the call throws.
        try {
            mapper.rename(input, null);
        } finally {
            manager.release(mapper);
        }
        directory.assertEntryMissing("cn=rename1,ou=People,dc=example,dc=com");
        directory.assertValueExists("cn=rename2,ou=People,dc=example,dc=com", "sn", "Renamed");
    }

    @Test
    public void compareTellsWhetherTheEntryHoldsTheValues() throws Exception {
        template.add("addPerson", person("compare1", "Compared", "Carl", null));
        CompareMapper mapper = (CompareMapper) manager.getMapper("comparePerson");
        try {
            // Matching values give true, and a different surname gives false.
            assertTrue(mapper.compare(person("compare1", "Compared", "Carl", null), null));
            assertFalse(mapper.compare(person("compare1", "Other", "Carl", null), null));
        } finally {
            manager.release(mapper);
        }
    }

    @Test
    public void joinPutsTheRightResultsUnderTheJoinAttribute() throws Exception {
        template.add("addPerson", person("join1", "Joined", null, null));
        template.add("addPerson", person("join2", "Joined", null, null));
        // The group entry is written straight to the server, and its member values are the DNs of
        // the two people just added.
        directory.add("dn: cn=joiners,ou=Groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: joiners",
                "member: cn=join1,ou=People,dc=example,dc=com", "member: cn=join2,ou=People,dc=example,dc=com");
        SearchMapper mapper = (SearchMapper) manager.getMapper("groupMembers");
        List groups;
        try {
            groups = mapper.search(new HashMap(), null);
        } finally {
            manager.release(mapper);
        }
        assertEquals(1, groups.size());
        // The join puts the matched people, as mapped Maps, in a List under the members key.
        List members = (List) ((Map) groups.get(0)).get("members");
        assertEquals(2, members.size());
        assertEquals("Joined", ((Map) members.get(0)).get("surname"));
    }
}
