/*
 * Joins two searches on one context. Left runs on the mapped input, and each value of a left
 * result's joinAttribute drives its own search with right. The lists from all those searches are
 * joined in order and written back over joinAttribute. The left results are changed in place and
 * returned.
 */
package dalbevan.jndi.mappers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.directory.DirContext;

import dalbevan.core.MapperException;
import dalbevan.jndi.SearchMapper;

/**
 * Searches with left; each value of a result's join attribute is put under the joined attribute
 * into a search with right, whose results then replace those values
 */
public class AttributeJoinMapperImpl extends JNDIMapper implements SearchMapper {

    private SearchMapper left;

    private SearchMapper right;

    private String joinAttribute;

    private String joinedAttribute;

    public AttributeJoinMapperImpl(String name) {
        super(name);
    }

    public List search(Object input, DirContext ctx) throws MapperException {
        // The context is resolved once, so both searches use it whether it was given or lent.
        DirContext dc = context(ctx);
        List results = left.search(map(input), dc);
        for (Iterator it = results.iterator(); it.hasNext();) {
            Map result = (Map) it.next();
            List joined = new ArrayList();
            // A missing attribute gives no values, so that result gets an empty list. Each right
            // search sees only the joinedAttribute variable and none of the left input. Example:
            // values a and b give two right searches whose lists are joined into one.
            for (Iterator vt = values(result.get(joinAttribute)).iterator(); vt.hasNext();) {
                Map vars = new HashMap();
                vars.put(joinedAttribute, vt.next());
                joined.addAll(right.search(vars, dc));
            }
            result.put(joinAttribute, joined);
        }
        return results;
    }

    public void setLeft(SearchMapper left) {
        this.left = left;
    }

    public void setRight(SearchMapper right) {
        this.right = right;
    }

    public void setJoinAttribute(String joinAttribute) {
        this.joinAttribute = joinAttribute;
    }

    public void setJoinedAttribute(String joinedAttribute) {
        this.joinedAttribute = joinedAttribute;
    }
}
