/*
 * Walks through the mappers against the in-memory directory. Two people are added and listed, one
 * is changed and then searched by given name, and both are deleted before the list is printed
 * again.
 */
package dalbevan.jndi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import dalbevan.manager.MapperManager;

/**
 * Starts the in-memory directory, then adds, searches, modifies and deletes through the mappers of
 * example.xml
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Directory.start();
        MapperClientTemplate template = new MapperClientTemplateImpl(new MapperManager(),
                new JNDIXMLConfigurator(), "example.xml");

        template.add("addPerson", person("jdoe", "Doe", "John", Arrays.asList("jdoe@example.com", "john@example.com")));
        template.add("addPerson", person("asmith", "Smith", "Anna", "anna@example.com"));
        System.out.println("added: " + template.search("findPeople", new HashMap()));

        // The change gives jdoe a new surname and names one existing mail in oldMail; as
        // OperationsTest shows, the modification removes that value.
        Map change = person("jdoe", "Dole", "John", null);
        change.put("oldMail", "john@example.com");
        template.modify("modifyPerson", change);
        System.out.println("modified: " + template.search("findByName", person(null, null, "John", null)));

        template.delete("deletePerson", person("jdoe", null, null, null));
        template.delete("deletePerson", person("asmith", null, null, null));
        System.out.println("deleted: " + template.search("findPeople", new HashMap()));
        // Exiting explicitly stops the JVM even though the directory started above is still
        // listening.
        System.exit(0);
    }

    /**
     * Every key is put even when its value is null, and mails takes either a single value or a
     * List.
     */
    static Map person(String cn, String surname, String name, Object mails) {
        Map person = new HashMap();
        person.put("cn", cn);
        person.put("surname", surname);
        person.put("name", name);
        person.put("mails", mails);
        return person;
    }
}
