/*
 * Holds named DataElement members in an OrderedMap, with equality and hashing based only on that
 * map. add swaps a null value for EmptyObject.INSTANCE, so add itself never stores null.
 */
package unnamed;

import java.util.Map;
import java.util.Set;

public final class DataObject extends DataElement {
    public final OrderedMap<String, DataElement> members;
    
    public DataObject() {
        this.members = new OrderedMap<String, DataElement>(false);
    }
    
    @Override
    public boolean equals(final Object o) {
        // Equal when the member maps are equal, which keeps it consistent with hashCode below.
        return o == this || (o instanceof DataObject && ((DataObject)o).members.equals(this.members));
    }
    
    public void add(final String s, DataElement emptyObject) {
        final OrderedMap<String, DataElement> members = this.members;
        if (emptyObject == null) {
            emptyObject = EmptyObject.INSTANCE;
        }
        members.put(s, emptyObject);
    }
    
    @Override
    public int hashCode() {
        return this.members.hashCode();
    }
    
    public Set<Map.Entry<String, DataElement>> entrySet() {
        return this.members.entrySet();
    }
}
