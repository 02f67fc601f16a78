package dalbevan.jndi.pool;

import java.util.Collections;

import dalbevan.jndi.JNDISource;

/**
 * A JNDI source whose contexts share pooled connections
 */
public class JNDIPooledSource extends JNDISource {

    public JNDIPooledSource(String name) {
        super(name);
        addParameters(Collections.singletonMap("com.sun.jndi.ldap.connect.pool", "true"));
    }
}
