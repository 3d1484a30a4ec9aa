/*
 * Pairs a name with EventMetadata behind an abstract type; create is the factory and hands
 * groupName and type to TaggedValueImpl.
 */
package unnamed;

/** 名称と EventMetadata をまとめて保持する */
public abstract class TaggedValue {

    public abstract EventMetadata getType();

    public abstract String getName();

    public static TaggedValue create(String groupName, EventMetadata type) {
        return new TaggedValueImpl(groupName, type);
    }
}
