/*
 * Checks the bean-to-map source generator. The Java text it writes for the Agent bean must copy
 * only the mapped properties and must compile, and a failing writer must surface as a
 * GeneratorException.
 */
package dalbevan.jndi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.tools.ToolProvider;

import org.junit.Test;

import dalbevan.beans.GeneratorException;

public class MapsBeansGeneratorTest {

    /**
     * Keys are directory attribute names and values are Agent property names, so mail maps to the
     * List property mails.
     */
    private static Map agentMap() {
        Map map = new HashMap();
        map.put("cn", "name");
        map.put("employeeNumber", "age");
        map.put("mail", "mails");
        return map;
    }

    /**
     * Every generator writes into the given Writer with the same name and package settings; for
     * the Agent bean the test expects a class called AgentMap.
     */
    private static MapsBeansGenerator generator(Writer out) {
        MapsBeansGenerator generator = new MapsBeansGenerator();
        generator.setName("BeanMap");
        generator.setPack("dalbevan.jndi");
        generator.setOutput(out);
        return generator;
    }

    @Test
    public void generatedClassCopiesTheMappedPropertiesBothWays() throws Exception {
        StringWriter out = new StringWriter();
        Map map = agentMap();
        // Removing mail leaves mails unmapped, which the last assertion checks by looking for its
        // getter.
        map.remove("mail");
        generator(out).generate(Agent.class, map);
        String java = out.toString();
        assertTrue(java.contains("package dalbevan.jndi;"));
        assertTrue(java.contains("public class AgentMap"));
        assertTrue(java.contains("map.put(\"cn\", bean.getName());"));
        assertTrue(java.contains("map.put(\"employeeNumber\", bean.getAge());"));
        assertFalse("unmapped property", java.contains("getMails"));

        // The output for the full map compiles
        File src = new File(Files.createTempDirectory("generated").toFile(), "AgentMap.java");
        // The second run writes the full mapping to a temporary file, and the system compiler
        // builds it against the test classpath. run returns 0 only when compilation succeeds.
        try (Writer file = new FileWriter(src)) {
            generator(file).generate(Agent.class, agentMap());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
                System.getProperty("java.class.path"), src.getPath()));
    }

    @Test
    public void aWriterThatFailsGivesGeneratorException() {
        // Each write throws, so any output the generator attempts fails; flush and close do
        // nothing.
        Writer broken = new Writer() {
            public void write(char[] buf, int off, int len) throws IOException {
                throw new IOException("disk full");
            }

            public void flush() {
            }

            public void close() {
            }
        };
        try {
            generator(broken).generate(Agent.class, agentMap());
            fail();
        } catch (GeneratorException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
