/*
 * Renames one entry within its parent. The rendered root is parsed as an LDAP name, its last RDN
 * is dropped, and the newRDN variable is added. Example: root cn=a,ou=x with newRDN cn=b gives
 * cn=b,ou=x.
 */
package dalbevan.jndi.mappers;

import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapName;

import dalbevan.core.MapperException;
import dalbevan.jndi.RenameMapper;

/**
 * Renames the entry at the root to the newRDN variable under the same parent
 */
public class RenameMapperImpl extends JNDIMapper implements RenameMapper {

    public RenameMapperImpl(String name) {
        super(name);
    }

    public void rename(Object input, DirContext ctx) throws MapperException {
        Map vars = (Map) map(input);
        try {
            LdapName entry = new LdapName(root(vars));
            // LdapName indexes RDNs from the right, so the prefix of size minus one is the parent,
            // and add puts the new RDN leftmost.
            LdapName renamed = (LdapName) entry.getPrefix(entry.size() - 1);
            renamed.add(String.valueOf(vars.get("newRDN")));
            context(ctx).rename(entry, renamed);
        } catch (NamingException e) {
            throw failure("rename", e);
        }
    }
}
