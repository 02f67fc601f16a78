/*
 * Checks the validators of the addPerson mapper through the template. Valid input is stored with
 * its defaults, and each rejected input throws before its entry is written.
 */
package dalbevan.jndi;

import static dalbevan.jndi.Example.person;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import dalbevan.core.MapperException;
import dalbevan.manager.MapperManager;

public class ValidationTest {

    private static InMemoryDirectoryServer directory;

    private static MapperClientTemplate template;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
        template = new MapperClientTemplateImpl(new MapperManager(), new JNDIXMLConfigurator(), "example.xml");
    }

    @Test
    public void validInputIsWrittenWithItsDefaults() throws Exception {
        template.add("addPerson", person("valid1", "Valid", null, null));
        // objectClass is not in the input, so its value must come from the mapper's defaults.
        directory.assertValueExists("cn=valid1,ou=People,dc=example,dc=com", "objectClass", "inetOrgPerson");
    }

    @Test
    public void rejectedInputWritesNothing() throws Exception {
        String[][] inputs = {
            { "bad1", "Bad", "lowercase" }, // regex
            { "bad2", null, "Bob" }, // mandatory
            { "admin1", "Bad", "Bob" }, // not, first of or
            { "root", "Bad", "Bob" }, // not, second of or
        };
        // Each row holds cn, surname and given name, and every one must throw MapperException and
        // leave no entry under its cn.
        for (int i = 0; i < inputs.length; i++) {
            try {
                // mails is null in every row, so only the three given values decide the verdict.
                template.add("addPerson", person(inputs[i][0], inputs[i][1], inputs[i][2], null));
                fail(inputs[i][0]);
            } catch (MapperException e) {
                directory.assertEntryMissing("cn=" + inputs[i][0] + ",ou=People,dc=example,dc=com");
            }
        }
    }
}
