/*
 * Starts one in-memory LDAP server per JVM on the loopback interface and seeds it with the base
 * entry and the People and Groups units. It also counts accepted connections through the access
 * log, so tests can tell whether a source opened new ones.
 */
package dalbevan.jndi;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * The LDAP directory of the tests and the example: UnboundID's in-memory server, listening on
 * localhost:10389 as example.xml says
 */
public class Directory {

    // Connections the directory has accepted
    public static final AtomicInteger connections = new AtomicInteger();

    private static InMemoryDirectoryServer server;

    /**
     * The method is synchronized and lazy: the first call builds and starts the server, and later
     * calls return the same instance. Entries written by one test class therefore stay visible to
     * the others.
     */
    public static synchronized InMemoryDirectoryServer start() throws Exception {
        if (server == null) {
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
            config.addAdditionalBindCredentials("cn=manager,dc=example,dc=com", "secret");
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                    InetAddress.getLoopbackAddress(), 10389, null));
            config.setAccessLogHandler(new Handler() {
                public void publish(LogRecord record) {
                    // Each access-log record whose message holds the CONNECT keyword, set off by
                    // spaces, adds one to the counter.
                    if (record.getMessage().contains(" CONNECT ")) {
                        connections.incrementAndGet();
                    }
                }

                public void flush() {
                }

                public void close() {
                }
            });
            server = new InMemoryDirectoryServer(config);
            // The parent entries are added before listening starts, so clients never see the tree
            // without its People and Groups units.
            server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
            server.add("dn: ou=People,dc=example,dc=com", "objectClass: organizationalUnit", "ou: People");
            server.add("dn: ou=Groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: Groups");
            server.startListening();
        }
        return server;
    }
}
